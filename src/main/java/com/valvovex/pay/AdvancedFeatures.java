package com.valvovex.pay;

import android.content.Context;
import android.content.SharedPreferences;

import com.valvovex.LauncherApplication;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Process-wide store of the paid features (skus) that are unlocked, kept in the application's
 * SharedPreferences so that unlocks survive a restart. Nothing is unlocked until a purchase, an
 * exchange or a restored backup unlocks it.
 */
public class AdvancedFeatures {

    private static final String PREFERENCES_NAME = "advanced_features";
    private static final String KEY_UNLOCKED = "unlocked_features";

    private static AdvancedFeatures instance;

    private final SharedPreferences preferences;
    private final Set<String> unlockedFeatures;

    /**
     * The shared instance reads the stored skus once here.
     */
    private AdvancedFeatures(Context context) {
        preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        unlockedFeatures = new HashSet<>(preferences.getStringSet(KEY_UNLOCKED,
                Collections.<String>emptySet()));
    }

    public static AdvancedFeatures getInstance() {
        if (instance == null) {
            synchronized (AdvancedFeatures.class) {
                if (instance == null) {
                    instance = new AdvancedFeatures(LauncherApplication.getInstance());
                }
            }
        }
        return instance;
    }

    /**
     * The Play public key that verifies purchases. No key ships with this build, so there is none
     * to give.
     */
    public static String getIabKey() {
        return null;
    }

    public synchronized boolean isFeatureUnlocked(String key) {
        return unlockedFeatures.contains(key);
    }

    public void unlockFeature(String key) {
        unlockFeatures(Collections.singleton(key));
    }

    /**
     * Adds the skus to those already unlocked (none is ever locked again) and stores the whole
     * set. commit writes synchronously, so a restart right after keeps the unlock.
     */
    public synchronized void unlockFeatures(Set<String> keys) {
        unlockedFeatures.addAll(keys);
        preferences.edit()
                .putStringSet(KEY_UNLOCKED, new HashSet<>(unlockedFeatures))
                .commit();
    }

    /**
     * A copy, in no particular order.
     */
    public synchronized ArrayList<String> getAllUnlockedFeatures() {
        return new ArrayList<>(unlockedFeatures);
    }
}
