// Stand-in for the Umeng online-parameter SDK (com.umeng.onlineconfig.OnlineConfigAgent): there is
// no online server here, so every parameter reads as "", as the SDK answers for an unset one.
package com.umeng.onlineconfig;

import android.content.Context;

public class OnlineConfigAgent {

    private static final OnlineConfigAgent instance = new OnlineConfigAgent();

    public static OnlineConfigAgent getInstance() {
        return instance;
    }

    public void updateOnlineConfig(Context context) {
    }

    public String getConfigParams(Context context, String key) {
        return "";
    }
}
