/*
 * Opens whatever a bookshelf grid cell holds, reading entries from the shared
 * NetworkState.collectionList. An advert entry is copied into a GetproadBean and handed to the
 * activity. A book entry opens its detail screen if it is stored locally or the network is up, and
 * its update count is then reset in the database and in memory.
 */
package com.android.comicsisland.activity;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.android.comicsisland.bean.CollectionBean;
import com.android.comicsisland.bean.GetproadBean;
import com.android.comicsisland.utils.CommonUtils;
import com.android.comicsisland.tools.NetworkState;

class BookRackItemClickListener2 implements AdapterView.OnItemClickListener {
	final BookRackActivity activity;

	BookRackItemClickListener2(BookRackActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		activity.selectedPosition = position;
		// Positions past the end of the shared list are ignored, since reading them would throw.
		if (position < NetworkState.collectionList.size()) {
			final CollectionBean bean = NetworkState.collectionList.get(position);

			// 判断一下点击的是不是广告目录
			if (position < NetworkState.advertList.size() && bean.getMID() == 0) {
				// Adverts sit at the front of the list with MID 0 and reuse book fields: CNAME,
				// MNAME, AUTHOR and LASTSELECT carry the target method, title, corner mark and
				// argument.
				GetproadBean getproadBean = new GetproadBean();
				getproadBean.targetmethod = bean.CNAME;
				getproadBean.title = bean.MNAME;
				getproadBean.cornermark = bean.AUTHOR;
				getproadBean.targetargument = bean.LASTSELECT;
				activity.getproadMethod(getproadBean);
			} else {
				int bigBookId = NetworkState.collectionList.get(position).getBIGMID();
				String bigBookName =  NetworkState.collectionList.get(position).getMNAME();
				Cursor bigBookCursor = null;
				try {
					// With no local BOOK_INFO row for this big book id and no network, a toast
					// naming the book is shown instead.
					bigBookCursor = activity.database.rawQuery("select * from BOOK_INFO where BIGMID = " + bigBookId, null);
					// 判断本地是否有该书的信息
					if(bigBookCursor.getCount() > 0 || CommonUtils.isNetworkConnected(activity)){
						Intent intent = new Intent(activity, BookDetailActivity.class);
						intent.putExtra("bigBookId", String.valueOf(bigBookId));
						// If a detail screen is already in the task, the screens above it are
						// closed.
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						activity.startActivity(intent);
						activity.database.close();
						ContentValues update = new ContentValues();
						update.put("UPDATEPARTNUM", "0");
						// Clears the update count for this MID in MY_COLLECTION, and the next line
						// clears it in the in-memory bean so the two agree.
						activity.database.update("MY_COLLECTION", update, "MID = " + String.valueOf(NetworkState.collectionList.get(position).getMID()), null);
						NetworkState.collectionList.get(position).setUpdateNum("0");
					}else{
						Toast.makeText(
								activity,
								String.format(activity.getResources().getString(R.string.net_error),
										bigBookName), Toast.LENGTH_LONG).show();
					}
				} catch (Exception e) {
					// Failures are only printed; the finally block still closes the cursor.
					e.printStackTrace();
				} finally{
					if (bigBookCursor != null) {
						bigBookCursor.close();
					}
				}
			}
		}
	}

}
