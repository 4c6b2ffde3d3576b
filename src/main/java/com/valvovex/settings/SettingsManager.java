/*
 * Keeps the launcher's user settings in one PreferenceSettings object that is read from the
 * default SharedPreferences when the shared instance is first built. The fields change in memory
 * only through the setters or copyFrom. saveToPreferences then commits every key, posts the object
 * on RxBus and broadcasts it in an intent. The public copy constructor makes detached snapshots,
 * and isSameAs compares a snapshot with the live instance, which is how
 * SettingsBaseActivity.onStop decides whether to save. Two getters also check AdvancedFeatures
 * unlock state before they report their flag.
 */
package com.valvovex.settings;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.valvovex.LauncherApplication;
import com.valvovex.model.RxBus;
import com.valvovex.pay.AdvancedFeatures;

public class SettingsManager {

    /**
     * This field is volatile so that the double-checked locking in getInstance(Context) never
     * hands another thread a half-built manager.
     */
    private static volatile SettingsManager instance;

    /**
     * This one object is shared by the shared instance, the RxBus post and the broadcast extra, so
     * edits through any of these references reach the others.
     */
    private PreferenceSettings settings;

    /**
     * Snapshot copy: the settings are cloned, so later edits to the source leave it alone.
     */
    public SettingsManager(SettingsManager copyFrom) {
        settings = copyFrom.settings.clone();
    }

    /**
     * The constructor loads from storage at once, so the shared instance is fully populated before
     * getInstance first returns it.
     */
    private SettingsManager(Context context) {
        settings = new PreferenceSettings();
        loadFromPreferences(context);
    }

    public static SettingsManager getInstance() {
        // This overload uses the application object as the context. Any context only matters on
        // the call that creates the instance.
        return getInstance(LauncherApplication.getInstance());
    }

    /**
     * The context is read only when no instance exists yet. Later calls return the existing
     * manager whatever context they pass.
     */
    public static SettingsManager getInstance(Context context) {
        if (instance == null) {
            synchronized (SettingsManager.class) {
                if (instance == null) {
                    instance = new SettingsManager(context);
                }
            }
        }
        return instance;
    }

    /**
     * Returns the live object rather than a copy, so a caller's field writes change the shared
     * settings directly.
     */
    public PreferenceSettings getSettings() {
        return settings;
    }

    /**
     * Assigns the source's values onto the live object. The SOS array is assigned by reference, so
     * later writes into its elements are seen through both objects.
     */
    public void copyFrom(PreferenceSettings source) {
        settings.tempUnit = source.tempUnit;
        settings.use24HourFormat = source.use24HourFormat;
        settings.useDialSound = source.useDialSound;
        settings.speakIncomingNumber = source.speakIncomingNumber;
        settings.speakTextEnabled = source.speakTextEnabled;
        settings.launcherLockEnabled = source.launcherLockEnabled;
        settings.sosContactLookupUris = source.sosContactLookupUris;
        settings.hideAppName = source.hideAppName;
        settings.showCallUi = source.showCallUi;
        settings.lockScreenBackground = source.lockScreenBackground;
        settings.lockScreenTextColor = source.lockScreenTextColor;
        settings.showHomeNews = source.showHomeNews;
    }

    /**
     * Values already in memory are overwritten by the stored ones. The SOS list is the exception:
     * it is replaced only when something is stored for it.
     */
    public void loadFromPreferences(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Defaults for missing keys: Celsius, the nine-cell grid, white lock-screen text, an empty
        // lock-screen background, and home news shown.
        settings.tempUnit = preferences.getString("temp_degrees", "°C");
        settings.use24HourFormat = preferences.getBoolean("use_24_hour_format", false);
        settings.useDialSound = preferences.getBoolean("call_sound", false);
        settings.speakIncomingNumber = preferences.getBoolean("speak_incoming_call", false);
        settings.speakTextEnabled = preferences.getBoolean("enable_speak_text", false);
        settings.launcherLockEnabled = preferences.getBoolean("launcher_locker_enabled", false);
        settings.launcherGridType = preferences.getInt("launcher_grid_type", PreferenceSettings.GRID_TYPE_9);
        settings.hideAppName = preferences.getBoolean("hide_appName", false);
        settings.showCallUi = preferences.getBoolean("show_call_ui", false);
        settings.lockScreenBackground = preferences.getString("lock_screen_bg", "");
        settings.lockScreenTextColor = preferences.getInt("lock_screen_text_color", 0xFFFFFFFF);
        settings.showHomeNews = preferences.getBoolean("show_home_news", true);

        // A missing or empty string leaves the array as it was, for example null on first load. A
        // value such as "a,b" becomes the array {"a", "b"}.
        String uris = preferences.getString("sos_lookup_key", null);
        if (!TextUtils.isEmpty(uris)) {
            settings.sosContactLookupUris = uris.split(",");
        }
    }

    @SuppressLint("CommitPrefEdits")
    public void saveToPreferences() {
        // Joins the SOS entries with commas, for example {"a", "b"} becomes "a,b". A null array is
        // stored as "", which loadFromPreferences treats as no entries.
        StringBuilder builder = new StringBuilder();
        if (settings.sosContactLookupUris != null) {

            int length = settings.sosContactLookupUris.length;
            for (int i = 0; i < length; i++) {
                builder.append(settings.sosContactLookupUris[i]);
                if (i != length - 1) {
                    builder.append(",");
                }
            }
        }
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences
                (LauncherApplication.getInstance());
        // commit writes synchronously on the calling thread, so the values are on disk before the
        // RxBus post and the broadcast below reach their listeners.
        preferences.edit()
                .putBoolean("use_24_hour_format", settings.use24HourFormat)
                .putString("temp_degrees", settings.tempUnit)
                .putBoolean("call_sound", settings.useDialSound)
                .putBoolean("speak_incoming_call", settings.speakIncomingNumber)
                .putBoolean("enable_speak_text", settings.speakTextEnabled)
                .putBoolean("launcher_locker_enabled", settings.launcherLockEnabled)
                .putString("sos_lookup_key", builder.toString())
                .putInt("launcher_grid_type", settings.launcherGridType)
                .putBoolean("hide_appName", settings.hideAppName)
                .putBoolean("show_call_ui", settings.showCallUi)
                .putString("lock_screen_bg", settings.lockScreenBackground)
                .putInt("lock_screen_text_color", settings.lockScreenTextColor)
                .putBoolean("show_home_news", settings.showHomeNews)
                .commit();
        // The live object is posted rather than a snapshot, so listeners that keep it will also
        // see edits made after this save.
        RxBus.getInstance().post(settings);
        Intent intent = new Intent("com.valvovex.newlargelauncher.preference.ACTION_PREFERENCE_CHANGED");
        intent.putExtra("com.valvovex.newlargelauncher.preference.EXTRA_NEW_SETTINGS", settings);
        LauncherApplication.getInstance().sendBroadcast(intent);
    }

    public String getTempUnit() {
        return settings.tempUnit;
    }

    public void setTempUnit(String tempUnit) {
        settings.tempUnit = tempUnit;
    }

    public boolean isUse24HourFormat() {
        return settings.use24HourFormat;
    }

    public void setUse24HourFormat(boolean use24HourFormat) {
        settings.use24HourFormat = use24HourFormat;
    }

    public boolean isUseDialSound() {
        return settings.useDialSound;
    }

    public void setUseDialSound(boolean useDialSound) {
        settings.useDialSound = useDialSound;
    }

    public boolean isSpeakIncomingNumber() {
        return settings.speakIncomingNumber;
    }

    public void setSpeakIncomingNumber(boolean enable) {
        settings.speakIncomingNumber = enable;
    }

    /**
     * Returns true only when "enable_tts" is unlocked and the flag is set. The result is also
     * written back, so if the flag is true but the feature is locked, this returns false and
     * clears the flag, and the next save stores false.
     */
    public boolean isSpeakTextEnabled() {
        return settings.speakTextEnabled = AdvancedFeatures.getInstance().isFeatureUnlocked
                ("enable_tts") && settings.speakTextEnabled;
    }

    public void setSpeakTextEnabled(boolean speakTextEnabled) {
        settings.speakTextEnabled = speakTextEnabled;
    }

    /**
     * This follows the same rule as isSpeakTextEnabled, but for "launcher_lock". Reading it while
     * the feature is locked clears the in-memory flag.
     */
    public boolean isLauncherLockEnabled() {
        return settings.launcherLockEnabled = AdvancedFeatures.getInstance().isFeatureUnlocked
                ("launcher_lock") && settings.launcherLockEnabled;
    }

    public void setLauncherLockEnabled(boolean launcherLockEnabled) {
        settings.launcherLockEnabled = launcherLockEnabled;
    }

    public int getLauncherGridType() {
        return settings.launcherGridType;
    }

    public void setLauncherGridType(int launcherGridType) {
        settings.launcherGridType = launcherGridType;
    }

    public boolean isHideAppName() {
        return settings.hideAppName;
    }

    public void setHideAppName(boolean hideAppName) {
        settings.hideAppName = hideAppName;
    }

    public boolean isShowCallUi() {
        return settings.showCallUi;
    }

    public void setShowCallUi(boolean showCallUi) {
        settings.showCallUi = showCallUi;
    }

    public String[] getSosContactLookupUris() {
        return settings.sosContactLookupUris;
    }

    public void setSosContactLookupUris(String[] lookupUris) {
        settings.sosContactLookupUris = lookupUris;
    }

    public boolean isShowHomeNews() {
        return settings.showHomeNews;
    }

    public void setShowHomeNews(boolean showHomeNews) {
        settings.showHomeNews = showHomeNews;
    }

    /**
     * A null argument gives false. Otherwise the result rests on PreferenceSettings.equals over
     * the two held objects.
     */
    public boolean isSameAs(SettingsManager other) {
        return other != null && settings.equals(other.settings);
    }
}
