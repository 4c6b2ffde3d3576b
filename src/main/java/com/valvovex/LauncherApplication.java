package com.valvovex;

import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Process;

import com.android.launcher3.Launcher;

import com.facebook.FacebookSdk;
import com.valvovex.analytics.Analytics;
import com.valvovex.network.AppCookieJar;
import com.valvovex.network.ServiceFactory;
import com.valvovex.server.UserAccount;

import okhttp3.HttpUrl;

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

    /**
     * A token is the app server's session: a cookie kept for the server's base url.
     */
    public boolean hasToken() {
        return !AppCookieJar.getInstance().loadForRequest(HttpUrl.parse(ServiceFactory.getBaseUrl())).isEmpty();
    }

    public boolean hasAccount() {
        return getUserInfo() != null;
    }

    /**
     * The account saved by login or registration (with its password, which the 401 re-login
     * needs), or null.
     */
    public UserAccount.AccountInfo getUserInfo() {
        return UserAccount.loadAccount(this);
    }

    /**
     * Ends the process and has the home screen started again a moment later, so every part reads
     * the saved settings afresh (the grid is read once per process).
     */
    public void restartApp() {
        Intent intent = new Intent(this, Launcher.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent,
                PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        alarmManager.set(AlarmManager.RTC, System.currentTimeMillis() + 200, pendingIntent);
        Process.killProcess(Process.myPid());
    }
}
