// Stands in for the Bugfender SDK id maker: the served SDK lacks this internal class.
package com.bugfender.sdk.a.a.c;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class d {
    /** A new UUID on every call, derived from the device id and fresh randomness. */
    public static UUID a(String deviceId) {
        String seed = deviceId + "/" + UUID.randomUUID();
        return UUID.nameUUIDFromBytes(seed.getBytes(StandardCharsets.UTF_8));
    }
}
