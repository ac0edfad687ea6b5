// Stand-in for the Umeng social SDK's listener interfaces. The app implements the share listener
// under either its plain names (onStart/onComplete) or its obfuscated ones (a), so both sets are
// here, each doing nothing unless overridden, and UMSocialService calls both.
package com.umeng.socialize.controller.listener;

import android.os.Bundle;

import com.umeng.socialize.a.a_2;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.bean.g;
import com.umeng.socialize.bean.m;

import java.util.Map;

public class SocializeListeners {

    public interface SnsPostListener {
        default void onStart() {
        }

        default void onComplete(SHARE_MEDIA platform, int eCode, SocializeEntity entity) {
        }

        default void a() {
        }

        default void a(g platform, int eCode, m entity) {
        }
    }

    public interface UMAuthListener {
        /** Cancelled. */
        void b(g platform);

        /** Started. */
        void a(g platform);

        /** Authorized, with the account values. */
        void a(Bundle values, g platform);

        /** Failed. */
        void a(a_2 error, g platform);
    }

    public interface UMDataListener {
        void a();

        void a(int status, Map<String, Object> info);
    }

    public interface SocializeClientListener {
        void a();

        void a(int status, m entity);
    }
}
