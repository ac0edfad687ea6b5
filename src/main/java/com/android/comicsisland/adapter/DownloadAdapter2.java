/*
 * Lists download tasks, one DownloadBean per row, and draws each row from its STATUS string: "2",
 * "5", "6" or "7". For each of these statuses, getView sets the label, progress and button image,
 * and attaches one of four listeners built from this adapter, the bean and the row position. Those
 * listeners read context, dbHelper, items and pauseList straight from the adapter, change the
 * bean's STATUS and call notifyDataSetChanged. That runs getView again, so the row switches to its
 * new state. setItems replaces the rows, and the caller must trigger the refresh.
 */
package com.android.comicsisland.adapter;

import android.content.ContentValues;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.comicsisland.activity.R;
import com.android.comicsisland.bean.DownloadBean;
import com.android.comicsisland.database.DatabaseOperator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class DownloadAdapter2 extends BaseAdapter {
	/**
	 * Rows in display order; the position indexes straight into this list, and the listeners write
	 * STATUS back into these same beans.
	 */
	List<DownloadBean> items = new ArrayList<DownloadBean>(10);
	/**
	 * Scratch list shared by the pause, start and retry listeners: each one clears it, fills it
	 * with one MID/CID pair per matching BOOK_INFO row, then sends it to the download service.
	 */
	List<ContentValues> pauseList = new ArrayList<ContentValues>();
	Context context = null;
	private LayoutInflater inflater;
	private DisplayImageOptions displayOptions;
	private ImageLoader imageLoader;
	/**
	 * Database handle that the listeners query for the BOOK_INFO rows of a bean's MID.
	 */
	DatabaseOperator dbHelper;
	
	@Override
	public DownloadBean getItem(int position) {
		return getDownloadBean(position);
	}

	public DownloadAdapter2(Context context, ImageLoader imageLoader, DisplayImageOptions displayOptions, DatabaseOperator dbHelper) {
		super();
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.displayOptions = displayOptions;
		this.imageLoader = imageLoader;
		this.dbHelper = dbHelper;
	}

	/**
	 * Copies the given beans into the adapter's own list; nothing is redrawn until the caller
	 * notifies.
	 */
	public void setItems(List<DownloadBean> items) {
		this.items.clear();
		this.items.addAll(items);
	}
	
	@Override
	public int getCount() {
		return items.size();
	}

	/**
	 * Throws for a position outside 0 to getCount()-1, and getItem inherits this behaviour because
	 * it delegates here.
	 */
	public DownloadBean getDownloadBean(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View v = null;
		// The bean and this position are captured by the click listeners built below.
		final DownloadBean bean = items.get(position);
		DownloadViewHolder holder;
		// Rows are recycled through the holder tag, so each child view is looked up only once,
		// when the row is inflated.
		if (convertView == null) {
			holder = new DownloadViewHolder();
			convertView = inflater.inflate(R.layout.activity_download_item,null);
			holder.actionButton = (Button) convertView.findViewById(R.id.btn_goto);
			holder.background = (ImageView) convertView.findViewById(R.id.down_bg);
			holder.nameText = (TextView) convertView.findViewById(R.id.down_name);
			holder.totalText = (TextView) convertView.findViewById(R.id.down_totle);
			holder.progressText = (TextView) convertView.findViewById(R.id.down_already);
			holder.undownBackground = (ImageView) convertView.findViewById(R.id.undown_bg);
			holder.statusIcon = (ImageView) convertView.findViewById(R.id.down_status);
			holder.progressBar = (ProgressBar) convertView.findViewById(R.id.progressBar);
			convertView.setTag(holder);
		} else {
			holder = (DownloadViewHolder) convertView.getTag();
		}
		imageLoader.displayImage(bean.getICON_RUL(), holder.background, displayOptions, null);
		// A null or empty name clears the text, so a recycled row never keeps the previous item's
		// name.
		if(bean.getMNAME() != null && !"".equals(bean.getMNAME())){
			holder.nameText.setText(bean.getMNAME());
		}else{
			holder.nameText.setText("");
		}
		// STATUS must be non-null. Each of the four branches resets the label, overlay, icon, bar
		// and button, while a row with any other status gets only its cover and name updated.
		if (bean.getSTATUS().equals("2")) {
			holder.totalText.setText("下载中");
			holder.undownBackground.setVisibility(View.VISIBLE);
			holder.statusIcon.setVisibility(View.VISIBLE);
			holder.statusIcon.setBackgroundResource(R.drawable.downing);
			holder.progressBar.setVisibility(View.VISIBLE);
			// Progress is CID_TOTAL * 100 / TOTCOUNT in integer math, or 0 when TOTCOUNT is 0; 7
			// of 20 gives 700 / 20 = 35, and 1 of 3 truncates to 33. Both strings must parse as
			// integers.
			int progress = Integer.parseInt(bean.getTOTCOUNT()) == 0 ? 0 : Integer.parseInt(bean.getCID_TOTAL()) * 100/ Integer.parseInt(bean.getTOTCOUNT());
			holder.progressBar.setProgress(progress);
			holder.progressText.setText("已下载" + progress + "%");
			holder.actionButton.setBackgroundResource(R.drawable.down_pause_blue);
			// While the row is downloading, the button pauses it: DownloadPauseListener asks the
			// service to pause and marks the row "5".
			holder.actionButton.setOnClickListener(new DownloadPauseListener(this,bean, position));
		} else if (bean.getSTATUS().equals("5")) {
			holder.totalText.setText("已暂停");
			holder.undownBackground.setVisibility(View.VISIBLE);
			holder.statusIcon.setVisibility(View.VISIBLE);
			holder.statusIcon.setBackgroundResource(R.drawable.down_pause);
			holder.progressBar.setVisibility(View.VISIBLE);
			int progress = Integer.parseInt(bean.getTOTCOUNT()) == 0 ? 0 : Integer.parseInt(bean.getCID_TOTAL()) * 100/ Integer.parseInt(bean.getTOTCOUNT());
			holder.progressBar.setProgress(progress);
			holder.progressText.setText("已下载" + progress + "%");
			holder.actionButton.setBackgroundResource(R.drawable.down_start_blue);
			// A paused row resumes through DownloadStartListener2, which marks it "2".
			holder.actionButton.setOnClickListener(new DownloadStartListener2(this,bean, position));
		}else if (bean.getSTATUS().equals("6")) {
			holder.totalText.setText("缓存失败");
			holder.undownBackground.setVisibility(View.VISIBLE);
			holder.statusIcon.setVisibility(View.VISIBLE);
			holder.statusIcon.setBackgroundResource(R.drawable.down_fail);
			holder.progressBar.setVisibility(View.VISIBLE);
			int progress = Integer.parseInt(bean.getTOTCOUNT()) == 0 ? 0 : Integer.parseInt(bean.getCID_TOTAL()) * 100/ Integer.parseInt(bean.getTOTCOUNT());
			holder.progressBar.setProgress(progress);
			holder.progressText.setText("已下载" + progress + "%");
			holder.actionButton.setBackgroundResource(R.drawable.down_start_blue);
			// A failed row uses DownloadRetryListener, which sends the same add-task request as
			// resuming and also marks the row "2".
			holder.actionButton.setOnClickListener(new DownloadRetryListener(this,bean, position));
		} else if (bean.getSTATUS().equals("7")) {
			holder.totalText.setText("总下载数" + bean.getTOTCOUNT() + "个");
			// For "7", the overlay, icon and bar are hidden, and the text shows the total count
			// and the POSTXT space instead of a percentage.
			holder.undownBackground.setVisibility(View.GONE);
			holder.statusIcon.setVisibility(View.GONE);
			holder.progressBar.setVisibility(View.GONE);
			// Progress is still parsed and set on the hidden bar, so TOTCOUNT and CID_TOTAL must
			// be numeric here too.
			int progress = Integer.parseInt(bean.getTOTCOUNT()) == 0 ? 0 : Integer.parseInt(bean.getCID_TOTAL()) * 100/ Integer.parseInt(bean.getTOTCOUNT());
			holder.progressBar.setProgress(progress);
			holder.progressText.setText("占用空间：" + bean.getPOSTXT());
			holder.actionButton.setBackgroundResource(R.drawable.down_goto);
			// The button opens the management screen for this bean's MID through
			// DownloadGotoListener.
			holder.actionButton.setOnClickListener(new DownloadGotoListener(this, bean));
		}
		v = convertView;
		return v;
	}
	
	class DownloadViewHolder {
		Button actionButton = null;
		ImageView background = null;
		ImageView undownBackground = null;
		ImageView statusIcon = null;
		ProgressBar progressBar = null;
		TextView nameText = null;
		TextView totalText = null;
		TextView progressText = null;
	}
}
