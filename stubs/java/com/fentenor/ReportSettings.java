// Stand-in for the A/B-testing SDK's report switch (obfuscated class ac, not served; here ReportSettings): whether reports go only over WiFi.
package com.fentenor;

public class ReportSettings {
    static boolean wifiReport;

    public static void setWifiOnly(boolean wifiOnly) {
        wifiReport = wifiOnly;
    }
}
