/*
 * Brings collected comics up to date before the main screen opens. It finds collected comics whose
 * bigmid column is null, posts their ids to the server, and hands any returned big-book entries to
 * a background task; otherwise it opens the tab screen. onCreate does the database reads and the
 * network check, and requestBigBooks sends the request. onRequestError reads the reply, checks for
 * code 200, and either starts downloadBigBooks or calls openMain. parseSources and parseBigBooks
 * turn source and detail replies into bean lists under the same code-200 rule.
 */
package com.android.comicsisland.activity;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.Toast;

import com.android.comicsisland.bean.BigBookBean;
import com.android.comicsisland.bean.BigBook_BookBean;
import com.android.comicsisland.bean.SourceBean;
import com.android.comicsisland.database.DatabaseOperator;
import com.android.comicsisland.utils.CommonUtils;
import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 更新漫画
 *
 */
public class UpdataBookActivity extends BaseActivity {
    DatabaseOperator bookDb;
    List<String> bookIds = new ArrayList<String>();
    /**
     * Ids of MY_COLLECTION rows whose bigmid is null; these are the ids sent to the server.
     */
    private List<String> pendingIds;
    private List<BigBook_BookBean> bigBooks;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_updatabook);
        bookDb = DatabaseOperator.getInstance(this);
        bookDb.open();
        // Collects the MID of every BOOK_INFO row before the network check.
        Cursor cursor = bookDb.rawQuery("select * from BOOK_INFO", null);
        while (cursor.moveToNext()) {
            bookIds.add(cursor.getString(cursor.getColumnIndex("MID")));
        }
        cursor.close();
        // Without a network, the screen shows a toast and finishes at once; openMain is not
        // called, so the tab screen is not started from here.
        if(!CommonUtils.isNetworkAvailable(this)){
            Toast.makeText(UpdataBookActivity.this,
                    getResources().getString(R.string.update_notice), Toast.LENGTH_LONG)
                    .show();
            finish();
            return;
        }
        // The progress dialog appears only after the network check has passed.
        showProgressDialog();
        pendingIds = new ArrayList<String>();
        Cursor booksCursor = bookDb.rawQuery("select mid from MY_COLLECTION where bigmid is null", null);
        while (booksCursor.moveToNext()) {
            pendingIds.add(booksCursor.getString(booksCursor.getColumnIndex("MID")));
        }
        booksCursor.close();
        // With ids, the request body is {"bookids":[id1, id2, ...]} in cursor order. With none,
        // the main screen opens and the "updatabigbook" flag is stored as true, which happens only
        // on this branch. The finish() inside openMain does not end this method, so the flag write
        // still runs.
        if (!pendingIds.isEmpty()) {
            JSONObject object = new JSONObject();
            try {
                JSONArray array = new JSONArray();
                for (int i = 0; i < pendingIds.size(); i++) {
                    array.put(pendingIds.get(i));
                }
                object.put("bookids", array);
                // 获取bigmid
                requestBigBooks(object);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }else{
            openMain();
            putPreferenceBoolean("updatabigbook", true);
        }

    }

    /**
     * Finishing after starting TabSelectActivity removes this screen from the back stack.
     */
    public void openMain(){
        startActivity(new Intent(UpdataBookActivity.this,TabSelectActivity.class));
        finish();
    }
    private void requestBigBooks(JSONObject object) {
        // Empties the shared params before the JSON body is posted.
        params.clear();
        doPostJson("http://comics-api.example/comic/bigbookbybookid_v2", object, false, -1);
    }

    @Override
    protected void onRequestError(String info, int reqType) {
        super.onRequestError(info, reqType);
        // A null reply only shows the toast; this method itself neither opens the main screen nor
        // finishes.
        if (null == info) {
            showToast("\u4eb2\uff01\u670d\u52a1\u5668\u51fa\u95ee\u9898\u4e86\uff0c\u8bf7\u7a0d\u540e\u518d\u8bd5\uff01", Toast.LENGTH_SHORT);
        } else {
            String message = CommonUtils.getJsonValue(info, "code");
            if ("200".equals(message)) {
                info = CommonUtils.getJsonValue(info, "info");
                info=CommonUtils.getJsonValue(info,"comic");
                // An empty or two-character comic value means there is nothing to update, so the
                // main screen opens; for example, a reply with code 200 and comic [] ends here.
                if (info==null||"".equals(info)||info.length()<=2){
                    openMain();
                    return;
                }
                Type type = new BigBookListTypeToken2(UpdataBookActivity.this).getType();
                Gson gson = new Gson();
                // Gson fills the list using the element type from the token, and the list is also
                // kept in the bigBooks field.
                bigBooks = gson.fromJson(info, type);

                if(null!=bigBooks&&!bigBooks.isEmpty()) {
                    downloadBigBooks(bigBooks);
                }else{
                    openMain();
                }
            } else {
                // Any code other than "200" opens the main screen without parsing.
                openMain();
            }
        }
    }

    /**
     * Runs UpdateBigBookTask on a new plain thread rather than the UI thread; this method returns
     * at once and does not itself open the main screen.
     */
    public void downloadBigBooks(List<BigBook_BookBean> bigBooks) {
        Thread checkUpdate = new Thread(new UpdateBigBookTask(this,
                bigBooks));
        checkUpdate.start();
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the screen and is consumed; other keys get the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK)
            finish();
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }

    /**
     * Returns null for a null reply, an empty list for a non-200 code, and otherwise the parsed
     * comicssource entries. A toast is shown when the reply is null, when the value is at most two
     * characters long, or when parsing gives an empty list.
     */
    protected List<SourceBean> parseSources(String info)
    {
        List<SourceBean> sourceList = new ArrayList<SourceBean>();
        if(null==info){
            showToast("\u4eb2\uff01\u670d\u52a1\u5668\u51fa\u95ee\u9898\u4e86\uff0c\u8bf7\u7a0d\u540e\u518d\u8bd5\uff01", Toast.LENGTH_SHORT);
            return null;
        }else{
            String message = CommonUtils.getJsonValue(info, "code");
            if ("200".equals(message)) {
                info = CommonUtils.getJsonValue(info, "info");
                info=CommonUtils.getJsonValue(info,"comicssource");
                List<SourceBean> sources=new ArrayList<SourceBean>();
                if(info.length()>2){
                    Type type = new SourceListTypeToken(this).getType();
                    Gson gson = new Gson();
                    sources = gson.fromJson(info, type);
                    if(sources!=null&&sources.size()>0){
                        sourceList.addAll(sources);
                    }else{
                        showToast("\u4eb2\uff01\u670d\u52a1\u5668\u51fa\u95ee\u9898\u4e86\uff0c\u8bf7\u7a0d\u540e\u518d\u8bd5\uff01", Toast.LENGTH_SHORT);
                    }
                }else{
                    showToast("\u4eb2\uff01\u670d\u52a1\u5668\u51fa\u95ee\u9898\u4e86\uff0c\u8bf7\u7a0d\u540e\u518d\u8bd5\uff01", Toast.LENGTH_SHORT);
                }
            }
            return sourceList;
        }
    }


    /**
     * Works like parseSources but reads comicsdetail. Unlike there, a value of two characters or
     * fewer, such as [], gives an empty list with no toast; only a parsed null or empty list shows
     * one.
     */
    final List<BigBookBean> parseBigBooks(String bigbookStr)
    {
        List<BigBookBean> bigBooks = new ArrayList<BigBookBean>();
        if (null == bigbookStr)
        {
            showToast("\u4eb2\uff01\u670d\u52a1\u5668\u51fa\u95ee\u9898\u4e86\uff0c\u8bf7\u7a0d\u540e\u518d\u8bd5\uff01", Toast.LENGTH_SHORT);
            return null;
        }else{
            String code = CommonUtils.getJsonValue(bigbookStr, "code");
            if ("200".equals(code)) {
                bigbookStr = CommonUtils.getJsonValue(bigbookStr, "info");
                bigbookStr=CommonUtils.getJsonValue(bigbookStr,"comicsdetail");
                List<BigBookBean> bigs=new ArrayList<BigBookBean>();
                if(bigbookStr.length()>2){
                    Type type = new UpdataBookListTypeToken(this).getType();
                    Gson gson = new Gson();
                    bigs = gson.fromJson(bigbookStr, type);
                    if(bigs!=null&&bigs.size()>0){
                        bigBooks.addAll(bigs);
                    }else{
                        showToast("\u4eb2\uff01\u670d\u52a1\u5668\u51fa\u95ee\u9898\u4e86\uff0c\u8bf7\u7a0d\u540e\u518d\u8bd5\uff01", Toast.LENGTH_SHORT);
                    }
                }
            }
        }
        return bigBooks;
    }
}
