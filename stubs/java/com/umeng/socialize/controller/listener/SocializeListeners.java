// Stand-in for the Umeng social SDK's listener interfaces. A share listener's callbacks do nothing
// unless overridden.
package com.umeng.socialize.controller.listener;

import android.os.Bundle;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.exception.SocializeException;

import java.util.Map;

public class SocializeListeners {

    /**
     * Empty default bodies here, unlike the SDK's interface, whose two callbacks are abstract and
     * must be implemented.
     */
    public interface SnsPostListener {
        default void onStart() {
        }

        default void onComplete(SHARE_MEDIA platform, int eCode, SocializeEntity entity) {
        }
    }

    public interface UMAuthListener {
        void onCancel(SHARE_MEDIA platform);

        void onStart(SHARE_MEDIA platform);

        /** Authorized, with the account values. */
        void onComplete(Bundle values, SHARE_MEDIA platform);

        void onError(SocializeException error, SHARE_MEDIA platform);
    }

    public interface UMDataListener {
        void onStart();

        void onComplete(int status, Map<String, Object> info);
    }

    public interface SocializeClientListener {
        void onStart();

        void onComplete(int status, SocializeEntity entity);
    }
}
