// Stands in for the Bugfender SDK stored session: the served SDK lacks this internal class.
package com.bugfender.sdk.a.a.f;

import java.util.Date;
import java.util.concurrent.atomic.AtomicLong;

public class h {
    private static final AtomicLong NEXT_LOCAL_ID = new AtomicLong(1);

    private final long localId = NEXT_LOCAL_ID.getAndIncrement();
    private final Date start;
    private long serverId;

    public h(Date start) {
        this.start = new Date(start.getTime());
    }

    /** Server id; 0 until the server has given one. */
    public long n() {
        return serverId;
    }

    public void a(long serverId) {
        this.serverId = serverId;
    }

    public Date e() {
        return new Date(start.getTime());
    }

    /** Local store id. */
    public long m() {
        return localId;
    }
}
