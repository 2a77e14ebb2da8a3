// Stands in for the Bugfender SDK device info: the served SDK lacks this internal class.
package com.bugfender.sdk.a.a.c.a;

public class a {
    private final String deviceId;

    public a(String deviceId) {
        this.deviceId = deviceId;
    }

    /** Identifies the device. */
    public String f() {
        return deviceId;
    }
}
