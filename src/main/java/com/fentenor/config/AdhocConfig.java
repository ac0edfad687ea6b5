/*
 * Collects settings for the Adhoc tracker through a Builder and applies them in initialize, which
 * copies each value into AdhocTracker statics and the ReportSettings, CrashReporter,
 * ClientIdStore, CustomDataStore and SessionTracker singletons. A config can only come from
 * Builder.build, which requires a context and a non-empty app key; initialize then rejects a null
 * config. All getters except getContext are private, so values are read only inside this class.
 */
package com.fentenor.config;

import android.content.Context;
import android.text.TextUtils;

import com.fentenor.ReportSettings;
import com.fentenor.adhocsdk.AdhocTracker;
import com.fentenor.ClientIdStore;
import com.fentenor.CustomDataStore;
import com.fentenor.CrashReporter;
import com.fentenor.SessionTracker;

import java.util.HashMap;

/**
 * Adhoc 配置信息
 */
public class AdhocConfig {

    private Context context;
    
    /**
     * 是否开启 WiFi 上报
     */
    private boolean wifiReport;
    /**
     * 是否开启异常捕获
     */
    private boolean crashReport;
    /**
     * Appkey
     */
    private String appKey;
    /**
     * 客户端 ID
     */
    private String clientId;

    /**
     * 自定义信息
     */
    private HashMap<String, String> customData;
    private boolean sessionReport;
    private boolean durationReport;
    private long sessionIntervalTime;

    public static void initialize(AdhocConfig config) {
        if (config == null) {
            throw new IllegalArgumentException("AdhocConfig can not be null");
        }
        // Sets AdhocTracker.sAdhocContext first because both stores below are fetched with that
        // context.
        AdhocTracker.sAdhocContext = config.getContext();
        AdhocTracker.APPKEY = config.getAppKey();
        ReportSettings.setWifiOnly(config.isWifiReport());
        CrashReporter.getInstance().setCrashReport(config.isCrashReport());
        ClientIdStore.getInstance(AdhocTracker.sAdhocContext).setClientId(config.getClientId());
        CustomDataStore.getInstance(AdhocTracker.sAdhocContext).addCustomData(config.getCustomData());
        
        // Duration, session and interval values are all handed to SessionTracker before start() is called, and start()
        // is called last.
        SessionTracker.getInstance().setDurationReport(config.isDurationReport());
        SessionTracker.getInstance().setSessionReport(config.isSessionReport());
        SessionTracker.getInstance().setSessionIntervalTime(config.getSessionIntervalTime());
        SessionTracker.getInstance().start();
    }

    private AdhocConfig(Builder builder) {
        // Keeps the application context of the given one, so a config built from an Activity does
        // not hold that Activity.
        this.context = builder.mContext.getApplicationContext();
        this.appKey = builder.mAppKey;

        // The builder's map is taken by reference, not copied, so addCustom calls on the same
        // Builder after build also change this config's data.
        this.customData = builder.mCustom;
        this.clientId = builder.mClientId;

        this.crashReport = builder.mCrashReport;

        this.durationReport = builder.mDurationReport;
        this.sessionIntervalTime = builder.mSesionIntervalTime;
        this.sessionReport = builder.mSessionReport;

        this.wifiReport = builder.mWifiReport;
    }

    public Context getContext() {
        return context;
    }

    private String getAppKey() {
        return appKey;
    }

    private String getClientId() {
        return clientId;
    }

    private HashMap<String, String> getCustomData() {
        return customData;
    }

    private boolean isCrashReport() {
        return crashReport;
    }


    private boolean isWifiReport() {
        return wifiReport;
    }

    private boolean isSessionReport() {
        return sessionReport;
    }

    private boolean isDurationReport() {
        return durationReport;
    }

    private long getSessionIntervalTime() {
        return sessionIntervalTime;
    }

    public static class Builder {
        private String mAppKey;
        private String mClientId;
        private Context mContext;

        /**
         * Starts empty and is never reassigned, so customData is never null; addCustom with an
         * existing key replaces its value.
         */
        private HashMap<String, String> mCustom = new HashMap<String, String>();
        /**
         * The report flags default to false and the Builder only has methods to switch them on.
         */
        private boolean mWifiReport;
        private boolean mCrashReport;

        private boolean mDurationReport;
        /**
         * Stays 0 unless intervalSessionDuration receives a positive value.
         */
        private long mSesionIntervalTime;
        private boolean mSessionReport;

        public Builder addCustom(String key, String value) {
            mCustom.put(key, value);
            return this;
        }

        public Builder appKey(String mAppKey) {
            this.mAppKey = mAppKey;
            return this;
        }

        public AdhocConfig build() {
            // Validation happens here rather than in the setters, so the Builder may be filled in
            // any order.
            if (mContext == null) {
                throw new IllegalArgumentException("Context must be not empty!");
            }
            if (TextUtils.isEmpty(mAppKey)) {
                throw new IllegalArgumentException("Appkey must be not empty.");
            }
            return new AdhocConfig(this);
        }

        public Builder clientId(String mClientId) {
            this.mClientId = mClientId;
            return this;
        }


        public Builder context(Context mContext) {
            this.mContext = mContext;
            return this;
        }

        public Builder reportCrash() {
            this.mCrashReport = true;
            return this;
        }

        public Builder reportWifi() {
            this.mWifiReport = true;
            return this;
        }


        public Builder reportDuration() {
            this.mDurationReport = true;
            return this;
        }
        /**
         * 设置会话间隔
         * @param time 时间
         *
         * @return Builder
         */
        public Builder intervalSessionDuration(long time) {
            // Zero or negative times are ignored, keeping the earlier value. E.g.
            // intervalSessionDuration(30000) then intervalSessionDuration(-1) leaves 30000.
            if (time > 0)
                this.mSesionIntervalTime = time;
            return this;
        }

        public Builder reportSession() {
            this.mSessionReport = true;
            return this;
        }
    }
}
