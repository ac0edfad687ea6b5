// Stand-in for the A/B-testing SDK's report switch (obfuscated class ac, not served): whether reports go only over WiFi.
package com.fentenor;

public class ac {
    static boolean wifiReport;

    public static void a(boolean wifiOnly) {
        wifiReport = wifiOnly;
    }
}
