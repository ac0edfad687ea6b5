/*
 * Requests free-time data for an id passed in the start intent and caches one value from it. start
 * puts the id into the DATA extra, and onStartCommand hands it to requestFreeTime. That method
 * stops at once on an empty id or no network; otherwise it posts the id and saves the reply on
 * success. saveFreeTime parses the info field into a UserInfoBean, copies newusertime into
 * AppConfig.userInfo and stores the current time in seconds under newUserTime. Each callback ends
 * with stopSelf.
 */
package com.android.comicsisland.service;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import com.android.comicsisland.bean.UserInfoBean;
import com.android.comicsisland.utils.JsonUtils;
import com.android.comicsisland.utils.CommonUtils;
import com.android.comicsisland.utils.AppConfig;
import com.android.comicsisland.prefs.SpUtils;
import com.android.comicsisland.net.ResponseCallback;
import com.android.comicsisland.net.HttpRequest;

import org.json.JSONObject;

public class UserFreeTimeService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent skips the request entirely.
        if (intent != null) {
            String data = intent.getStringExtra("DATA");
            requestFreeTime(data);
        }
        return super.onStartCommand(intent, flags, startId);
    }

    public void requestFreeTime(String id) {
        // An empty id and a missing network share one exit, which stops without any request.
        if (TextUtils.isEmpty(id) || !CommonUtils.isNetworkAvailable(this)) {
            stopSelf();
            return;
        }
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("id", id);
            HttpRequest.post(getApplicationContext(), AppConfig.baseUrl + AppConfig.freeTimeUrl, jsonObject, new ResponseCallback() {
                @Override
                public void onResponseSuc(String response) {
                    saveFreeTime(response);
                    // The service stops only after saveFreeTime returns, and saveFreeTime catches
                    // its own parse errors.
                    stopSelf();
                }

                @Override
                public void onResponseFail(Throwable ex, String errMsg) {
                    stopSelf();
                }
            });
        } catch (Exception e){
            e.printStackTrace();
            stopSelf();
        }
    }


    private void saveFreeTime(String json) {
        if (!TextUtils.isEmpty(json)) {
            String data = CommonUtils.getJsonField(json, "info");
            if(!TextUtils.isEmpty(data)){
                try {
                    UserInfoBean userInfoBean = JsonUtils.parse(data,UserInfoBean.class);
                    if(userInfoBean != null){
                        // Only newusertime is taken from the parsed bean; its other fields are
                        // dropped.
                        AppConfig.userInfo.newusertime = userInfoBean.newusertime;
                        // The stored value is the save time, not a value from the reply:
                        // 1,700,000,000,000 ms divided by 1000 is stored as 1,700,000,000 seconds.
                        SpUtils.put(this, "com.android.comicsisland", "newUserTime", System.currentTimeMillis()/1000);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

    }

    public static void start(Activity activity, String id){
        try {
            Intent service = new Intent(activity, UserFreeTimeService.class);
            // setPackage limits the intent to this app's own package.
            service.setPackage(activity.getPackageName());
            service.putExtra("DATA", id);
            // Any failure to start the service is ignored without logging.
            activity.startService(service);
        }catch (Exception e){

        }

    }
}
