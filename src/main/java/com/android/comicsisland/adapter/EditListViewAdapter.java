/*
 * Binds each download task in the shared MyConstants.dAllList to a row showing a selection
 * checkbox, the chapter name, a progress bar, size and status text, and a delete button that calls
 * the edit activity's deleteItem for that position. Ticking a row stores its select state and
 * keeps the activity's static "select all" checkbox in step. updateView rebinds one visible row in
 * place when its CID still matches, so progress can change without a full refresh. The static
 * seekBar and progress fields point at the views of whichever row was bound last.
 */
package com.android.comicsisland.adapter;

import android.content.Context;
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
import com.android.comicsisland.tools.MyConstants;

public class EditListViewAdapter extends BaseAdapter {
	private Context context;
	public static ProgressBar seekBar;
	public static TextView progress;
	public static ListView listview;
	public EditListViewAdapter(Context context, ListView listview) {
		this.context = context;
		EditListViewAdapter.listview=listview;
	}

	@Override
	public int getCount() {
		return MyConstants.dAllList.size();
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(final int pos, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = (RelativeLayout) LayoutInflater.from(context)
					.inflate(
							R.layout.download_management_edit_list_style,
							null);
			// The tag is set only when a row is inflated, from the item at that position, and is
			// left as it is when the row is reused.
			convertView.setTag(MyConstants.dAllList.get(pos).getMID()+MyConstants.dAllList.get(pos).getCID());
		} 
		CheckBox checkBox = (CheckBox) convertView
				.findViewById(R.id.checkBox);		
		// A state of 0 shows unticked and any other value shows ticked.
		if (MyConstants.dAllList.get(pos).getSelectStates()==0) {
			checkBox.setChecked(false);
		}else{
			checkBox.setChecked(true);
		}

		// keep the "select all" box in step with the per-item selections
		checkBox.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				boolean isChecked=((CheckBox)v).isChecked();
				if(isChecked){
					MyConstants.dAllList.get(pos).setSelectStates(1);
				}else{
					MyConstants.dAllList.get(pos).setSelectStates(0);
				}
				// Scans in order: each selected item sets "select all" on, and the first
				// unselected one sets it off and stops, e.g. states 1,1,0 give on, on, off.
				for (int i = 0; i < MyConstants.dAllList.size(); i++) {
					if (MyConstants.dAllList.get(i).getSelectStates()==0) {
						DownloadManagementEditActivity.checkBox.setChecked(false);
						break;
					} else {
						DownloadManagementEditActivity.checkBox.setChecked(true);	
					}
				}				
			}
		});
		TextView portTxt = (TextView) convertView
				.findViewById(R.id.port_txt);
		// Reassigned on every bind, so after a scroll it refers to the last row bound, not to a
		// particular task.
		progress = (TextView) convertView
				.findViewById(R.id.progress);
		ImageView btn=(ImageView)convertView.findViewById(R.id.download_state);
		btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Deletion goes by the position captured when this row was bound.
				DownloadManagementEditActivity.mContext.deleteItem(pos);
			}
		});
		seekBar = (ProgressBar) convertView.findViewById(R.id.seekBar1);
		// POS must be an integer string, because parseInt throws NumberFormatException on anything
		// else.
		seekBar.setProgress(Integer.parseInt(MyConstants.dAllList.get(pos).getPOS()));
		portTxt.setText(MyConstants.dAllList.get(pos).getCNAME());
		
		
		// CSIZE is parsed and shown with two decimals, e.g. "12.345" becomes "12.35".
		float cSizef = Float.parseFloat(MyConstants.dAllList.get(pos).getCSIZE());
		String cSize = String.format("%.2f", cSizef);
		String curCSize = MyConstants.dAllList.get(pos).getPOSTXT();
		int states = Integer.parseInt(MyConstants.dAllList.get(pos).getSTATUS());
		// STATUS 1 and 2 show downloading, 3 and 5 show paused, 4 and 6 show failed, and 7 shows
		// complete. 0 clears the text, and any other value leaves the previous text.
		switch (states) {
		case 0:
			progress.setText("");
			break;
		case 1:

			// Produces text such as "3.10M /12.35M  下载中", where POSTXT is shown unformatted.
			progress.setText(curCSize + "M /" + cSize + "M  下载中");

			break;
		case 2:
			progress.setText(curCSize + "M /" + cSize + "M  下载中");

			break;
		case 3:
			progress.setText(curCSize + "M /" + cSize + "M  暂停");

			break;
		case 4:
			progress.setText(curCSize + "M /" + cSize + "M  失败");

			break;
		case 5:
			progress.setText(curCSize + "M /" + cSize + "M  暂停");

			break;
		case 6:
			progress.setText(curCSize + "M /" + cSize + "M  失败");

			break;
		case 7:

			progress.setText(curCSize + "M /" + cSize + "M  完成");

			break;
		default:
			break;
		}
		return convertView;
	}
	
	/**
	 * Child index is the item index minus the first visible position, e.g. item 9 with first
	 * visible 6 gives child 3.
	 */
	public void updateView(int itemIndex, final String CID) {  
	        //得到第一个可显示控件的位置，  
	        int visiblePosition = listview.getFirstVisiblePosition();  
	        //只有当要更新的view在可见的位置时才更新，不可见时，跳过不更新  
	        if (itemIndex - visiblePosition >= 0) {  
	            //得到要更新的item的view  
	        	
	            View view = listview.getChildAt(itemIndex - visiblePosition);  
	            //调用adapter更新界面  
	            if(view != null) {
	            	// The list may have changed since the row was drawn, so the index is
	            	// bounds-checked and the CID must still match before rebinding.
	            	if(itemIndex < MyConstants.dAllList.size()) {
	            		if(MyConstants.dAllList.get(itemIndex).getCID().equals(CID)) {
	            			// Passing the existing row as convertView makes getView skip inflation
	            			// and only refresh the row's contents.
	            			getView(itemIndex, view, listview); 
	            		}
	            	}
	            }
	        }  
	    }  
}
