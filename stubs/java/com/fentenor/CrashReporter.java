// Stand-in for the A/B-testing SDK's crash reporter (obfuscated class h, not served; here CrashReporter): whether crashes are reported.
package com.fentenor;

public class CrashReporter {
    private static final CrashReporter instance = new CrashReporter();
    boolean crashReport;

    public static CrashReporter getInstance() {
        return instance;
    }

    public void setCrashReport(boolean crashReport) {
        this.crashReport = crashReport;
    }
}
