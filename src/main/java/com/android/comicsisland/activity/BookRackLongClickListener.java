/*
 * Long-pressing a shelf entry asks whether to remove it. The entry is looked up in
 * NetworkState.collectionList by grid position, and BOOK_INFO is queried for its rows. The dialog
 * wording depends on whether any rows exist. The cursor stays open while the dialog is up:
 * confirming hands it to DeleteCollectionClickListener, while the cancel button and cancelling the
 * dialog close it.
 */
package com.android.comicsisland.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.view.View;
import android.widget.AdapterView;

import com.android.comicsisland.bean.CollectionBean;
import com.android.comicsisland.tools.NetworkState;

class BookRackLongClickListener implements AdapterView.OnItemLongClickListener
{
    final BookRackActivity activity;

    BookRackLongClickListener(BookRackActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id)
    {
        // position indexes NetworkState.collectionList, which holds the adverts first; an advert
        // entry therefore comes back with MID 0.
        final CollectionBean collect = NetworkState.collectionList.get(position);
        final String bookName = NetworkState.collectionList.get(position).getMNAME();
        final int bookId = NetworkState.collectionList.get(position).getMID();
        final Cursor cursor = activity.dbHelper.rawQuery("select * from BOOK_INFO" + " where MID = " + bookId, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(activity.getResources().getString(R.string.app_name));
        // No BOOK_INFO rows selects the bookrack_delete_not wording, and otherwise
        // bookrack_delete_sure is used; both take the book name as their format argument.
        if (cursor.getCount() <= 0) {
            builder.setMessage(String.format(activity.getResources().getString(R.string.bookrack_delete_not), bookName));
        }
        else {
            builder.setMessage(
                    String.format(activity.getResources().getString(R.string.bookrack_delete_sure), bookName));
         }
        builder.setPositiveButton(activity.getResources().getString(R.string.bookrack_sure),
            new DeleteCollectionClickListener(this, position, collect, cursor, bookName)
        );
        builder.setNegativeButton(activity.getResources().getString(R.string.cancle), new CloseCursorClickListener(this, cursor));
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                cursor.close();
            }
        });
        builder.show();
        // Returning true consumes the long press, so no item click follows it.
        return true;
    }
}
