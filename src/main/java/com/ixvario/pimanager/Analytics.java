/*
 * Sends analytics hits through one tracker that every call shares, created lazily with the
 * tracking id from string resources. Each public method fetches that tracker and sends either an
 * event or a screen view.
 */
package com.ixvario.pimanager;

import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

/**
 * Hands the app's events and screen views to the Google Analytics tracker.
 */
public class Analytics {

    private static Tracker tracker;

    /**
     * Synchronized so that first calls racing from two threads still create only one tracker.
     */
    private static synchronized Tracker getTracker(Context context) {
        if (tracker == null) {
            tracker = GoogleAnalytics.getInstance(context.getApplicationContext())
                    .newTracker(context.getString(R.string.ga_tracking_id));
        }
        return tracker;
    }

    public static void sendEvent(Context context, String category, String action) {
        getTracker(context).send(new HitBuilders.EventBuilder()
                .setCategory(category)
                .setAction(action)
                .build());
    }

    public static void sendScreenView(Context context, String screenName) {
        Tracker screenTracker = getTracker(context);
        // The screen name is set on the shared tracker, so it also stays on later hits, events
        // included, until another screen view replaces it.
        screenTracker.setScreenName(screenName);
        screenTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }
}
