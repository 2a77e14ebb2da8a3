package com.ralmezo.app.helpers;

import com.bugfender.sdk.Bugfender;

/**
 * Records what users do with a hospital (calls, e-mails, directions) in the app's remote log.
 */
public class EngagementLog {

    public static void recordEngagement(String event, int hospitalId) {
        Bugfender.d("engagement", event + " hospital_id=" + hospitalId);
    }
}
