/*
 * Confirm handler that queues the selected chapters of the current source for download. It moves
 * the MiPush subscription and the collection's "first" flag to this source, and adds a collection
 * row when the source has none. It then writes one BOOK_INFO row per selected chapter, starts the
 * download service with the chapter IDs, saves the book and chapter JSON under the download folder
 * and resets the selection state. All database steps go through the activity's dbHelper, in that
 * order, on the calling thread.
 */
package com.android.comicsisland.activity;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.widget.Toast;

import com.android.comicsisland.bean.PartInfoBean;
import com.android.comicsisland.utils.CommonUtils;
import com.android.comicsisland.tools.PrefsUtil;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

class SubscribeDialogConfirmListener implements DialogInterface.OnClickListener {
    final DownInfoActivity owner;

    SubscribeDialogConfirmListener(DownInfoActivity activity) {
        owner = activity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        dialogInterface.dismiss();
        // Move the push subscription from the previously collected source to the current one
        Cursor query = owner.dbHelper.rawQuery("select MID from MY_COLLECTION where BIGMID = ?", new String[]{owner.bigBookId});
        // Only the first matching row is read; if no collection row has this BIGMID, nothing is
        // unsubscribed.
        if (query.getCount() > 0) {
            query.moveToNext();
            MiPushClient.unsubscribe(owner, query.getString(query.getColumnIndex("MID")), null);
        }
        query.close();
        // The subscribe call runs whether or not an old topic was removed; if the old MID equals
        // bookId, that topic is unsubscribed and then subscribed again.
        MiPushClient.subscribe(owner, owner.bookId, null);
        ContentValues contentValues = new ContentValues();
        // "first" is cleared on every row of this big book before it is set on the current
        // source's row. If that row has the same bigmid, reversing the order would clear the new
        // flag too.
        contentValues.put("first", Integer.valueOf(0));
        owner.dbHelper.update("MY_COLLECTION", contentValues, "bigmid=?", new String[]{owner.bigBookId});
        ContentValues contentValues2 = new ContentValues();
        contentValues2.put("first", Integer.valueOf(1));
        owner.dbHelper.update("MY_COLLECTION", contentValues2, "mid=?", new String[]{owner.bookId});
        // A source with no collection row yet matched nothing in the update above, so the inserted
        // row sets first to 1 itself.
        Cursor query2 = owner.dbHelper.rawQuery("select * from MY_COLLECTION where MID = ?", new String[]{owner.bookId});
        if (query2.getCount() <= 0) {
            ContentValues contentValues3 = new ContentValues();
            contentValues3.put("bigmid", owner.bigBookId);
            contentValues3.put("bigmname", owner.bookName);
            contentValues3.put("mid", owner.bookId);
            contentValues3.put("lastselect", Integer.valueOf(1));
            contentValues3.put("mname", owner.bookName);
            contentValues3.put("cid", "0");
            contentValues3.put("cname", "0");
            contentValues3.put("cnum", Integer.valueOf(0));
            contentValues3.put("author", owner.bookAuthor);
            contentValues3.put("score", owner.gradeScore);
            contentValues3.put("logourl", owner.coverUrl);
            contentValues3.put("processtype", owner.progressType);
            contentValues3.put("readtime", CommonUtils.formatDate(new Date()));
            contentValues3.put("LASTUPTIME", owner.updateDate);
            contentValues3.put("upflag", Integer.valueOf(0));
            contentValues3.put("cate", Integer.valueOf(1));
            contentValues3.put("pageurl", "null");
            // lastupcid holds the chapter count of partList, e.g. 120 when the source lists 120
            // chapters.
            contentValues3.put("lastupcid", Integer.valueOf(owner.partList.size()));
            contentValues3.put("first", Integer.valueOf(1));
            owner.dbHelper.insert("MY_COLLECTION", contentValues3);
        }
        query2.close();
        // ContentValues is Parcelable, so downTasks can later be sent as a parcelable list extra.
        List partRows = new ArrayList();
        List downTasks = new ArrayList();
        // PartComparator reorders selectedParts in place, so the BOOK_INFO rows and the service
        // tasks follow the same order.
        Collections.sort(owner.selectedParts, owner.new PartComparator());
        for (int i = 0; i < owner.selectedParts.size(); i++) {
            PartInfoBean partInfoBean = owner.selectedParts.get(i);
            ContentValues contentValues4 = new ContentValues();
            // Each row starts with STATES 1 and zero current size, and stores the source's full
            // chapter count as CUR_UPDATE_CID.
            contentValues4.put("partversion", owner.partVersion);
            contentValues4.put("sourceparturl", partInfoBean.getSourceparturl());
            contentValues4.put("BIGMID", owner.bigBookId);
            contentValues4.put("BIGMNAME", owner.bookName);
            contentValues4.put("UPDATACNAME", owner.updateMessage);
            contentValues4.put("MID", owner.bookId);
            contentValues4.put("CID", partInfoBean.getPart_id());
            contentValues4.put("ICONURL", owner.coverUrl);
            contentValues4.put("MNAME", owner.bookName);
            contentValues4.put("CNAME", partInfoBean.getName());
            contentValues4.put("PARTNUM", partInfoBean.getPartnumber());
            contentValues4.put("CUR_UPDATE_CID", Integer.valueOf(owner.partList.size()));
            contentValues4.put("STATES", Integer.valueOf(1));
            contentValues4.put("CSIZE", partInfoBean.getPartsize());
            contentValues4.put("CURCSIZE", Integer.valueOf(0));
            contentValues4.put("CURCSIZETXT", Integer.valueOf(0));
            contentValues4.put("PROCESSTYPE", owner.progressType);
            partRows.add(contentValues4);
            // Recording the ID here makes PartGridClickListener refuse this chapter on later taps.
            owner.downloadedIds.add(partInfoBean.getPart_id());
            // The service task carries only the MID and CID pair.
            ContentValues contentValues5 = new ContentValues();
            contentValues5.put("MID", owner.bookId);
            contentValues5.put("CID", partInfoBean.getPart_id());
            downTasks.add(contentValues5);
        }
        owner.dbHelper.insertAll("BOOK_INFO", partRows);
        Intent intent = new Intent("com.android.comicsisland.download.DownloadService");
        intent.putExtra("type", 6);
        intent.putParcelableArrayListExtra("add_downtask", (ArrayList) downTasks);
        // setPackage makes this action-based intent explicit, which recent Android releases
        // require for startService.
        intent.setPackage(owner.getPackageName());
        owner.startService(intent);
        CommonUtils.showToast(owner, R.string.addDownloadTaskSuc, Toast.LENGTH_LONG);
        // Two folders under the download path, e.g. a path of dl with bigBookId 12 and bookId 34
        // gives dl/12big and dl/34.
        String bigBookDir = PrefsUtil.getPreferenceString(owner, "DownloadPath", "path", "") + "/" + owner.bigBookId + "big";
        String bookDir = PrefsUtil.getPreferenceString(owner, "DownloadPath", "path", "") + "/" + owner.bookId;
        // The big book folder gets files ending in s and p holding bigBookInfo and sourceName; the
        // source folder gets partJson under the bookId name.
        CommonUtils.saveFile(bigBookDir, owner.bigBookId + "s", owner.bigBookInfo);
        CommonUtils.saveFile(bigBookDir, owner.bigBookId + "p", owner.sourceName);
        CommonUtils.saveFile(bookDir, owner.bookId, owner.partJson);
        // The selection is emptied and the grid is rebound to partList, so cells redraw with no
        // chapter selected.
        owner.selectedParts.clear();
        owner.gridAdapter.setParts(owner.partList);
        owner.gridAdapter.notifyDataSetChanged();
        // totalSize goes back to 0 and the confirm label to its idle colour to match the empty
        // selection.
        owner.totalSize = 0.0f;
        owner.downSureView.setTextColor(owner.getResources().getColor(R.color.down_write_suer));
    }
}
