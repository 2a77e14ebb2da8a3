// Stands in for the Bugfender SDK issue: the served SDK lacks this internal class.
package com.bugfender.sdk.a.a.f;

import java.util.UUID;

public class e {
    private UUID id;
    private String title, raw, reason, type;
    private long sessionId;
    private a appKey;

    public static b a() {
        return new b();
    }

    public void a(long sessionId) { this.sessionId = sessionId; }
    public void a(a appKey) { this.appKey = appKey; }

    public UUID getId() { return id; }
    public String getTitle() { return title; }
    public String getRaw() { return raw; }
    public String getReason() { return reason; }
    public String getType() { return type; }
    public long getSessionId() { return sessionId; }
    public a getAppKey() { return appKey; }

    @Override
    public String toString() {
        return type + " " + id + " session " + sessionId + ": " + title + " - " + reason;
    }

    public static class b {
        private final e issue = new e();

        public b a(UUID id) { issue.id = id; return this; }
        public b b(String title) { issue.title = title; return this; }
        public b d(String raw) { issue.raw = raw; return this; }
        public b c(String reason) { issue.reason = reason; return this; }
        public b a(long sessionId) { issue.sessionId = sessionId; return this; }
        public b a(a appKey) { issue.appKey = appKey; return this; }
        public b a(String type) { issue.type = type; return this; }
        public e a() { return issue; }
    }
}
