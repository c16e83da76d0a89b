// Stand-in for Google Analytics' com.google.android.gms.analytics.Tracker: records the screen
// names it is given (getScreenNames() for tests); nothing is sent anywhere.
package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.List;

public final class Tracker {

    private final String trackingId;
    private final List<String> screenNames = new ArrayList<String>();

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    public synchronized void setScreenName(String screenName) {
        screenNames.add(screenName);
    }

    public String getTrackingId() {
        return trackingId;
    }

    public synchronized List<String> getScreenNames() {
        return new ArrayList<String>(screenNames);
    }
}
