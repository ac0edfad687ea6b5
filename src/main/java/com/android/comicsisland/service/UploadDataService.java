/*
 * Uploads locally counted clicks to the server and calls clearLogs only after the server accepts
 * them. uploadClicks reads every row of CLICKS_INFO into a "logs" array, adds the channel, the
 * IMEI and MAC, and the user id when present, then posts the result. Only the success callback
 * reaches onUploadSuccess, so a failed upload never calls clearLogs. Every path shown, whether
 * offline, empty table, exception, success or failure, ends in stopSelf.
 */
package com.android.comicsisland.service;

import android.app.Service;
import android.content.Intent;
import android.database.Cursor;
import android.os.IBinder;
import android.text.TextUtils;

import com.android.comicsisland.database.DatabaseHelper;
import com.android.comicsisland.utils.DeviceUtils;
import com.android.comicsisland.utils.CommonUtils;
import com.android.comicsisland.utils.ChannelUtils;
import com.android.comicsisland.utils.AppConfig;
import com.android.comicsisland.net.ResponseCallback;
import com.android.comicsisland.net.HttpRequest;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import org.json.JSONArray;
import org.json.JSONObject;

@NBSInstrumented
public class UploadDataService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        uploadClicks();
        return super.onStartCommand(intent, flags, startId);
    }

    private void uploadClicks() {
        Cursor cursor = null;
        DatabaseHelper db = DatabaseHelper.getInstance(getApplicationContext());
        // The database is opened before the network check, so it is opened even when the service
        // then stops for being offline.
        db.open();
        if (CommonUtils.isNetworkAvailable(getApplicationContext())) {
            JSONObject params = new JSONObject();
            try {
                params.put("systemid", 1);
                params.put("channel", ChannelUtils.getChannel(getApplicationContext()));
                // IMEI and MAC are joined with no separator into one value.
                params.put("imeimac", DeviceUtils.getImei(getApplicationContext())+ DeviceUtils.getMac(this));
                // userid is sent only when a uid is set; otherwise the key is left out.
                if (!TextUtils.isEmpty(AppConfig.userInfo.uid)) {
                    params.put("userid", AppConfig.userInfo.uid);
                }
                JSONArray jsonArray = new JSONArray();
                // The cursor is closed in the finally block on every path, including the early
                // return below.
                cursor = db.rawQuery("SELECT * FROM CLICKS_INFO", null);
                while (cursor.moveToNext()) {
                    JSONObject jsonObject = new JSONObject();
                    // Each row becomes one log entry, with all three columns read by name as
                    // strings.
                    jsonObject.put("tagid", cursor.getString(cursor.getColumnIndex("TARGETID")));
                    jsonObject.put("tagtype", cursor.getString(cursor.getColumnIndex("TYPE")));
                    jsonObject.put("clicknum", cursor.getString(cursor.getColumnIndex("CLICKS")));
                    jsonArray.put(jsonObject);
                }
                // With no rows the service stops without sending a request; the finally block
                // still closes the cursor.
                if (jsonArray.length() == 0) {
                    stopSelf();
                    return;
                }
                params.put("logs", jsonArray);
                // The request body is the JSON text of params.
                HttpRequest.postString(getApplicationContext(), AppConfig.baseUrl + AppConfig.uploadClicksUrl, params.toString(), new ResponseCallback() {
                    @Override
                    public void onResponseSuc(String result) {
                        onUploadSuccess();
                    }

                    @Override
                    public void onResponseFail(Throwable ex, String errMsg) {

                        stopSelf();
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
                stopSelf();
            }finally {
                if(cursor!=null){
                    cursor.close();
                }
            }
        } else {
            stopSelf();
        }
    }

    /**
     * Called from the success callback. It fetches the database instance again and opens it before
     * calling clearLogs, then stops the service.
     */
    public void onUploadSuccess(){
        DatabaseHelper db = DatabaseHelper.getInstance(getApplicationContext());
        db.open();
        db.clearLogs();
        stopSelf();
    }
}
