// Stand-in for the Umeng social SDK's UMSocialService. No share platform or account can be reached
// here, so the content to share is not kept, and every share, authorization, user-info or login
// call answers its listener at once with the SDK's "not authorized" code -101 (or its error
// callback), never with success.
package com.umeng.socialize.controller;

import android.content.Context;

import com.umeng.socialize.a.a_2;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.weixin.media.CircleShareContent;

public class UMSocialService {

    /** The SDK's status code for a platform with no authorized account. */
    public static final int NOT_AUTHORIZED = -101;

    private final SocializeConfig config = new SocializeConfig();

    public void setShareContent(String content) {
    }

    public void setShareMedia(UMImage image) {
    }

    /** Sets the share media, here a WeChat circle content. */
    public void a(CircleShareContent content) {
    }

    public SocializeConfig getConfig() {
        return config;
    }

    /** The same configuration as getConfig(), under the obfuscated name. */
    public SocializeConfig b() {
        return config;
    }

    public void postShare(Context context, SHARE_MEDIA platform, SocializeListeners.SnsPostListener listener) {
        a(context, platform, listener);
    }

    /** Shares to the platform: answered as not authorized. */
    public void a(Context context, SHARE_MEDIA platform, SocializeListeners.SnsPostListener listener) {
        if (listener == null) {
            return;
        }
        SocializeEntity entity = new SocializeEntity();
        listener.onStart();
        listener.a();
        listener.onComplete(platform, NOT_AUTHORIZED, entity);
        listener.a(platform, NOT_AUTHORIZED, entity);
    }

    /** Authorizes an account on the platform: answered with the error callback. */
    public void a(Context context, SHARE_MEDIA platform, SocializeListeners.UMAuthListener listener) {
        if (listener != null) {
            listener.a(platform);
            listener.a(new a_2("no " + platform + " account can be authorized here"), platform);
        }
    }

    /** Reads the platform's user info: answered as not authorized, with no info. */
    public void a(Context context, SHARE_MEDIA platform, SocializeListeners.UMDataListener listener) {
        if (listener != null) {
            listener.a();
            listener.a(NOT_AUTHORIZED, null);
        }
    }

    /** Logs in with the platform account: answered as not authorized. */
    public void a(Context context, SHARE_MEDIA platform, SocializeListeners.SocializeClientListener listener) {
        if (listener != null) {
            listener.a();
            listener.a(NOT_AUTHORIZED, new SocializeEntity());
        }
    }
}
