/*
 * For each entry from the server it makes two blocking remote calls, one for the comic's details
 * and one for its source. It pulls the nested JSON lists out of both replies and turns the first
 * comic found into one MY_COLLECTION row. Entries whose details are missing or empty are skipped.
 * A missing source only leaves the update columns unset.
 */
package com.android.comicsisland.activity;

import android.content.ContentValues;
import android.content.Context;
import android.text.TextUtils;

import com.android.comicsisland.bean.BigBookBean;
import com.android.comicsisland.bean.SourceBean;
import com.android.comicsisland.bean.SyncCollectionBean;
import com.android.comicsisland.database.DatabaseHelper;
import com.android.comicsisland.remote.ComicsRemoteApi;
import com.android.comicsisland.utils.CommonUtils;
import com.android.comicsisland.utils.JsonUtils;
import com.google.gson.reflect.TypeToken;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * Adds the comics collected on the server (and not yet on this device) to the device's collection,
 * with the user's reading position: fetches each comic's details and latest update, then stores it
 * in MY_COLLECTION and tells the bookrack ("1" on the event bus). Runs off the main thread.
 */
class SyncCollectionRunnable implements Runnable {
    private final Context context;
    private final List<SyncCollectionBean> collections;

    SyncCollectionRunnable(Context context, List<SyncCollectionBean> collections) {
        this.context = context;
        this.collections = collections;
    }

    @Override
    public void run() {
        DatabaseHelper database = DatabaseHelper.getInstance(context);
        for (SyncCollectionBean collection : collections) {
            // Both requests run before any check, so the source is fetched even for an entry that
            // the details check then skips.
            String bigBookJson = ComicsRemoteApi.getComicDetail(context, collection.bigbookid);
            String sourceJson = ComicsRemoteApi.getComicSource(context, collection.bigbookid);
            String bigBookString = CommonUtils.getJsonValue(CommonUtils.getJsonValue(bigBookJson, "info"), "comicsdetail");
            // TextUtils.isEmpty catches a null or empty string, so the parser only ever receives
            // text, and a blank value yields null.
            List<BigBookBean> bigBooks = TextUtils.isEmpty(bigBookString) ? null
                    : JsonUtils.<List<BigBookBean>>parseList(bigBookString, new TypeToken<ArrayList<BigBookBean>>() {
                    }.getType());
            if (bigBooks == null || bigBooks.isEmpty()) {
                continue;
            }
            // Only the first comic in the detail list is used.
            BigBookBean bigBook = bigBooks.get(0);
            ContentValues values = new ContentValues();
            values.put("communitysectionid", bigBook.communitysectionid);
            values.put("bigmid", bigBook.bigbook_id);
            // The comic's name fills both bigmname and mname, while the chapter id and name come
            // from the server entry rather than from the details.
            values.put("bigmname", bigBook.bigbook_name);
            values.put("lastselect", 0);
            values.put("mname", bigBook.bigbook_name);
            values.put("superscript", bigBook.superscript);
            values.put("cid", collection.partid);
            values.put("cname", collection.partname);
            values.put("cnum", 0);
            values.put("author", bigBook.bigbook_author);
            values.put("score", bigBook.gradescore);
            values.put("logourl", bigBook.coverurl);
            values.put("processtype", bigBook.progresstype);
            values.put("readtime", collection.lastreadtime);
            values.put("upflag", 0);
            values.put("cate", 1);
            values.put("pageurl", "");
            values.put("first", 1);
            // The server entry's page index and, above, its last read time carry the user's
            // reading position over into the new row.
            values.put("CLICKPID", collection.pageindex);
            String sourceString = CommonUtils.getJsonValue(CommonUtils.getJsonValue(sourceJson, "info"), "comicssource");
            List<SourceBean> sources = TextUtils.isEmpty(sourceString) ? null
                    : JsonUtils.<List<SourceBean>>parseList(sourceString, new TypeToken<ArrayList<SourceBean>>() {
                    }.getType());
            if (sources != null && !sources.isEmpty()) {
                // Only the first source is read, and its update message fills both UPDATAPARTNAME
                // and lastupcid.
                values.put("UPDATAPARTNAME", sources.get(0).updatemessage);
                values.put("mid", sources.get(0).book_id);
                values.put("LASTUPTIME", sources.get(0).updatedate);
                values.put("lastupcid", sources.get(0).updatemessage);
            }
            database.insert("MY_COLLECTION", values);
            // Posted once for each inserted row, so syncing three comics raises three "1" events.
            EventBus.getDefault().post("1");
        }
    }
}
