package com.valvovex;

import android.app.Application;

import com.facebook.FacebookSdk;
import com.valvovex.analytics.Analytics;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;

public class LauncherApplication extends Application {

    private static LauncherApplication instance;

    public static LauncherApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder().build());
        FacebookSdk.sdkInitialize(getApplicationContext());
        Analytics.init();
    }
}
