package com.ralmezo.app.helpers;

import android.location.Location;

/**
 * Decides whether a new location fix should replace the current one.
 */
public class LocationHelper {

    private static final long TWO_MINUTES = 1000 * 60 * 2;

    /**
     * A fix more than two minutes newer wins, one more than two minutes older loses. Between
     * those, a more accurate fix wins, and so does a newer one that is not less accurate, or not
     * more than 200 m less accurate and from the same provider.
     */
    public static boolean isBetterLocation(Location location, Location currentBestLocation) {
        if (location == null) {
            return false;
        }
        if (currentBestLocation == null) {
            return true;
        }

        long timeDelta = location.getTime() - currentBestLocation.getTime();
        if (timeDelta > TWO_MINUTES) {
            return true;
        } else if (timeDelta < -TWO_MINUTES) {
            return false;
        }
        boolean isNewer = timeDelta > 0;

        int accuracyDelta = (int) (location.getAccuracy() - currentBestLocation.getAccuracy());
        boolean sameProvider = location.getProvider() == null
                ? currentBestLocation.getProvider() == null
                : location.getProvider().equals(currentBestLocation.getProvider());

        if (accuracyDelta < 0) {
            return true;
        } else if (isNewer && accuracyDelta <= 0) {
            return true;
        }
        return isNewer && accuracyDelta <= 200 && sameProvider;
    }
}
