/*
 * Sends screen views and named events to Google Analytics, and mirrors each event to the Facebook
 * app-events logger. The tracker and the Facebook logger are created together, once, by the
 * synchronized getTracker, which init and logEvent call. sendScreen reads the tracker field
 * directly, so it relies on init or logEvent having run first. trackStart and trackStop are empty
 * hooks.
 */
package com.valvovex.analytics;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.valvovex.LauncherApplication;
import com.valvovex.largelauncher.R;

import java.util.HashMap;
import java.util.Set;

/**
 * Analytics utilities.
 */
public class Analytics {

    /**
     * Set only inside getTracker, in the same step as tracker, so it is non-null whenever tracker
     * is.
     */
    private static AppEventsLogger facebookLogger;
    private static Tracker tracker;

    public static void init() {
        getTracker();
    }

    public static void trackStart(Activity act) {
    }

    public static void trackStop(Activity act) {
    }

    public static void sendScreen(String screenName) {
        tracker.setScreenName(screenName);
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    /**
     * Lazily builds the tracker from the ga_app_tracker XML config on first call; synchronized so
     * two threads cannot both see null and build two trackers.
     */
    private static synchronized Tracker getTracker() {
        if (tracker == null) {
            LauncherApplication application = LauncherApplication.getInstance();
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(application);
            // With dry run off, hits are really dispatched rather than only logged locally.
            analytics.setDryRun(false);
            tracker = analytics.newTracker(R.xml.ga_app_tracker);
            facebookLogger = AppEventsLogger.newLogger(application);
        }
        return tracker;
    }

    /**
     * Logs an event to Google Analytics and to Facebook.
     */
    public static void logEvent(Context ctx, String name, HashMap<String, String> map) {
        Tracker tracker = getTracker();
        tracker.send(new HitBuilders.EventBuilder().setAction(name).setCategory("Action").build());

        // Stays null when no map is given, so Facebook gets the event with no parameters.
        Bundle params = null;
        if (map != null) {
            params = new Bundle();
            Set<String> keys = map.keySet();
            for (String key : keys) {
                String value = map.get(key);
                params.putString(key, value);
            }
        }
        // Safe to use here because the getTracker call above has already created the logger.
        facebookLogger.logEvent(name, params);
    }

    public static void logEvent(Context ctx, String name) {
        logEvent(ctx, name, null);
    }
}
