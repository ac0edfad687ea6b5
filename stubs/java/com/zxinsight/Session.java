// Stand-in for the MagicWindow (zxinsight) SDK's Session: automatic session tracking, which has
// nowhere to report to here.
package com.zxinsight;

import android.app.Application;

public class Session {

    public static void setAutoSession(Application application) {
    }
}
