/*
 * Receives the platform's user map after authorization and edits the map in place. It sets the
 * platform code and the QQ gender, and adds the logout flag, device fields and a summary string.
 * The same map then goes to owner.postLogin and its fields are copied into GlobalData.user, so
 * both see identical values.
 */
package com.android.comicsisland.activity;

import android.os.Build;

import com.android.comicsisland.utils.CommonUtils;
import com.android.comicsisland.utils.GlobalData;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.listener.SocializeListeners;

import java.util.Map;

/**
 * Takes the platform's user on the old sign-in dialog: marks its platform ("1" QQ, "2" others; a QQ
 * gender "男" becomes "1", any other "2"), adds the device, signs in with it and keeps it as the
 * current user.
 */
class OldLoginUserInfoListener implements SocializeListeners.UMDataListener {
    final LoginDialogOldActivity owner;
    private final SHARE_MEDIA platform;

    OldLoginUserInfoListener(LoginDialogOldActivity loginDialogOldActivity, SHARE_MEDIA platform) {
        owner = loginDialogOldActivity;
        this.platform = platform;
    }

    public void onStart() {
    }

    public void onComplete(int status, Map<String, Object> response) {
        // Any status other than 200, or a null map, is dropped silently with no message.
        if (status != 200 || response == null) {
            return;
        }
        // QQ is recognised by the enum's toString being "qq". Every other platform gets "2" and
        // keeps its gender as the platform sent it.
        if (CommonUtils.isEqual(platform.toString(), "qq")) {
            // A missing gender becomes the text "null" through String.valueOf, which is not "男",
            // so it maps to "2".
            response.put("gender", CommonUtils.isEqual(String.valueOf(response.get("gender")), "男") ? "1" : "2");
            response.put("platform", "1");
        } else {
            response.put("platform", "2");
        }
        StringBuilder loginInfo = new StringBuilder();
        // The summary string holds every value in the map at this point, each followed by a
        // full-width comma, in the map's own key order. It is built before the islogout and device
        // entries are added, so those are left out.
        for (String key : response.keySet()) {
            loginInfo.append(response.get(key)).append("，");
        }
        response.put("islogout", "1");
        response.put("lastlogindevicename", Build.MANUFACTURER);
        response.put("lastloginsystemversion", Build.VERSION.RELEASE);
        response.put("logininfo", loginInfo.toString());
        owner.postLogin(response);
        // String.valueOf stores the text "null", not a null reference, for any key the platform
        // did not send.
        GlobalData.user.otherUid = String.valueOf(response.get("uid"));
        GlobalData.user.islogout = String.valueOf(response.get("islogout"));
        GlobalData.user.screenname = String.valueOf(response.get("screen_name"));
        GlobalData.user.profileimageurl = String.valueOf(response.get("profile_image_url"));
        GlobalData.user.gender = String.valueOf(response.get("gender"));
        GlobalData.user.accesstoken = String.valueOf(response.get("access_token"));
        GlobalData.user.platform = String.valueOf(response.get("platform"));
        GlobalData.user.lastlogindevicename = String.valueOf(response.get("lastlogindevicename"));
        GlobalData.user.lastloginsystemversion = String.valueOf(response.get("lastloginsystemversion"));
        GlobalData.user.logininfo = String.valueOf(response.get("logininfo"));
    }
}
