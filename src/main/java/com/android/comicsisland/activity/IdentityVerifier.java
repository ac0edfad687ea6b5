package com.android.comicsisland.activity;

import android.app.Activity;
import android.content.ContentValues;
import android.text.TextUtils;

import com.android.comicsisland.bean.UserInfoBean;
import com.android.comicsisland.database.DatabaseHelper;
import com.android.comicsisland.utils.AppConfig;
import com.android.comicsisland.utils.CommonUtils;
import com.android.comicsisland.utils.JsonUtils;

/**
 * Takes the user the server returned for a sign-in (its "info" object): makes it the signed-in user
 * (AppConfig.userInfo), keeps it in the USER table, and tells the caller the sign-in succeeded.
 * An info without a user id signs nobody in and the listener is not called.
 */
public class IdentityVerifier {

    public interface LoginSuccessListener {
        void onSuccess();
    }

    private final Activity activity;
    private final DatabaseHelper database;
    private final LoginSuccessListener listener;
    /** Signed in with account and password: the account is kept as the user's postbox. */
    private final boolean passwordLogin;

    public IdentityVerifier(Activity activity, DatabaseHelper database, LoginSuccessListener listener) {
        this(activity, database, listener, false);
    }

    public IdentityVerifier(Activity activity, DatabaseHelper database, LoginSuccessListener listener, boolean passwordLogin) {
        this.activity = activity;
        this.database = database;
        this.listener = listener;
        this.passwordLogin = passwordLogin;
    }

    /**
     * @param info    the "info" object of the sign-in answer
     * @param account the phone number or account the user signed in with
     */
    public void verify(String info, String account) {
        UserInfoBean user = JsonUtils.parseObject(info, UserInfoBean.class);
        String uid = user == null ? null : user.id;
        if (TextUtils.isEmpty(uid)) {
            return;
        }
        AppConfig.userInfo.uid = uid;
        AppConfig.userInfo.islogout = "0";
        // signed in with an account of this app ("2"), not a third-party one
        AppConfig.userInfo.islogintype = "2";
        AppConfig.userInfo.discusscount = CommonUtils.getJsonValue(info, "discusscount");
        if (user != null) {
            AppConfig.userInfo.screenname = user.screenname;
            AppConfig.userInfo.profileimageurl = user.profileimageurl;
            AppConfig.userInfo.gender = user.gender;
            AppConfig.userInfo.signatures = user.signature;
            AppConfig.userInfo.fromarea = user.fromarea;
            AppConfig.userInfo.birthday = user.birthday;
            AppConfig.userInfo.userlevel = user.userlevel;
            AppConfig.userInfo.userno = user.userno;
            AppConfig.userInfo.newusertime = user.newusertime;
        }
        if (passwordLogin) {
            AppConfig.userInfo.postbox = account;
            AppConfig.userInfo.logininfo = account;
        }
        if (database != null) {
            ContentValues values = new ContentValues();
            values.put("UID", uid);
            values.put("ISLOGOUT", 0);
            values.put("SCREENNAME", AppConfig.userInfo.screenname);
            values.put("PROFILEIMAGEURL", AppConfig.userInfo.profileimageurl);
            values.put("GENDER", AppConfig.userInfo.gender);
            values.put("DISCUSSCOUNT", AppConfig.userInfo.discusscount);
            values.put("LOGININFO", AppConfig.userInfo.logininfo);
            database.clearTable("USER");
            database.insert("USER", values);
        }
        if (listener != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    listener.onSuccess();
                }
            });
        }
    }
}
