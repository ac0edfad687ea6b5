// Stand-in for the Umeng social SDK's UMSocialService. No share platform or account can be reached
// here, so the content to share is not kept, and every share, authorization, user-info or login
// call answers its listener at once with the SDK's "not authorized" code -101 (or its error
// callback), never with success.
package com.umeng.socialize.controller;

import android.content.Context;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;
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
    public void setShareMedia(CircleShareContent content) {
    }

    public SocializeConfig getConfig() {
        return config;
    }

    /** Shares to the platform: answered as not authorized. */
    public void postShare(Context context, SHARE_MEDIA platform, SocializeListeners.SnsPostListener listener) {
        if (listener == null) {
            return;
        }
        SocializeEntity entity = new SocializeEntity();
        listener.onStart();
        listener.onComplete(platform, NOT_AUTHORIZED, entity);
    }

    /** Authorizes an account on the platform: answered with the error callback. */
    public void doOauthVerify(Context context, SHARE_MEDIA platform, SocializeListeners.UMAuthListener listener) {
        if (listener != null) {
            listener.onStart(platform);
            listener.onError(new SocializeException("no " + platform + " account can be authorized here"), platform);
        }
    }

    /** Reads the platform's user info: answered as not authorized, with no info. */
    public void getPlatformInfo(Context context, SHARE_MEDIA platform, SocializeListeners.UMDataListener listener) {
        if (listener != null) {
            listener.onStart();
            listener.onComplete(NOT_AUTHORIZED, null);
        }
    }

    /** Logs in with the platform account: answered as not authorized. */
    public void login(Context context, SHARE_MEDIA platform, SocializeListeners.SocializeClientListener listener) {
        if (listener != null) {
            listener.onStart();
            listener.onComplete(NOT_AUTHORIZED, new SocializeEntity());
        }
    }
}
