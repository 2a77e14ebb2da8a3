/*
 * Uploads, then deletes, sessions kept in sessionStore from earlier runs. a() reads every stored
 * session and pulls its log entries, issues and crash records. For sessions under 30 days old it
 * sends them through sender, and then it deletes the session. call() only runs a(), so the task
 * can be handed to an executor. The result is an e<Boolean> holding true, or false plus the
 * exception that stopped the pass.
 */
package com.bugfender.sdk.a.a.j.b.c;

import android.util.Log;

import com.bugfender.sdk.a.a.f.g;
import com.bugfender.sdk.a.a.f.h;
import com.bugfender.sdk.a.a.g.a_2;
import com.bugfender.sdk.a.a.j.b.e;

import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class d implements Callable {

    private final com.bugfender.sdk.a.a.f.d settings;
    private final a_2 sender;
    private final com.bugfender.sdk.a.a.h.a sessionStore;
    private final String appKey;
    private final com.bugfender.sdk.a.a.c.a.a deviceInfo;

    public d(com.bugfender.sdk.a.a.f.d settings,
             a_2 sender,
             com.bugfender.sdk.a.a.h.a sessionStore,
             String appKey,
             com.bugfender.sdk.a.a.c.a.a deviceInfo) {
        this.settings = settings;
        this.sender = sender;
        this.sessionStore = sessionStore;
        this.appKey = appKey;
        this.deviceInfo = deviceInfo;
    }

    /**
     * Goes through every session in the list from sessionStore.c(). Each one is removed with
     * sessionStore.c(session.m()) once handled, whether or not anything was sent. Any exception
     * stops the loop: the rest stay stored for a later pass, and the result carries false plus the
     * exception.
     */
    public com.bugfender.sdk.a.a.j.b.e<Boolean> a() {
        List<h> oldSessions = sessionStore.c();
        try {
            for(h session:oldSessions) {
                List logs = sessionStore.a(com.bugfender.sdk.a.a.h.a.a_2.LOG_ENTRY, session);
                List issues = sessionStore.a(com.bugfender.sdk.a.a.h.a.a_2.ISSUE, session);
                List crashes = sessionStore.a(com.bugfender.sdk.a.a.h.a.a_2.CRASHES, session);

                if (logs.size() > 0 || issues.size() > 0 || crashes.size() > 0) {
                    // A non-positive n() means the session has no id yet; sender.a(session)
                    // supplies one before issues, logs and crashes are tagged with n().
                    if(session.n() <= 0) {
                        session.a(sender.a(session));
                    }

                    // If the date from session.e() is 30 days or more before now, nothing is sent,
                    // but the session still reaches the delete below. For example, a session 31
                    // days old is dropped unsent.
                    long sessionLife = TimeUnit.DAYS.toMillis(30);
                    Date now = new Date();
                    Date sessionDate = session.e();
                    if(now.getTime() - sessionDate.getTime() < sessionLife) {

                        // Send issues
                        if (issues.size() > 0) {
                            // Each stored issue is stamped with the session's id and an app-key
                            // wrapper, then sent on its own.
                            for (com.bugfender.sdk.a.a.f.e issue : (List<com.bugfender.sdk.a.a.f.e>) issues) {
                                issue.a(session.n());
                                issue.a(new com.bugfender.sdk.a.a.f.a(appKey));
                                sender.a(issue);
                            }
                        }

                        // Send logs
                        if (logs.size() > 0) {
                            // All log entries of the session go out in a single call under its id.
                            sender.a(session.n(), logs);
                        }

                        // Send crashes
                        if (settings.b() && crashes.size() > 0) {
                            for (String crash : (List<String>) crashes) {
                                // A record that isn't valid JSON throws here. That ends the whole
                                // pass in the catch below, with this session and the later ones
                                // still stored.
                                JSONObject json_crash = new JSONObject(crash);

                                // Absent fields fall back to the title "Crash Report", the raw
                                // stack "{}", an empty message and the current time.
                                String title = json_crash.optString("title", "Crash Report");
                                String rawstack = json_crash.optString("raw", "{}");
                                String reason = json_crash.optString("message", "");
                                long date = json_crash.optLong("date", new Date().getTime());

                                // One id, derived from deviceInfo.f(), goes into both the
                                // "bf_issue" log entry dated at crash time and the crash issue
                                // sent after it, so the two carry the same value.
                                UUID sendMessageId = com.bugfender.sdk.a.a.c.d.a(deviceInfo.f());
                                g crash_log = new g.a().b(g.b.D.a()).a("bf_issue").d(sendMessageId.toString()).a(new Date(date)).a();
                                sender.a(session.n(), Collections.singletonList(crash_log));

                                com.bugfender.sdk.a.a.f.e crash_issue = com.bugfender.sdk.a.a.f.e.a().a(sendMessageId).b(title).d(rawstack).c(reason).a(session.n()).a(new com.bugfender.sdk.a.a.f.a(appKey)).a("crash").a();
                                sender.a(crash_issue);
                            }
                        }
                    }

                    // Delete session
                    sessionStore.c(session.m());
                } else {
                    // Sessions with nothing stored are deleted without asking sender for an id.
                    sessionStore.c(session.m());
                }

            }
        } catch (Exception e) {
            Log.e("Bugfender SDK", "There was a problem sending the old sessions.");
            // Every failure logs the short message; only exceptions other than these two types
            // also print a stack trace.
            if(!(e instanceof com.bugfender.sdk.a.a.b.b.c) && !(e instanceof com.bugfender.sdk.a.a.g.b.a.a)) {
                e.printStackTrace();
            }

            return new e<Boolean>(false, e);
        }

        return new e<Boolean>(true);
    }

    @Override
    public Object call() {
        return a();
    }


}
