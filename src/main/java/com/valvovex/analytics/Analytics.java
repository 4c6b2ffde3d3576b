package com.valvovex.analytics;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.analytics.c;
import com.google.android.gms.analytics.d;
import com.google.android.gms.analytics.g;
import com.valvovex.LauncherApplication;
import com.valvovex.largelauncher.R;

import java.util.HashMap;
import java.util.Set;

/**
 * Analytics utilities.
 */
public class Analytics {

    private static AppEventsLogger facebookLogger;
    private static g tracker;

    public static void init() {
        getTracker();
    }

    public static void trackStart(Activity act) {
    }

    public static void trackStop(Activity act) {
    }

    public static void sendScreen(String screenName) {
        tracker.a(screenName);
        tracker.a(new d.d_2().a());
    }

    private static synchronized g getTracker() {
        if (tracker == null) {
            LauncherApplication application = LauncherApplication.getInstance();
            c analytics = c.a(application);
            analytics.a(false);
            tracker = analytics.a(R.xml.ga_app_tracker);
            facebookLogger = AppEventsLogger.a(application);
        }
        return tracker;
    }

    /**
     * Logs an event to Google Analytics and to Facebook.
     */
    public static void logEvent(Context ctx, String name, HashMap<String, String> map) {
        g tracker = getTracker();
        tracker.a(new d.a_2().b(name).a("Action").a());

        Bundle params = null;
        if (map != null) {
            params = new Bundle();
            Set<String> keys = map.keySet();
            for (String key : keys) {
                String value = map.get(key);
                params.putString(key, value);
            }
        }
        facebookLogger.a(name, params);
    }

    public static void logEvent(Context ctx, String name) {
        logEvent(ctx, name, null);
    }
}
