/* Stand-in for the OneSignal push SDK: one received notification. */
package com.onesignal;

import org.json.JSONObject;

/**
 * Holds only additional data and launch URL, unlike OneSignal's class, which also carries title,
 * body and ID.
 */
public class OSNotification {
    private final JSONObject additionalData;
    private final String launchURL;

    public OSNotification(JSONObject additionalData, String launchURL) {
        this.additionalData = additionalData;
        this.launchURL = launchURL;
    }

    public JSONObject getAdditionalData() {
        return additionalData;
    }

    public String getLaunchURL() {
        return launchURL;
    }
}
