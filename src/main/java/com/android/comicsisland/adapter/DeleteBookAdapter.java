/*
 * Shows the downloaded books held in the shared MyConstants.downloadList as rows with a cover, a
 * name, download counts, a checkbox and a delete button. Ticking a row's checkbox adds that book's
 * MID to MyConstants.deleteBook, and unticking removes it there and in the hosting
 * DeleteBookActivity. The delete button asks for confirmation, then deletes the book through
 * DownloadManager, drops it from downloadList and refreshes the list. Covers load asynchronously,
 * keyed by row position, and the load callback finds the row that is still on screen for that
 * position.
 */
package com.android.comicsisland.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.comicsisland.activity.DeleteBookActivity;
import com.android.comicsisland.activity.R;
import com.android.comicsisland.bean.DownloadBean;
import com.android.comicsisland.database.DatabaseOperator;
import com.android.comicsisland.downloadmamager.DownloadManager;
import com.android.comicsisland.tools.MyConstants;
import com.android.comicsisland.tools.SyncImageLoader;

public class DeleteBookAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	HolderView holderView = null;
	private ListView listView;
	/**
	 * Static, so it is reassigned and reopened each time an adapter is constructed, and all
	 * instances share the latest one.
	 */
	public static DatabaseOperator dbo;
	private SyncImageLoader syncImageLoader;

	public DeleteBookAdapter(Context context, ListView listView) {
		this.context = context;
		this.listView = listView;
		inflater = LayoutInflater.from(context);
		syncImageLoader = new SyncImageLoader();

		dbo = DatabaseOperator.getInstance(context);
		dbo.openDatabase();
	}

	@Override
	public int getCount() {
		return MyConstants.downloadList.size();
	}

	@Override
	public Object getItem(int position) {
		return MyConstants.downloadList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Each row reads its book straight from the shared list, so the list must not shrink
		// between getCount and getView.
		final DownloadBean bean = MyConstants.downloadList.get(position);
		// Rows are recycled: a new row is inflated only when there is none to reuse, and reused
		// rows get their views from the tag.
		if (convertView == null) {
			holderView = new HolderView();
			convertView = inflater.inflate(R.layout.activity_deletebook_item,
					null);
			holderView.delete_book = (Button) convertView
					.findViewById(R.id.delete_book);
			holderView.delete_bg = (ImageView) convertView
					.findViewById(R.id.delete_bg);
			holderView.delete_name = (TextView) convertView
					.findViewById(R.id.delete_name);
			holderView.delete_totle = (TextView) convertView
					.findViewById(R.id.delete_totle);
			holderView.delete_already = (TextView) convertView
					.findViewById(R.id.delete_already);
			holderView.check_delete_item = (CheckBox) convertView
					.findViewById(R.id.check_delete_item);
			convertView.setTag(holderView);
		} else {
			holderView = (HolderView) convertView.getTag();
		}
		// holderView is a field overwritten on every bind, so the cancel handler needs this
		// captured copy to reach the row it was built for.
		final HolderView rowHolder = holderView;

		// The position is the load key and comes back as t in imageLoadListener, which uses it to
		// locate the row.
		syncImageLoader.loadImage(position, bean.getICON_RUL(),
				imageLoadListener);

		// A missing name is set to empty text so a recycled row does not keep the previous book's
		// name.
		if (bean.getMNAME() != null && !"".equals(bean.getMNAME())) {
			holderView.delete_name.setText(bean.getMNAME());
		} else {
			holderView.delete_name.setText("");
		}

		if (bean.getTOTCOUNT() != null && !"".equals(bean.getTOTCOUNT())) {
			holderView.delete_totle.setText("总下载数：" + bean.getTOTCOUNT()+"个");
		}
		if (bean.getCID_TOTAL() != null && !"".equals(bean.getCID_TOTAL())) {
			holderView.delete_already.setText("当前下载：" + bean.getCID_TOTAL()+"话");
		}
		// The tick is rebuilt from the bean's select state on every bind, because a recycled
		// checkbox still shows the old row's state.
		if (MyConstants.downloadList.get(position).getSelectStates() == 1) {
			holderView.check_delete_item.setChecked(true);
		} else {
			holderView.check_delete_item.setChecked(false);
		}

		holderView.delete_book.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(
						context);
				builder.setMessage("确定删除选中漫画吗？")
						.setCancelable(false)
						.setPositiveButton("确认",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int id) {
										dialog.cancel();

										String MID = bean.getMID();

										// Deletes by MID, then removes the entry at the position
										// captured at bind time, and notifyDataSetChanged makes
										// getCount read the smaller size.
										DownloadManager.getInstance(context)
												.deleteOneBook(MID);
										MyConstants.downloadList
												.remove(position);
										notifyDataSetChanged();
									}
								})
						.setNegativeButton("取消",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int id) {
										// Cancelling also clears the selection, so the book leaves
										// deleteBook as well as losing its tick.
										rowHolder.check_delete_item
												.setChecked(false);
										bean.setSelectStates(0);
										MyConstants.deleteBook.remove(bean
												.getMID());
									}
								});
				AlertDialog alert = builder.create();
				alert.show();
			}
		});

		holderView.check_delete_item.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A click listener is used rather than a change listener, so the setChecked calls
				// made during binding do not trigger it.
				boolean isChecked = ((CheckBox) v).isChecked();
				bean.setSelectStates(isChecked ? 1 : 0);
				if (isChecked) {
					MyConstants.deleteBook.add(bean.getMID());
				} else {
					MyConstants.deleteBook.remove(bean.getMID());
					((DeleteBookActivity) context).removeMid(bean.getMID());
				}
			}
		});

		return convertView;
	}

	class HolderView {
		Button delete_book = null;
		ImageView delete_bg = null;
		TextView delete_name = null;
		TextView delete_totle = null;
		TextView delete_already = null;
		CheckBox check_delete_item = null;
	};

	/**
	 * Maps an adapter position to an on-screen child index, e.g. position 7 with one header and
	 * first visible position 5 gives child 3.
	 */
	SyncImageLoader.OnImageLoadListener imageLoadListener = new SyncImageLoader.OnImageLoadListener() {
		@Override
		public void onImageLoad(Integer t, Drawable drawable) {
			View view = listView.getChildAt(t + listView.getHeaderViewsCount()
					- listView.getFirstVisiblePosition());
			// The view is null when the row has scrolled off screen, and then the drawable is
			// dropped.
			if (view != null) {
				ImageView iv = (ImageView) view
						.findViewById(R.id.delete_bg);
				if (iv != null) {
					iv.setImageDrawable(drawable);
				}
			}
		}

		// A failed load leaves the row's current image as it is.
		@Override
		public void onError(Integer t) {
		}

	};

}
