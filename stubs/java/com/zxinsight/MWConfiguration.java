// Stand-in for the MagicWindow (zxinsight) SDK's MWConfiguration: the settings have nothing to
// act on here, so each setter only hands back the configuration.
package com.zxinsight;

import android.content.Context;

public class MWConfiguration {

    public MWConfiguration(Context context) {
    }

    public MWConfiguration setChannel(String channel) {
        return this;
    }

    public MWConfiguration setDebugModel(boolean debugModel) {
        return this;
    }

    public MWConfiguration setPageTrackWithFragment(boolean pageTrackWithFragment) {
        return this;
    }

    public MWConfiguration setWebViewBroadcastOpen(boolean webViewBroadcastOpen) {
        return this;
    }

    public MWConfiguration setCustomWebViewTitleBarOn() {
        return this;
    }

    public MWConfiguration setSharePlatform(int sharePlatform) {
        return this;
    }

    public MWConfiguration setMLinkOpen() {
        return this;
    }
}
