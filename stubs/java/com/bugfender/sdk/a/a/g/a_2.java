// Stands in for the Bugfender SDK sender: Bugfender is a remote log service that can't be had here,
// so sending means writing to the Android log (tag "Bugfender") and keeping what was sent.
package com.bugfender.sdk.a.a.g;

import android.util.Log;

import com.bugfender.sdk.a.a.f.e;
import com.bugfender.sdk.a.a.f.h;

import java.util.ArrayList;
import java.util.List;

public class a_2 {
    private static final String TAG = "Bugfender";
    private long lastId;

    public final List<h> sessions = new ArrayList<>();
    public final List<e> issues = new ArrayList<>();
    /** Sent log lines, each paired with its server session id: {Long id, line}. */
    public final List<Object[]> logs = new ArrayList<>();

    /** Registers a session and returns its new server id. */
    public synchronized long a(h session) {
        long id = ++lastId;
        sessions.add(session);
        Log.i(TAG, "session " + id + " started " + session.e());
        return id;
    }

    public synchronized void a(e issue) {
        issues.add(issue);
        Log.i(TAG, "issue " + issue);
    }

    public synchronized void a(long sessionId, List<?> lines) {
        for (Object line : lines) {
            logs.add(new Object[] {sessionId, line});
            Log.i(TAG, "log " + sessionId + ": " + line);
        }
    }
}
