// Stand-in for the A/B-testing SDK's session tracker (obfuscated class jq, not served): takes the duration and session
// report switches and the session interval, then d() starts tracking with them.
package com.fentenor;

public class jq {
    private static final jq instance = new jq();
    boolean durationReport;
    boolean sessionReport;
    long sessionIntervalTime;
    boolean started;

    public static jq a() {
        return instance;
    }

    public void a(boolean durationReport) {
        this.durationReport = durationReport;
    }

    public void b(boolean sessionReport) {
        this.sessionReport = sessionReport;
    }

    public void a(long sessionIntervalTime) {
        this.sessionIntervalTime = sessionIntervalTime;
    }

    public void d() {
        started = true;
    }
}
