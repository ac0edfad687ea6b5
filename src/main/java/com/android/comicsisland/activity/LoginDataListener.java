/*
 * Turns the user profile returned by the Umeng socialize data callback into a login request and
 * into the app-wide current user. The response map is normalised in place and given device and
 * summary fields. It is then passed to LoginDialogActivity.submitLogin and copied field by field
 * into AppState.currentUser. A status other than 200, or a null map, leaves everything untouched.
 */
package com.android.comicsisland.activity;

import android.os.Build;

import com.android.comicsisland.helper.AppState;
import com.android.comicsisland.utils.CommonUtils;
import com.umeng.socialize.controller.listener.SocializeListeners;

import java.util.Map;

class LoginDataListener implements SocializeListeners.UMDataListener {
    final LoginDialogActivity owner;
    private final com.umeng.socialize.bean.SHARE_MEDIA user;

    LoginDataListener(LoginDialogActivity owner, com.umeng.socialize.bean.SHARE_MEDIA user) {
        this.owner = owner;
        this.user = user;
    }

    public void onStart() {

    }

    public void onComplete(int status, Map<String, Object> response) {
        if (status != 200 || response == null) {
            return;
        }
        // For the platform named "qq", a gender equal to the literal 男 becomes "1" and any other
        // value becomes "2", and platform is set to "1". Every other platform only gets platform
        // "2".
        if (CommonUtils.isEqual(user.toString(), "qq")) {
            if (CommonUtils.isEqual(response.get("gender").toString(), "男")) {
                response.put("gender", "1");
            } else {
                response.put("gender", "2");
            }
            response.put("platform", "1");
        } else {
            response.put("platform", "2");
        }

        // logininfo is built before islogout and the device fields are added. It therefore holds
        // only the profile values plus platform and any converted gender, each followed by a
        // full-width comma, in the map's key order.
        final StringBuilder sb = new StringBuilder();
        for (String key : response.keySet()) {
            sb.append(response.get(key)).append("，");
        }
        response.put("islogout", "1");
        String deviceName = Build.MANUFACTURER;
        String softwareVersion = Build.VERSION.RELEASE;
        response.put("lastlogindevicename", deviceName);
        response.put("lastloginsystemversion", softwareVersion);
        response.put("logininfo", sb.toString());
        owner.submitLogin(response);

        AppState.currentUser.otherUid = response.get("uid").toString();
        AppState.currentUser.islogout = response.get("islogout").toString();
        AppState.currentUser.screenname = response.get("screen_name").toString();
        AppState.currentUser.profileimageurl = response.get("profile_image_url").toString();
        AppState.currentUser.gender = response.get("gender").toString();
        AppState.currentUser.accesstoken = response.get("access_token").toString();
        AppState.currentUser.platform = response.get("platform").toString();
        AppState.currentUser.lastlogindevicename = response.get("lastlogindevicename").toString();
        AppState.currentUser.lastloginsystemversion = response.get("lastloginsystemversion").toString();
        AppState.currentUser.logininfo = response.get("logininfo").toString();
    }
}
