// Stand-in for the MagicWindow (zxinsight) SDK entry: no MagicWindow server is reached here.
package com.zxinsight;

public class MagicWindowSDK {

    public static void initSDK(MWConfiguration config) {
    }
}
