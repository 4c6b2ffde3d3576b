/*
 * Checks SettingsManager's round trip through the default shared preferences, paid switches that
 * depend on AdvancedFeatures unlocks, and the RxBus event sent on a save. restart nulls both
 * singletons' instance fields so that getInstance reloads from stored preferences; this is how
 * each test checks what was persisted. setUp restarts before every test. stored reads a raw string
 * preference so the stored form can be checked directly, apart from SettingsManager's parsing.
 */
package com.valvovex.settings;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.valvovex.model.RxBus;
import com.valvovex.pay.AdvancedFeatures;

@RunWith(RobolectricTestRunner.class)
public class SettingsManagerTest {

    /** Drops the shared instances, as a process restart would; the stored preferences stay. */
    private static void restart() throws Exception {
        // AdvancedFeatures is cleared too, because whether the paid switches read back as on
        // depends on its unlocks.
        for (Class<?> c : new Class<?>[]{SettingsManager.class, AdvancedFeatures.class}) {
            Field field = c.getDeclaredField("instance");
            field.setAccessible(true);
            field.set(null, null);
        }
    }

    private static String stored(String key) {
        // The null default tells a missing key apart from a stored empty string.
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .getString(key, null);
    }

    @Before
    public void setUp() throws Exception {
        restart();
    }

    @Test
    public void savedSettingsReadBackWithTheSosListJoinedAndSplit() throws Exception {
        SettingsManager settings = SettingsManager.getInstance();
        // With nothing stored, the defaults are °C, home news shown and no SOS list.
        assertEquals("°C", settings.getTempUnit());
        assertTrue(settings.isShowHomeNews());
        assertNull(settings.getSosContactLookupUris());

        settings.setTempUnit("°F");
        settings.setUse24HourFormat(true);
        settings.setLauncherGridType(PreferenceSettings.GRID_TYPE_6);
        settings.setShowHomeNews(false);
        settings.setSosContactLookupUris(new String[]{"uri/a", "uri/b", "uri/c"});
        settings.saveToPreferences();
        // The array is stored as one string joined by commas with no spaces, under sos_lookup_key.
        assertEquals("uri/a,uri/b,uri/c", stored("sos_lookup_key"));

        restart();
        SettingsManager fresh = SettingsManager.getInstance();
        // isSameAs compares the reloaded settings with the ones that were saved, and the asserts
        // below then spot-check single fields.
        assertTrue(fresh.isSameAs(settings));
        assertEquals("°F", fresh.getTempUnit());
        assertEquals(PreferenceSettings.GRID_TYPE_6, fresh.getLauncherGridType());
        assertArrayEquals(new String[]{"uri/a", "uri/b", "uri/c"}, fresh.getSosContactLookupUris());

        // A cleared list is stored empty and a load then leaves the array as it was.
        fresh.setSosContactLookupUris(null);
        fresh.saveToPreferences();
        // A null list is stored as the empty string, not as a removed key.
        assertEquals("", stored("sos_lookup_key"));
        restart();
        assertNull(SettingsManager.getInstance().getSosContactLookupUris());
    }

    @Test
    public void paidSwitchesStayOffUntilTheirFeatureIsUnlocked() throws Exception {
        SettingsManager settings = SettingsManager.getInstance();
        settings.setSpeakTextEnabled(true);
        settings.setLauncherLockEnabled(true);
        // While the feature is locked, a switch set to true reads back as false.
        assertFalse(settings.isSpeakTextEnabled());
        assertFalse(settings.isLauncherLockEnabled());
        // The read wrote false back, so the save stores false.
        settings.saveToPreferences();
        // The in-memory field is false after the save, so the locked read changed the object
        // itself as well as the return value.
        assertFalse(settings.getSettings().speakTextEnabled);
        assertFalse(PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .getBoolean("enable_speak_text", true));

        AdvancedFeatures.getInstance().unlockFeature("enable_tts");
        AdvancedFeatures.getInstance().unlockFeature("launcher_lock");
        settings.setSpeakTextEnabled(true);
        settings.setLauncherLockEnabled(true);
        settings.saveToPreferences();

        restart();
        SettingsManager fresh = SettingsManager.getInstance();
        // Once both features are unlocked, the true values survive the save and the restart.
        assertTrue(fresh.isSpeakTextEnabled());
        assertTrue(fresh.isLauncherLockEnabled());
    }

    @Test
    public void saveTellsSubscribersOfTheSharedBus() {
        SettingsManager settings = SettingsManager.getInstance();
        List<Object> events = new ArrayList<>();
        // The subscription is removed in finally, so a failing save cannot leave a listener on the
        // shared bus for later tests.
        rx.Subscription subscription = RxBus.getInstance().subscribe(events::add);
        try {
            settings.setHideAppName(true);
            settings.saveToPreferences();
        } finally {
            subscription.unsubscribe();
        }
        // One save sends exactly one event. assertSame shows that the event is the manager's own
        // PreferenceSettings object, not a copy.
        assertEquals(1, events.size());
        assertSame(settings.getSettings(), events.get(0));
        assertTrue(((PreferenceSettings) events.get(0)).hideAppName);
    }
}
