/*
 * Adapts DownloadBean rows for the download edit screen, each showing a checkbox, title, progress
 * bar and status text. Per-row listeners capture the position at bind time and reach back into the
 * package-private downloadList, activity and dbHelper fields. updateItemStatus lets progress
 * updates rebind a single visible row through getView instead of refreshing the whole list. The
 * database is opened in the constructor and used by DeleteConfirmListener.
 */
package com.android.comicsisland.adapter;

import android.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.comicsisland.activity.DownloadManagementEditActivity;
import com.android.comicsisland.activity.R;
import com.android.comicsisland.bean.DownloadBean;
import com.android.comicsisland.database.DatabaseOperator;

import java.util.ArrayList;
import java.util.List;

/**
 * 下载管理编辑列表adapter
 * */
public class DownloadAdapter3 extends BaseAdapter {

	DownloadManagementEditActivity activity;
	/**
	 * Listeners index this list by captured position, so it must match what the list view last
	 * bound.
	 */
	public List<DownloadBean> downloadList = new ArrayList<DownloadBean>();
	private ListView listView;
	DatabaseOperator dbHelper;

	public DownloadAdapter3(DownloadManagementEditActivity activity,
			ListView listView) {
		this.activity = activity;	
		this.listView = listView;
		this.dbHelper = DatabaseOperator.getInstance(activity);
		dbHelper.open();
	}

	public void setDownloadList(List<DownloadBean> downloadList) {
		// The old list is cleared only when a different list is passed in, so any caller still
		// holding the old list sees it emptied.
		if (this.downloadList != downloadList) {
			this.downloadList.clear();
		}
		this.downloadList = downloadList;
	}

	public int getCount() {
		return downloadList.size();
	}

	public Object getItem(int position) {
		return position < downloadList.size() ? downloadList.get(position)
				: null;
	}

	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = (RelativeLayout) LayoutInflater.from(activity)
					.inflate(R.layout.download_management_edit_list_style,
							null);
			holder.checkBox = (CheckBox) convertView
					.findViewById(R.id.checkBox);
			holder.titleText = (TextView) convertView
					.findViewById(R.id.port_txt);
			holder.progressText = (TextView) convertView
					.findViewById(R.id.progress);
			holder.stateImage = (ImageView) convertView
					.findViewById(R.id.download_state);
			holder.progressBar = (ProgressBar)convertView.findViewById(R.id.seekBar1);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// 复选框
		if (downloadList.get(position).getSelectStates() == 0) {
			holder.checkBox.setChecked(false);
		} else {
			holder.checkBox.setChecked(true);
		}
				
		// 设置监听
		holder.checkBox.setOnClickListener(new DownloadCheckListener(this, position));
		holder.stateImage.setOnClickListener(new DownloadDeleteClickListener(this, position));
		// 进度
		float pageSum = Integer.parseInt(downloadList.get(position).PAGESUM);
		float currpage = Integer.parseInt(downloadList.get(position).currpage);
		if (pageSum==0) {
			holder.progressBar.setProgress(0);
		}else {
			int progress = (int)((currpage/pageSum)*100);
			holder.progressBar.setProgress(progress);
		}
		// text
		holder.titleText.setText(downloadList.get(position).getCNAME());
		// 判断下载状态
		int status = Integer.parseInt(downloadList.get(position).getSTATUS());
		// Codes 5 and 6 reuse the pause and fail texts. Any other code leaves the row's previous
		// text, which a recycled view may still hold.
		switch (status) {
		case 1:
			// 等待
			holder.progressText.setText(downloadList.get(position).currpage+"/"+downloadList.get(position).getPAGESUM()+activity.getString(R.string.down_wait));
			break;
		case 2:
			// 下载中
			holder.progressText.setText(downloadList.get(position).currpage+"/"+downloadList.get(position).getPAGESUM()+activity.getString(R.string.down_loading));
			break;
		case 3:
			// 暂停
			holder.progressText.setText(downloadList.get(position).currpage+"/"+downloadList.get(position).getPAGESUM()+activity.getString(R.string.down_pause));
			break;
		case 4:
			// 错误
			holder.progressText.setText(downloadList.get(position).currpage+"/"+downloadList.get(position).getPAGESUM()+activity.getString(R.string.down_fail));
			break;
		case 5:
			// 小暂停
			holder.progressText.setText(downloadList.get(position).currpage+"/"+downloadList.get(position).getPAGESUM()+activity.getString(R.string.down_pause));
			break;
		case 6:
			// 小错误
			holder.progressText.setText(downloadList.get(position).currpage+"/"+downloadList.get(position).getPAGESUM()+activity.getString(R.string.down_fail));
			break;
		case 7:
			// 完成
			holder.progressText.setText(downloadList.get(position).currpage+"/"+downloadList.get(position).getPAGESUM()+activity.getString(R.string.down_success));
			break;
		default:
			break;
		}
		return convertView;
	}

	class ViewHolder {
		public CheckBox checkBox;
		public TextView titleText, progressText;
		public ImageView stateImage;
		public ProgressBar progressBar;
	}

	/** 删除按钮点击后弹出确认框 */
	public void showDeleteDialog(final int position) {
		// 删除确认对话框
		AlertDialog.Builder ab = new AlertDialog.Builder(activity);
		ab.setMessage(activity.getResources().getString(R.string.sure_select))
				.setCancelable(false)
				.setPositiveButton(activity.getResources().getString(R.string.bookrack_sure),new DeleteConfirmListener(this, position))
				.setNegativeButton(activity.getResources().getString(R.string.cancle),new CancelClickListener(this));
		AlertDialog alertDialog = ab.create();
		alertDialog.show();
	}
	/**
	 * Finds the first row whose CID matches. It maps service status 0, 1, 2 and 3 to row codes 7,
	 * 6, 2 and 5, and stores the page counts; other status values update only the pages.
	 */
	public void updateItemStatus(final String mid,final String cid,final int status,final int currentPage,final int pageSum){
		int itemVisable = listView.getFirstVisiblePosition();
		int last_pos = listView.getLastVisiblePosition();
		int i = 0;
		boolean needRefresh = false;
		for(i=0; i<downloadList.size(); i++){
			if(cid.equals(downloadList.get(i).getCID())){
				needRefresh = true;
				break;
			}
		}
		// Stays -1 when no CID matches. That fails the visible-range check below, so nothing is
		// redrawn.
		int position = needRefresh?i:-1;
		if(position!=-1){
			switch (status) {
				case 0://完成
					downloadList.get(position).STATUS = "7";
					break;
				case 1://错误
					downloadList.get(position).STATUS = "6";
					break;
				case 2://正在下载
					downloadList.get(position).STATUS = "2";
					break;
				case 3://暂停
					System.out.println("pause======================");
					downloadList.get(position).STATUS = "5";
					break;
			}
			downloadList.get(position).currpage = currentPage+"";
			downloadList.get(position).PAGESUM = pageSum+"";
		}
		if(position >= itemVisable && position <=last_pos){
			// The child index is relative to the first visible row. For example, with first
			// visible 4 and position 6, the child index is 2.
			View convertView = listView.getChildAt(position - itemVisable);
			if(convertView!=null && position < downloadList.size()){
				if(downloadList.get(position).getCID().equals(cid)){
					// Rebinds the existing child view in place, updating just this row without
					// notifyDataSetChanged.
					getView(position, convertView, listView);
				}
			}
		}
	}
}
