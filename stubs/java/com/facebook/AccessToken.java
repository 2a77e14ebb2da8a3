// Stand-in for the Facebook SDK: its sign-in service can't be had here.
// Set only by an explicit call; a refresh keeps it.
package com.facebook;

import android.os.Handler;
import android.os.Looper;

public class AccessToken {
    private static AccessToken current;
    private final String token;

    public AccessToken(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }

    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        AccessToken old = current;
        current = accessToken;
        AccessTokenTracker.notifyAll(old, accessToken);
    }

    public static void refreshCurrentAccessTokenAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                AccessTokenTracker.notifyAll(current, current);
            }
        });
    }
}
