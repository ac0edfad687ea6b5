// Stand-in for the A/B-testing SDK's crash reporter (obfuscated class h, not served): whether crashes are reported.
package com.fentenor;

public class h {
    private static final h instance = new h();
    boolean crashReport;

    public static h a() {
        return instance;
    }

    public void a(boolean crashReport) {
        this.crashReport = crashReport;
    }
}
