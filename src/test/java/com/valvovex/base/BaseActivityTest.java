/*
 * Tests that BaseActivity.showMessage speaks a message only when the speak-text setting is on and
 * its paid feature is unlocked. The TtsManager, SettingsManager and AdvancedFeatures singletons
 * are nulled before and after each test, so every test starts with default settings and locked
 * features. TtsManager is created in setUp so that ShadowTextToSpeech's last instance is its
 * engine.
 */
package com.valvovex.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import com.valvovex.largelauncher.R;
import com.valvovex.pay.AdvancedFeatures;
import com.valvovex.settings.SettingsManager;
import com.valvovex.tts.TtsManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {

    /**
     * An empty subclass that lets Robolectric build and run BaseActivity's behaviour as it is.
     */
    public static class PlainActivity extends BaseActivity {
    }

    private ShadowTextToSpeech engine;

    @Before
    public void setUp() throws Exception {
        resetSingletons();
        // The engine the activity will speak through.
        TtsManager.getInstance();
        engine = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
    }

    @After
    public void tearDown() throws Exception {
        // The unlock below must not leak into later tests through the singletons.
        resetSingletons();
    }

    /**
     * Nulls each class's static "instance" field by reflection; a class without that field makes
     * setUp or tearDown throw NoSuchFieldException.
     */
    private static void resetSingletons() throws Exception {
        for (Class<?> type : new Class<?>[] {TtsManager.class, SettingsManager.class, AdvancedFeatures.class}) {
            Field field = type.getDeclaredField("instance");
            field.setAccessible(true);
            field.set(null, null);
        }
    }

    @Test
    public void messagesAreSpokenOnlyWithTheSpeakTextSetting() {
        // Off (the default): nothing is spoken.
        BaseActivity activity = Robolectric.buildActivity(PlainActivity.class).setup().get();
        activity.showMessage(R.string.app_name);
        assertNull(engine.getLastSpokenText());

        // Speak-text is a paid feature; SettingsManager reads it as off while it is locked.
        AdvancedFeatures.getInstance().unlockFeature("enable_tts");
        SettingsManager.getInstance().setSpeakTextEnabled(true);
        // A new activity is built after the unlock and the setting change, so the second check
        // runs on an activity set up in that state, not on the first one.
        activity = Robolectric.buildActivity(PlainActivity.class).setup().get();
        activity.showMessage(R.string.app_name);
        // "Large Launcher" is the app_name text, the same string that LauncherApplicationTest
        // asserts.
        assertEquals("Large Launcher", engine.getLastSpokenText());
    }
}
