// Stands in for the Bugfender SDK app key holder: the served SDK lacks this internal class.
package com.bugfender.sdk.a.a.f;

public class a {
    private final String key;

    public a(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }
}
