// Stand-in for the Getui insight SDK's GInsightManager: no insight server is reached here.
package com.getui.gis.sdk;

import android.content.Context;

public class GInsightManager {

    private static final GInsightManager instance = new GInsightManager();

    public static GInsightManager getInstance() {
        return instance;
    }

    public void init(Context context, String appKey) {
    }
}
