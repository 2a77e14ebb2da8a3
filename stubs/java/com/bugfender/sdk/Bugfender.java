// Stands in for the Bugfender SDK entry point: Bugfender is a remote log service that can't be had
// here. Lines go to android.util.Log and are kept in memory as LOG_ENTRY items of the current session.
package com.bugfender.sdk;

import android.util.Log;

import com.bugfender.sdk.a.a.f.g;
import com.bugfender.sdk.a.a.f.h;

import java.util.Date;

public final class Bugfender {
    private static final com.bugfender.sdk.a.a.h.a STORE = new com.bugfender.sdk.a.a.h.a();
    private static final h SESSION = new h(new Date());

    private Bugfender() {}

    public static void d(String tag, String text) {
        Log.d(tag, text);
        keep(g.b.D, tag, text);
    }

    public static void e(String tag, String text) {
        Log.e(tag, text);
        keep(g.b.E, tag, text);
    }

    private static void keep(g.b level, String tag, String text) {
        g line = new g.a().b(level.a()).a(tag).d(text).a(new Date()).a();
        STORE.b(SESSION, com.bugfender.sdk.a.a.h.a.a_2.LOG_ENTRY, line);
    }
}
