// Stand-in for Google Analytics' com.google.android.gms.analytics.Tracker: keeps the screen name
// it is given; nothing is sent anywhere.
package com.google.android.gms.analytics;

public final class Tracker {

    private String screenName;

    Tracker(String trackingId) {
    }

    public synchronized void setScreenName(String screenName) {
        this.screenName = screenName;
    }
}
