/*
 * Reports which chapter of a book was read by posting a JSON record to READ_LOG_URL from a
 * short-lived service. startReadLog puts the book id, chapter number and uid into an Intent, and
 * onStartCommand passes them to uploadReadLog. Every path that reaches uploadReadLog ends in
 * stopSelf(), whether that is no network, a JSON error or a finished request.
 */
package com.android.comicsisland.service;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.android.comicsisland.utils.DeviceUtils;
import com.android.comicsisland.utils.CommonUtils;
import com.android.comicsisland.utils.AppConfig;
import com.android.comicsisland.net.ResponseCallback;
import com.android.comicsisland.net.HttpRequest;

import org.json.JSONObject;

/**
 * 阅读记录上传接口
 */
public class ComicReadLogService extends Service{

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
             // A null intent, as on a system restart, sends nothing.
             uploadReadLog(intent.getStringExtra("storebookid"), intent.getStringExtra("chapternum"), intent.getStringExtra("uid"));
        }
        return super.onStartCommand(intent, flags, startId);
    }
    /**
     * 阅读记录上传
     * @param storeBookId
     * @param chapterNum
     * @param uid
     */
    public void uploadReadLog(String storeBookId,String chapterNum,String uid){
        // With no network, the service stops at once instead of waiting for a callback.
        if(CommonUtils.isNetworkAvailable(getApplicationContext())){
            try{
                JSONObject reqJson = new JSONObject();
                reqJson.put("storebookid", storeBookId);
                reqJson.put("chapternum", chapterNum);
                // JSONObject.put removes the key when given a null value, so a start without a uid
                // sends no userid field.
                reqJson.put("userid", uid);
                reqJson.put("machineid", DeviceUtils.getMachineId(getApplicationContext()));
                // Success and failure both go to onReadLogResult, so the service stops once the
                // post finishes either way.
                HttpRequest.post(getApplicationContext(), AppConfig.READ_LOG_URL, reqJson, new ResponseCallback() {
                    @Override
                    public void onResponseSuc(String content) {
                        onReadLogResult(content);
                    }
                    @Override
                    public void onResponseFail(Throwable error, String content) {
                        onReadLogResult(null);
                    }
                });
            }catch (Exception e){
                e.printStackTrace();
                stopSelf();
            }
        }else{
            stopSelf();
        }
    }
    /**
     * 阅读记录上传结束
     * @param content
     */
    public void onReadLogResult(String content){
        // The response content is ignored; this method only ends the service.
        stopSelf();
    }
    /**
     * 开始上传
     * @param activity
     * @param uid
     * @param storeBookId
     * @param chapterNum
     */
    public static void startReadLog(Activity activity,String uid,String storeBookId,String chapterNum) {
        // Unlike the book id and chapter number, uid is not checked here and may be null.
        if (activity != null && storeBookId != null && chapterNum != null) {
            try {
                Intent intent = new Intent(activity, ComicReadLogService.class);
                intent.putExtra("uid", uid);
                intent.putExtra("storebookid", storeBookId);
                intent.putExtra("chapternum", chapterNum);
                activity.startService(intent);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }
}
