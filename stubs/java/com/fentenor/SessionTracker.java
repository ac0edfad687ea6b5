// Stand-in for the A/B-testing SDK's session tracker (obfuscated class jq, not served; here SessionTracker): takes the
// duration and session report switches and the session interval, then start() starts tracking with them.
package com.fentenor;

public class SessionTracker {
    private static final SessionTracker instance = new SessionTracker();
    boolean durationReport;
    boolean sessionReport;
    long sessionIntervalTime;
    boolean started;

    public static SessionTracker getInstance() {
        return instance;
    }

    public void setDurationReport(boolean durationReport) {
        this.durationReport = durationReport;
    }

    public void setSessionReport(boolean sessionReport) {
        this.sessionReport = sessionReport;
    }

    public void setSessionIntervalTime(long sessionIntervalTime) {
        this.sessionIntervalTime = sessionIntervalTime;
    }

    public void start() {
        started = true;
    }
}
