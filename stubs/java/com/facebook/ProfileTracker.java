// Stand-in for the Facebook SDK: its sign-in service can't be had here.
package com.facebook;

import java.util.ArrayList;
import java.util.List;

public abstract class ProfileTracker {
    private static final List<ProfileTracker> TRACKING = new ArrayList<>();

    public ProfileTracker() {
        TRACKING.add(this);
    }

    protected abstract void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile);

    public void stopTracking() {
        TRACKING.remove(this);
    }

    static void notifyAll(Profile oldProfile, Profile newProfile) {
        for (ProfileTracker tracker : new ArrayList<>(TRACKING)) { // copy: callbacks may stop
            if (TRACKING.contains(tracker)) {
                tracker.onCurrentProfileChanged(oldProfile, newProfile);
            }
        }
    }
}
