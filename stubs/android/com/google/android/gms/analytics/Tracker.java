/*
 * Stand-in for Google Analytics' Tracker (com.google.android.gms.analytics): the service can't be
 * reached here, so each hit it is sent is logged under the tag "Analytics".
 */
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class Tracker {

    private final String trackingId;
    private String screenName;

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public void send(Map<String, String> hit) {
        Log.i("Analytics", "[" + trackingId + "] screen=" + screenName + " " + hit);
    }
}
