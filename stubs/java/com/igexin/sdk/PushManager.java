// Stand-in for the Getui push SDK's PushManager: no Getui server is reached here; tags are taken
// with the SDK's success code.
package com.igexin.sdk;

import android.content.Context;

public class PushManager {

    /** The SDK's code for tags accepted. */
    public static final int SET_TAG_SUCCESS = 0;

    private static final PushManager instance = new PushManager();

    public static PushManager getInstance() {
        return instance;
    }

    public int setTag(Context context, Tag[] tags, String serialNumber) {
        return SET_TAG_SUCCESS;
    }
}
