// Stands in for the Bugfender SDK session store: the served SDK lacks this internal class.
// Plain in-memory store.
package com.bugfender.sdk.a.a.h;

import com.bugfender.sdk.a.a.f.h;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class a {
    public enum a_2 { LOG_ENTRY, ISSUE, CRASHES }

    private final Map<Long, h> sessions = new LinkedHashMap<>();
    private final Map<Long, Map<a_2, List<Object>>> entries = new LinkedHashMap<>();

    /** Stores the session if new, then adds the entry (if not null) under the given type. */
    public synchronized void b(h session, a_2 type, Object entry) {
        sessions.put(session.m(), session);
        Map<a_2, List<Object>> byType =
                entries.computeIfAbsent(session.m(), k -> new EnumMap<>(a_2.class));
        if (entry != null) {
            byType.computeIfAbsent(type, k -> new ArrayList<>()).add(entry);
        }
    }

    /** A copy of the stored sessions. */
    public synchronized List<h> c() {
        return new ArrayList<>(sessions.values());
    }

    /** A copy of the session's entries of the given type. */
    public synchronized List a(a_2 type, h session) {
        Map<a_2, List<Object>> byType = entries.get(session.m());
        List<Object> list = byType == null ? null : byType.get(type);
        return list == null ? new ArrayList<>() : new ArrayList<>(list);
    }

    /** Deletes a session and its entries. */
    public synchronized void c(long localId) {
        sessions.remove(localId);
        entries.remove(localId);
    }
}
