// Stand-in for the Facebook SDK: its sign-in service can't be had here.
package com.facebook;

import java.util.ArrayList;
import java.util.List;

public abstract class AccessTokenTracker {
    private static final List<AccessTokenTracker> TRACKING = new ArrayList<>();

    protected abstract void onCurrentAccessTokenChanged(AccessToken oldToken, AccessToken currentToken);

    /**
     * Tracking begins only here, while the Facebook SDK's tracker also starts tracking when it is
     * constructed.
     */
    public void startTracking() {
        if (!TRACKING.contains(this)) {
            TRACKING.add(this);
        }
    }

    public void stopTracking() {
        TRACKING.remove(this);
    }

    static void notifyAll(AccessToken oldToken, AccessToken newToken) {
        for (AccessTokenTracker tracker : new ArrayList<>(TRACKING)) { // copy: callbacks may stop
            if (TRACKING.contains(tracker)) {
                tracker.onCurrentAccessTokenChanged(oldToken, newToken);
            }
        }
    }
}
