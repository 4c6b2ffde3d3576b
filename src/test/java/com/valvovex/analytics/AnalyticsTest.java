/*
 * Checks that the Robolectric-started application is LauncherApplication's instance and has
 * initialised the Facebook SDK. It then logs one event with a parameter map and one without
 * through Analytics.logEvent. Nothing about the events is asserted, so the test fails only if a
 * call throws.
 */
package com.valvovex.analytics;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.facebook.FacebookSdk;
import com.valvovex.LauncherApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;

/**
 * Analytics on the real Google Analytics and Facebook SDKs, after the real application start.
 */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {

    @Test
    public void logEventGoesThroughBothSdksAfterAppStart() {
        Application app = RuntimeEnvironment.getApplication();
        assertSame(app, LauncherApplication.getInstance());
        assertTrue(FacebookSdk.isInitialized());

        HashMap<String, String> params = new HashMap<>();
        params.put("theme", "dark");
        Analytics.logEvent(app, "apply_theme", params);
        Analytics.logEvent(app, "quick_contact");
    }
}
