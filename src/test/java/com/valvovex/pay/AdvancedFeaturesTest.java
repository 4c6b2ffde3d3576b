/*
 * Checks that AdvancedFeatures starts with nothing unlocked and no IAB key, and that features
 * unlocked one at a time and as a set are still reported after a restart. A restart here nulls the
 * static instance field, so the next getInstance has to build a new object from what was stored.
 * setUp does this before the test so that an instance left by an earlier test cannot answer.
 */
package com.valvovex.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdvancedFeaturesTest {

    /** Drops the shared instance, as a process restart would; the stored preferences stay. */
    static void restart() throws Exception {
        // getDeclaredField throws NoSuchFieldException if the field is renamed, so a rename fails
        // this test in setUp.
        Field field = AdvancedFeatures.class.getDeclaredField("instance");
        field.setAccessible(true);
        field.set(null, null);
    }

    @Before
    public void setUp() throws Exception {
        restart();
    }

    @Test
    public void startsLockedAndUnlocksSurviveARestart() throws Exception {
        AdvancedFeatures features = AdvancedFeatures.getInstance();
        assertTrue(features.getAllUnlockedFeatures().isEmpty());
        assertFalse(features.isFeatureUnlocked("enable_tts"));
        assertNull(AdvancedFeatures.getIabKey());

        features.unlockFeature("enable_tts");
        features.unlockFeatures(new HashSet<>(Arrays.asList("xmas_theme", "ad_free")));
        assertTrue(features.isFeatureUnlocked("enable_tts"));

        restart();
        AdvancedFeatures fresh = AdvancedFeatures.getInstance();
        // A later set adds to the earlier unlock instead of replacing it.
        assertTrue(fresh.isFeatureUnlocked("enable_tts"));
        assertTrue(fresh.isFeatureUnlocked("xmas_theme"));
        assertFalse(fresh.isFeatureUnlocked("launcher_lock"));
        java.util.ArrayList<String> all = fresh.getAllUnlockedFeatures();
        // Sorting means the comparison does not depend on the order of the returned list. Three
        // entries show that the single unlock and both members of the set were each kept once.
        Collections.sort(all);
        assertEquals(Arrays.asList("ad_free", "enable_tts", "xmas_theme"), all);
    }
}
