/*
 * Robolectric tests that run one pass over stored session data and check what reaches the
 * recording sender and what remains in the store. Each test fills a store with entries keyed by
 * session and by the ISSUE, LOG_ENTRY or CRASHES kind. It then checks the result's value and
 * error, the recorded issues, log lines and sessions, and the store's contents. The cases are a
 * recent session with the crash flag off and on, sessions 31 days old or holding only a null
 * entry, and a crash entry that is not valid JSON.
 */
package com.bugfender.sdk.a.a.j.b.c;

import static com.bugfender.sdk.a.a.h.a.a_2.CRASHES;
import static com.bugfender.sdk.a.a.h.a.a_2.ISSUE;
import static com.bugfender.sdk.a.a.h.a.a_2.LOG_ENTRY;
import static org.junit.Assert.*;

import com.bugfender.sdk.a.a.f.e;
import com.bugfender.sdk.a.a.f.g;
import com.bugfender.sdk.a.a.f.h;
import com.bugfender.sdk.a.a.g.a_2;

import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OldSessionSenderTest {
    private a_2 sender = new a_2();
    private com.bugfender.sdk.a.a.h.a store = new com.bugfender.sdk.a.a.h.a();

    /**
     * Builds the object under test from the crash flag, the shared sender and store, a fixed key
     * and a device string, then runs it once; the result exposes getValue and getError.
     */
    private com.bugfender.sdk.a.a.j.b.e<Boolean> run(boolean crashReports) {
        return new d(new com.bugfender.sdk.a.a.f.d(crashReports), sender, store, "app-key",
                new com.bugfender.sdk.a.a.c.a.a("device-1")).a();
    }

    /**
     * Subtracts whole days from the current clock; in these tests 1 day is expected to be sent and
     * 31 days to be dropped.
     */
    private static h sessionDaysOld(int days) {
        return new h(new Date(System.currentTimeMillis() - TimeUnit.DAYS.toMillis(days)));
    }

    /**
     * Each call returns a new entry holding the given text, so assertSame can tell entries apart.
     */
    private static g line(String text) {
        return new g.a().b(g.b.D.a()).a("tag").d(text).a(new Date()).a();
    }

    @Test
    public void recentSessionIsSentThenDeleted_crashOnlyWhenAllowed() {
        // Runs the same scenario with the crash flag off and then on; only the issue and log
        // counts and the crash checks depend on it.
        for (boolean crashes : new boolean[] {false, true}) {
            // A fresh sender and store on each pass keep the first pass's recordings out of the
            // second.
            sender = new a_2();
            store = new com.bugfender.sdk.a.a.h.a();
            h s = sessionDaysOld(1);
            e issue = e.a().b("Login failed").a("issue").a();
            g log = line("hello");
            store.b(s, ISSUE, issue);
            store.b(s, LOG_ENTRY, log);
            // The title, raw, message and date fields of this JSON are checked below on the issue
            // and the log line built from it.
            store.b(s, CRASHES, "{\"title\":\"NPE\",\"raw\":\"at X\",\"message\":\"boom\",\"date\":1700000000000}");

            var result = run(crashes);

            assertTrue(result.getValue());
            assertNull(result.getError());
            // The store must be empty afterwards with the flag either way, so the crash entry is
            // removed even when it was not forwarded.
            assertTrue(store.c().isEmpty());
            assertEquals(1, sender.sessions.size());
            // The value read here must be positive and must match the session id on every
            // forwarded issue and log line.
            long id = s.n();
            assertTrue(id > 0);
            assertSame(issue, sender.issues.get(0));
            assertEquals(id, issue.getSessionId());
            assertEquals("app-key", issue.getAppKey().getKey());
            assertEquals(id, sender.logs.get(0)[0]);
            assertSame(log, sender.logs.get(0)[1]);
            // The stored issue and log line give one of each, and the crash adds a second of each
            // only when the flag is on.
            assertEquals(crashes ? 2 : 1, sender.issues.size());
            assertEquals(crashes ? 2 : 1, sender.logs.size());
            if (crashes) {
                e crash = sender.issues.get(1);
                assertEquals("crash", crash.getType());
                assertEquals("NPE", crash.getTitle());
                assertEquals("at X", crash.getRaw());
                assertEquals("boom", crash.getReason());
                assertEquals(id, crash.getSessionId());
                assertEquals("app-key", crash.getAppKey().getKey());
                assertEquals(id, sender.logs.get(1)[0]);
                g crashLog = (g) sender.logs.get(1)[1];
                assertEquals("bf_issue", crashLog.getTag());
                // The crash's log line refers back to the crash issue by carrying that issue's id
                // as its text, with tag "bf_issue" and the date field from the JSON.
                assertEquals(crash.getId().toString(), crashLog.getText());
                assertEquals(1700000000000L, crashLog.getDate().getTime());
                assertEquals(g.b.D.a(), crashLog.getLevel());
            }
        }
    }

    @Test
    public void oldAndEmptySessionsAreDeletedUnsent() {
        // Expected to be discarded unsent, even though an issue, a log line and a crash are stored
        // for it.
        h old = sessionDaysOld(31);
        store.b(old, LOG_ENTRY, line("stale"));
        store.b(old, ISSUE, e.a().b("stale").a());
        store.b(old, CRASHES, "{}");
        h empty = sessionDaysOld(1);
        // A session whose only entry is null must also be removed and must not show up among the
        // sent sessions.
        store.b(empty, LOG_ENTRY, null);

        var result = run(true);

        assertTrue(result.getValue());
        assertTrue(store.c().isEmpty());
        assertTrue(sender.issues.isEmpty());
        assertTrue(sender.logs.isEmpty());
        assertFalse(sender.sessions.contains(empty));
    }

    @Test
    public void crashThatIsNotJsonFailsAndKeepsSessions() {
        h bad = sessionDaysOld(1);
        // Text that is not JSON must fail the whole run instead of being skipped.
        store.b(bad, CRASHES, "not json");
        h later = sessionDaysOld(1);
        store.b(later, LOG_ENTRY, line("later"));

        var result = run(true);

        // Failure shows as a false value with the JSONException as the error.
        assertFalse(result.getValue());
        assertTrue(result.getError() instanceof JSONException);
        // Both sessions stay stored in insertion order, the bad crash entry is still present, and
        // nothing was sent, not even the later session's log line.
        assertEquals(2, store.c().size());
        assertSame(bad, store.c().get(0));
        assertEquals(1, store.a(CRASHES, bad).size());
        assertTrue(sender.logs.isEmpty());
        assertTrue(sender.issues.isEmpty());
    }
}
