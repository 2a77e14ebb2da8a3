// Stands in for the Bugfender SDK settings class: the served SDK lacks this internal class.
package com.bugfender.sdk.a.a.f;

public class d {
    private final boolean crashReports;

    public d(boolean crashReports) {
        this.crashReports = crashReports;
    }

    /** True when crash reports may be sent. */
    public boolean b() {
        return crashReports;
    }
}
