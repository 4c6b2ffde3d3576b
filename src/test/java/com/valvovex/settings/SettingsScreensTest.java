/*
 * Drives the settings screens under Robolectric through their real activities and fragments: the
 * main settings screen and its fragment, and the phone, sound, advanced, theme, theme preview,
 * redesigned icon and time-and-temperature screens, plus the colour picker. setUp nulls the
 * SettingsManager, AdvancedFeatures and WeatherManager instances so that they reload stored state.
 * Tests that need the server call StandIn.start, and tearDown calls StandIn.stop after every test.
 * Taps go through click, which runs the main looper after each tap, and dialogs are found with
 * ShadowDialog.getLatestDialog. Saved values are checked by clearing SettingsManager and reading
 * it again, or by reading the default preferences.
 */
package com.valvovex.settings;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.launcher3.Launcher;
import com.moez.qksms.ui.SmsMainActivity;
import com.valvovex.LauncherApplication;
import com.valvovex.database.AppDatabase;
import com.valvovex.database.entity.AppCustomizedInfo;
import com.valvovex.largelauncher.R;
import com.valvovex.news.StandIn;
import com.valvovex.pay.AdvancedFeatures;
import com.valvovex.pay.BuyItemDialog;
import com.valvovex.server.UserAccount;
import com.valvovex.settings.backup.BackupFragment;
import com.valvovex.theme.ThemeManager;
import com.valvovex.view.CommonDialog;
import com.valvovex.view.MyToggleButton;
import com.valvovex.weather.WeatherInfo;
import com.valvovex.weather.WeatherManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

/**
 * The settings screens through their real activities and fragments: the paid toggles, the
 * buttons, the grid change, the theme preview and the saved settings.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private LauncherApplication app;

    @Before
    public void setUp() throws Exception {
        // app is used for system services, preferences, the package manager and the broadcast
        // checks.
        app = LauncherApplication.getInstance();
        // A fresh process: the shared instances read the stored preferences again.
        clearInstance(SettingsManager.class);
        clearInstance(AdvancedFeatures.class);
        clearInstance(WeatherManager.class);
    }

    @After
    public void tearDown() {
        // Also clears the valvovex.server property, so no test inherits the previous test's server
        // URL.
        StandIn.stop();
    }

    @Test
    public void settingsScreenKeepsPaidTogglesLockedAndOpensEachScreen() throws Exception {
        // setup() takes the activity through create, start and resume, and idle then runs the work
        // it posted, so the fragment is in place before it is looked up.
        Activity host = Robolectric.buildActivity(SettingsBaseActivity.class).setup().get();
        idle();
        SettingsFragment fragment = (SettingsFragment) ((SettingsBaseActivity) host).getSupportFragmentManager()
                .findFragmentById(R.id.fragment_frame);
        assertNotNull(fragment);
        ShadowActivity shadow = shadowOf(host);
        // The TTS engine check, answered by the engine: voice data present.
        Intent check = shadow.getNextStartedActivityForResult().intent;
        assertEquals(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA, check.getAction());
        shadow.receiveResult(check, TextToSpeech.Engine.CHECK_VOICE_DATA_PASS, null);

        // Locked: the switches go back off and the buy dialog offers the feature.
        MyToggleButton lock = (MyToggleButton) host.findViewById(R.id.launcher_lock);
        // Tapping while locked must show the buy dialog and leave the setting off. The same
        // applies to speech below.
        click(lock);
        idle();
        assertBuyDialogShownAndClose();
        assertFalse(SettingsManager.getInstance().isLauncherLockEnabled());
        MyToggleButton speak = (MyToggleButton) host.findViewById(R.id.speak_text);
        click(speak);
        idle();
        assertBuyDialogShownAndClose();
        assertFalse(SettingsManager.getInstance().isSpeakTextEnabled());

        // Bought: the lock holds and greys out the other entries; off again frees them.
        AdvancedFeatures.getInstance().unlockFeature("launcher_lock");
        // After the unlock the same tap holds. While the lock is on the theme entry is disabled,
        // and a second tap enables it again.
        click(lock);
        assertTrue(SettingsManager.getInstance().isLauncherLockEnabled());
        assertFalse(host.findViewById(R.id.theme).isEnabled());
        click(lock);
        assertTrue(host.findViewById(R.id.theme).isEnabled());

        // Each entry reaches its screen.
        assertOpens(host, R.id.advanced_setting, AdvancedSettingActivity.class);
        assertOpens(host, R.id.phone, PhoneSettingsActivity.class);
        // The message entry opens the SMS screen with an int extra "type" of 2. The default of 0
        // in getIntExtra means that a missing extra fails this check.
        assertEquals(2, assertOpens(host, R.id.message, SmsMainActivity.class).getIntExtra("type", 0));
        assertOpens(host, R.id.theme, ThemeActivity.class);
        assertOpens(host, R.id.settings_time, TimeAndTempSettingsActivity.class);
        assertOpens(host, R.id.feedback, FeedbackActivity.class);
        assertOpens(host, R.id.about, AboutActivity.class);
        assertOpens(host, R.id.remove_ad, IabShopActivity.class);
        click(host.findViewById(R.id.android_settings));
        assertEquals(Settings.ACTION_SETTINGS, shadow.getNextStartedActivity().getAction());
        click(host.findViewById(R.id.settings_rate));
        // The rating link is built from the app's own package name.
        assertEquals("market://details?id=" + host.getPackageName(), shadow.getNextStartedActivity().getDataString());
        click(host.findViewById(R.id.settings_backup));
        idle();
        // Backup swaps the fragment in fragment_frame instead of starting an activity. The idle
        // above lets that transaction commit before the lookup.
        assertTrue(((SettingsBaseActivity) host).getSupportFragmentManager().findFragmentById(R.id.fragment_frame) instanceof BackupFragment);
    }

    @Test
    public void phoneSoundAndAdvancedSettingsAreSavedWhenTheScreenStops() throws Exception {
        ActivityController<PhoneSettingsActivity> phone = Robolectric.buildActivity(PhoneSettingsActivity.class).setup();
        click(phone.get().findViewById(R.id.show_call_ui));
        click(phone.get().findViewById(R.id.sound));
        // The sound entry's intent is kept and used to build the sound screen, so that screen
        // starts exactly as it was launched.
        Intent soundIntent = shadowOf(phone.get()).getNextStartedActivity();
        assertEquals(SoundSettingsActivity.class.getName(), soundIntent.getComponent().getClassName());
        // Stopping the phone screen is what saves show_call_ui, which is read back at the end.
        phone.pause().stop();

        ActivityController<SoundSettingsActivity> sound = Robolectric.buildActivity(SoundSettingsActivity.class, soundIntent).setup();
        idle();
        SoundSettingsActivity s = sound.get();
        // The sound screen starts its own engine check, and it is answered with PASS so the speech
        // tap reaches the buy dialog.
        Intent check = shadowOf(s).getNextStartedActivityForResult().intent;
        shadowOf(s).receiveResult(check, TextToSpeech.Engine.CHECK_VOICE_DATA_PASS, null);
        click(s.findViewById(R.id.enable_dial_sound));
        click(s.findViewById(R.id.speak_incoming_number));
        // speech is paid: it stays off
        click(s.findViewById(R.id.speak_text));
        idle();
        assertBuyDialogShownAndClose();
        // The toggled values are captured instead of assumed, because their starting state is not
        // fixed here. The reload at the end must match them.
        boolean dialSound = s.getSettings().isUseDialSound();
        boolean speakNumber = s.getSettings().isSpeakIncomingNumber();
        sound.pause().stop();

        ActivityController<AdvancedSettingActivity> advanced = Robolectric.buildActivity(AdvancedSettingActivity.class).setup();
        click(advanced.get().findViewById(R.id.show_home_news));
        click(advanced.get().findViewById(R.id.lock_screen_text_color));
        idle();
        // the colour picker: the fourth swatch (red) of the first row
        Dialog picker = ShadowDialog.getLatestDialog();
        assertTrue(picker.isShowing());
        // The first child of the view with this id is taken as the first row of swatches, and
        // getChildAt(3) below is its fourth swatch.
        android.view.ViewGroup row = (android.view.ViewGroup) ((android.view.ViewGroup) picker.findViewById(0x7f090073)).getChildAt(0);
        click(row.getChildAt(3));
        idle();
        // Picking a swatch closes the picker.
        assertFalse(picker.isShowing());
        advanced.pause().stop();

        // Read back as after a restart.
        clearInstance(SettingsManager.class);
        SettingsManager read = SettingsManager.getInstance();
        assertTrue(read.isShowCallUi());
        assertEquals(dialSound, read.isUseDialSound());
        assertEquals(speakNumber, read.isSpeakIncomingNumber());
        assertFalse(read.isSpeakTextEnabled());
        assertFalse(read.isShowHomeNews());
        // The stored colour is the swatch that was tapped, saved when the advanced screen stopped.
        assertEquals(0xFFF44336, read.getSettings().lockScreenTextColor);
    }

    @Test
    public void speakTextSwitchWorksWhileTheEngineCheckIsOpenAndAfterItFails() throws Exception {
        AdvancedFeatures.getInstance().unlockFeature("enable_tts");
        // The same sequence runs on both screens. Speech is set on before each build so the toggle
        // starts on while the check is still unanswered.
        for (Class<? extends SettingsBaseActivity> screen : Arrays.asList(SettingsBaseActivity.class, SoundSettingsActivity.class)) {
            SettingsManager.getInstance().setSpeakTextEnabled(true);
            SettingsBaseActivity s = Robolectric.buildActivity(screen).setup().get();
            idle();
            MyToggleButton speak = (MyToggleButton) s.findViewById(R.id.speak_text);
            // The engine check has not answered: off is saved, on is refused with a notice.
            click(speak);
            // Turning speech off needs no engine answer.
            assertFalse(s.getSettings().isSpeakTextEnabled());
            click(speak);
            Dialog notice = ShadowDialog.getLatestDialog();
            // Turning it on before the check answers is refused, and the notice shows the
            // tts_unavailable text.
            assertEquals(s.getString(R.string.tts_unavailable),
                    ((TextView) notice.findViewById(R.id.message)).getText().toString());
            notice.dismiss();
            // The check fails while speech is on: speech is switched off.
            s.getSettings().setSpeakTextEnabled(true);
            speak.setToggle(true);
            // The check started at creation is answered only now, by taking it from the
            // started-for-result queue.
            Intent check = shadowOf(s).getNextStartedActivityForResult().intent;
            shadowOf(s).receiveResult(check, TextToSpeech.Engine.CHECK_VOICE_DATA_FAIL, null);
            assertFalse(s.getSettings().isSpeakTextEnabled());
        }
    }

    @Test
    public void gridChangeAsksFirstAndRestartsOnlyWhenConfirmed() throws Exception {
        ThemeActivity theme = Robolectric.buildActivity(ThemeActivity.class).setup().get();
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager shadowAlarms = shadowOf(alarms);

        // Cancelled: nothing changes.
        click(theme.findViewById(R.id.launcher_grid_type_6));
        idle();
        CommonDialog dialog = (CommonDialog) ShadowDialog.getLatestDialog();
        click(dialog.findViewById(R.id.cancel_button));
        assertFalse(dialog.isShowing());
        // After a cancel the grid type is still 0 and no alarm is scheduled.
        assertEquals(0, SettingsManager.getInstance().getLauncherGridType());
        assertNull(shadowAlarms.getNextScheduledAlarm());

        // Confirmed: saved at once, and the home screen is scheduled to come back.
        click(theme.findViewById(R.id.launcher_grid_type_6));
        idle();
        dialog = (CommonDialog) ShadowDialog.getLatestDialog();
        click(dialog.findViewById(R.id.confirm_button));
        // The value is stored as an int under launcher_grid_type as soon as the change is
        // confirmed, without waiting for the screen to stop.
        assertEquals("1", String.valueOf(PreferenceManager.getDefaultSharedPreferences(app).getInt("launcher_grid_type", 0)));
        ShadowAlarmManager.ScheduledAlarm alarm = shadowAlarms.getNextScheduledAlarm();
        assertNotNull(alarm);
        // The alarm's PendingIntent wraps an intent for Launcher, which is how the home screen
        // comes back.
        Intent restart = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(Launcher.class.getName(), restart.getComponent().getClassName());

        // Hiding app names saves and brings the home screen back in a fresh task.
        click(theme.findViewById(R.id.show_app_name));
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("hide_appName", false));
        Intent home = shadowOf(theme).getNextStartedActivity();
        assertEquals(Launcher.class.getName(), home.getComponent().getClassName());
        // The new task flag together with the finishing activity means the home screen starts
        // fresh instead of on top of the settings.
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertTrue(theme.isFinishing());
    }

    @Test
    public void themeIsAppliedOnlyWhenUnlockedAndLoggedIn() throws Exception {
        // The server is needed here for the account registration further down.
        StandIn.start(tmp);
        Intent intent = new Intent(app, ThemePreviewActivity.class)
                .putExtra("title", "Dark blue")
                .putExtra("previewResId", R.drawable.dark_blue_wallpaper_preview)
                .putExtra("themeResName", "DarkBlueTheme")
                .putExtra("sku", "dark_blue_theme");
        // The theme in use before the test. Each step that must not apply a theme compares against
        // it.
        String before = ThemeManager.getInstance().loadTheme().themeResName;

        // Locked: the buy dialog, no theme.
        ThemePreviewActivity preview = Robolectric.buildActivity(ThemePreviewActivity.class, intent).setup().get();
        idle();
        click(preview.findViewById(R.id.apply));
        idle();
        assertBuyDialogShownAndClose();
        assertEquals(before, ThemeManager.getInstance().loadTheme().themeResName);

        // Unlocked but logged out: the login dialog; its OK opens login.
        AdvancedFeatures.getInstance().unlockFeature("dark_blue_theme");
        click(preview.findViewById(R.id.apply));
        idle();
        CommonDialog login = (CommonDialog) ShadowDialog.getLatestDialog();
        assertTrue(login.isShowing());
        click(login.findViewById(R.id.confirm_button));
        // Confirming the login dialog opens the login screen, matched by its class name, and the
        // theme is still unchanged.
        assertEquals("com.valvovex.user.LoginActivity", shadowOf(preview).getNextStartedActivity().getComponent().getClassName());
        assertEquals(before, ThemeManager.getInstance().loadTheme().themeResName);

        // Logged in: applied, the widget is told, and the home screen comes back.
        UserAccount.AccountInfo ai = new UserAccount.AccountInfo();
        ai.account = "oma_greta";
        ai.password = "tulips1948";
        ai.email = "oma_greta@example.org";
        // The account is registered on the server and saved with true. hasToken holding afterwards
        // is the state in which apply succeeds.
        assertTrue(UserAccount.registerAccount(ai).toBlocking().first().isSuccess);
        UserAccount.saveAccount(app, ai, true);
        assertTrue(app.hasToken());
        click(preview.findViewById(R.id.apply));
        idle();
        assertEquals("DarkBlueTheme", ThemeManager.getInstance().loadTheme().themeResName);
        // The theme change is announced with the ACTION_THEME_CHANGED broadcast.
        assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(
                i -> "com.valvovex.newlargelauncher.ACTION_THEME_CHANGED".equals(i.getAction())));
        assertEquals(Launcher.class.getName(), shadowOf(preview).getNextStartedActivity().getComponent().getClassName());
        assertTrue(preview.isFinishing());
    }

    @Test
    public void redesignedIconsOpenTheShopWhileLockedAndApplyTheServersIconOnceUnlocked() throws Exception {
        StandIn.start(tmp);
        ComponentName dialer = new ComponentName("com.android.dialer", "com.android.dialer.Main");
        // A dialer activity with a MAIN/LAUNCHER filter is added so the package manager lists it
        // as launchable.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(dialer);
        IntentFilter launchable = new IntentFilter(Intent.ACTION_MAIN);
        launchable.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(dialer, launchable);

        RedesignedAppIconActivity locked = Robolectric.buildActivity(RedesignedAppIconActivity.class).setup().get();
        // While locked, the screen sends the user to the shop and finishes at once.
        assertEquals(IabShopActivity.class.getName(), shadowOf(locked).getNextStartedActivity().getComponent().getClassName());
        assertTrue(locked.isFinishing());

        AdvancedFeatures.getInstance().unlockFeature("redesigned_icons");
        RedesignedAppIconActivity screen = Robolectric.buildActivity(RedesignedAppIconActivity.class).setup().get();
        ListView list = screen.findViewById(R.id.icon_list);
        // Of the launchable apps only the dialer has a redesigned icon on the server.
        StandIn.waitFor(() -> list.getCount() > 0);
        assertEquals(1, list.getCount());
        assertEquals(View.GONE, screen.findViewById(R.id.empty).getVisibility());
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        // The tap stores the icon off the main thread, so the test waits until the database row
        // exists.
        StandIn.waitFor(() -> AppDatabase.getInstance().getAppCustomizedInfo(dialer.flattenToString()) != null);
        AppCustomizedInfo row = AppDatabase.getInstance().getAppCustomizedInfo(dialer.flattenToString());
        assertTrue(row.getEnableIcon());
        // The stored icon bytes equal the icon file in the stub server's data.
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/com/valvovex/stubs/server/data/icons/com.android.dialer.png")), row.getIcon());
    }

    @Test
    public void temperatureUnitConvertsTheWeatherAndIsSavedWithTheClock() throws Exception {
        WeatherInfo weather = new WeatherInfo();
        weather.temp = 20f;
        weather.tempUnit = "°C";
        Field cached = WeatherManager.class.getDeclaredField("weather");
        cached.setAccessible(true);
        // A 20 °C reading is planted in WeatherManager's cached field, so the screen converts it
        // without a weather request.
        cached.set(WeatherManager.getInstance(), weather);

        ActivityController<TimeAndTempSettingsActivity> controller = Robolectric.buildActivity(TimeAndTempSettingsActivity.class).setup();
        TimeAndTempSettingsActivity screen = controller.get();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.checkbox_temp_c).getVisibility());
        click(screen.findViewById(R.id.use_temp_unitF));
        // Converted in place on the cached object: 20 × 9/5 + 32 = 68 °F.
        assertEquals(68f, weather.temp, 0.01f);
        assertEquals("°F", weather.tempUnit);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.checkbox_temp_f).getVisibility());
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.checkbox_temp_c).getVisibility());
        // the same unit again converts nothing
        click(screen.findViewById(R.id.use_temp_unitF));
        // Picking °F again leaves 68. A second conversion would have given 68 × 9/5 + 32 = 154.4.
        assertEquals(68f, weather.temp, 0.01f);
        click(screen.findViewById(R.id.format_24_hour));
        boolean use24 = screen.getSettings().isUse24HourFormat();
        // nothing stored before the screen stops
        assertNull(PreferenceManager.getDefaultSharedPreferences(app).getString("temp_degrees", null));
        controller.pause().stop();

        clearInstance(SettingsManager.class);
        // After the stop and a reload, both the unit and the clock format read back as set.
        assertEquals("°F", SettingsManager.getInstance().getTempUnit());
        assertEquals(use24, SettingsManager.getInstance().isUse24HourFormat());
        TimeAndTempSettingsActivity again = Robolectric.buildActivity(TimeAndTempSettingsActivity.class).setup().get();
        assertEquals(View.VISIBLE, again.findViewById(R.id.checkbox_temp_f).getVisibility());
    }

    private static Intent assertOpens(Activity host, int id, Class<?> screen) {
        // Started intents queued by earlier taps are cleared, so only this tap's intent can
        // satisfy the check.
        shadowOf(host).clearNextStartedActivities();
        click(host.findViewById(id));
        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(screen.getName(), started.getComponent().getClassName());
        return started;
    }

    private static void assertBuyDialogShownAndClose() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The check requires a BuyItemDialog, not just any dialog. It is dismissed so the next
        // getLatestDialog cannot return it again.
        assertTrue(dialog instanceof BuyItemDialog);
        assertTrue(dialog.isShowing());
        dialog.dismiss();
    }

    /** A tap, then the main looper runs: ButterKnife takes the next tap only after that. */
    private static void click(View view) {
        view.performClick();
        idle();
    }

    private static void idle() {
        // Runs the tasks queued on the main looper that are due now.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void clearInstance(Class<?> c) throws Exception {
        // Throws if the class has no field named "instance", so a rename fails the test.
        Field field = c.getDeclaredField("instance");
        field.setAccessible(true);
        field.set(null, null);
    }

    /** A colour picker with its swatch level on, as a subclass turns it on. */
    public static class SwatchPicker extends com.valvovex.common.view.colorpicker.ColorPickerDialog {
        /**
         * Public with a no-argument constructor, as a dialog fragment class needs. The two swatch
         * colours set here make the picker open at a swatch level.
         */
        public SwatchPicker() {
            swatchesEnabled = true;
            swatchColors = new int[] {0xFFF44336, 0xFF4CAF50};
        }
    }

    @Test
    public void colourPickerShadesGoBackToTheSwatchesBeforeClosing() {
        Activity host = Robolectric.buildActivity(AdvancedSettingActivity.class).setup().get();
        SwatchPicker picker = new SwatchPicker();
        // The shades of red on screen.
        picker.setup(R.string.lock_screen_text_color, new int[] {0xFFF44336}, 0xFFF44336, 4, 1);
        picker.show(host.getFragmentManager(), "picker");
        idle();
        Dialog dialog = picker.getDialog();
        // On the shades level the negative button does not close the picker; it goes back to the
        // swatches.
        View negative = dialog.findViewById(com.valvovex.common.ResourceIds.ViewIds.negative_btn);
        click(negative);
        assertTrue(dialog.isShowing());
        // A swatch opens its shades again; back returns to the swatches.
        android.view.ViewGroup palette = dialog.findViewById(com.valvovex.common.ResourceIds.ViewIds.color_picker);
        // Tapping the first swatch of the first row opens its shades again.
        click(((android.view.ViewGroup) palette.getChildAt(0)).getChildAt(0));
        // A back press needs both the down and the up event. On the shades level it returns to the
        // swatches instead of dismissing the dialog.
        dialog.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
        dialog.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, android.view.KeyEvent.KEYCODE_BACK));
        idle();
        assertTrue(dialog.isShowing());
        // At the swatches the negative button closes the picker.
        click(negative);
        // Only from the swatches does the negative button dismiss the dialog.
        assertFalse(dialog.isShowing());
    }
}
