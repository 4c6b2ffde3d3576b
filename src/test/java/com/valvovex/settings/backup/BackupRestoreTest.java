/*
 * Drives the backup screens end to end under Robolectric, with StandIn started on a temporary
 * folder before each test and stopped after it. The first test builds up one phone's contacts,
 * settings, theme, unlocked feature and home screen, backs them up through BackupFragment, wipes
 * them with freshPhone, restores through the confirmed dialog, and checks each piece came back.
 * The second test covers a restore with nothing on the server, two backups in a row, applying the
 * local archive when it is already current, and keeping the old version when a download fails. The
 * work finishes asynchronously, so helpers poll with waitFor until a step icon shows
 * ic_selected_icon or the message text matches.
 */
package com.valvovex.settings.backup;

import static com.valvovex.settings.backup.FragmentHostActivity.idle;
import static com.valvovex.settings.backup.FragmentHostActivity.snapshot;
import static com.valvovex.settings.backup.FragmentHostActivity.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.launcher3.LauncherAppState;
import com.valvovex.LauncherApplication;
import com.valvovex.contact.Contact;
import com.valvovex.contact.ContactUtils;
import com.valvovex.database.AppDatabase;
import com.valvovex.database.entity.WidgetContact;
import com.valvovex.largelauncher.R;
import com.valvovex.network.ServiceFactory;
import com.valvovex.news.StandIn;
import com.valvovex.pay.AdvancedFeatures;
import com.valvovex.server.UserAccount;
import com.valvovex.settings.SettingsManager;
import com.valvovex.stubs.ContactsProviderStub;
import com.valvovex.theme.ThemeInfo;
import com.valvovex.theme.ThemeManager;
import com.valvovex.utils.StoragePaths;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.List;

/**
 * Backup and restore through the backup screens against the app server's stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class BackupRestoreTest {

    /**
     * Each test gets a new root folder for StandIn; the second test deletes server/backups/2.zip
     * under this root to make a download fail.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Set in setUp and used throughout for permissions, system services, databases and
     * preferences.
     */
    private LauncherApplication app;

    @Before
    public void setUp() throws Exception {
        app = LauncherApplication.getInstance();
        // The host's part: the contacts provider, the phone's SIM, the install-time permission.
        Robolectric.setupContentProvider(ContactsProviderStub.class, ContactsContract.AUTHORITY);
        // The device id and SIM operator are set on the Robolectric shadow, so the app's
        // phone-state reads return these values.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setDeviceId("990000862471854");
        shadowOf(tm).setSimOperator("310260");
        // Removes any local archive left by an earlier test, so a restore cannot apply a stale
        // chameleon.zip; the second test depends on this file being the phone's own copy.
        new File(StoragePaths.rootDir, "chameleon.zip").delete();

        // Started last in setUp and stopped in tearDown, which JUnit runs even when a test fails,
        // so each test gets a server with no accounts or backups.
        StandIn.start(tmp);
    }

    @After
    public void tearDown() {
        StandIn.stop();
    }

    @Test
    public void aBackupComesBackOnAFreshPhone() throws Exception {
        // Must come first: backup and restore need a saved account and a token, and register waits
        // until both exist.
        register("opa_hans", "harbour55");

        // The first phone: two contacts, one of them a quick contact with a photo, the other the
        // SOS contact; its own settings, theme, a bought feature and a home screen.
        Contact anna = newContact("Anna Berg", "5550101", photo());
        // No photo here; this contact is only referred to by the SOS setting, not by a home-screen
        // cell.
        Contact doctor = newContact("Dr. Weiss", "5550199", null);
        // Widget id 7 ties the photo contact to a home-screen cell; after the restore the test
        // expects the same id and a lookup URI that resolves to the same name, number and photo.
        AppDatabase.getInstance().addWidgetContact(new WidgetContact(7L, anna.getLookupUri().toString()));
        SettingsManager settings = SettingsManager.getInstance();
        settings.setTempUnit("°F");
        settings.setUse24HourFormat(true);
        settings.setSosContactLookupUris(new String[]{doctor.getLookupUri().toString()});
        // Persists the in-memory settings; after the restore the test reads temp_degrees from the
        // default preferences as well as from the manager.
        settings.saveToPreferences();
        ThemeManager.getInstance().applyTheme(app, new ThemeInfo(app.getPackageName(), "DarkBlueTheme", "", "dark_blue_wallpaper_preview"));
        AdvancedFeatures.getInstance().unlockFeature("enable_tts");
        // Gives launcher.db a one-row favorites table; the doubled quote is SQL escaping for the
        // apostrophe in the title, which must come back exactly as written.
        SQLiteDatabase launcher = SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath("launcher.db"), null);
        launcher.execSQL("CREATE TABLE favorites (_id INTEGER PRIMARY KEY, title TEXT)");
        launcher.execSQL("INSERT INTO favorites (title) VALUES ('Anna''s cell')");
        launcher.close();

        // Clicking backup switches to BackupDetailFragment once the looper idles; waiting for done
        // first and then asserting the four other steps means each was lit by the time done was.
        FragmentHostActivity host = FragmentHostActivity.host(new BackupFragment());
        snapshot(host, "BackupFragment");
        host.findViewById(R.id.backup).performClick();
        idle();
        assertTrue(host.current() instanceof BackupDetailFragment);
        waitUntilLit(host, R.id.done);
        for (int id : new int[]{R.id.databases, R.id.launcher_settings, R.id.quick_contact, R.id.uploading}) {
            assertLit(host, id);
        }
        snapshot(host, "BackupDetailFragment");

        // The two checks below prove the wipe worked (no cells, the default °C), so the later
        // checks can only pass through data from the backup.
        freshPhone("opa_hans", "harbour55");
        assertTrue(AppDatabase.getInstance().getWidgetContacts().isEmpty());
        assertEquals("°C", SettingsManager.getInstance().getTempUnit());

        // Restore through the backup screen, after its confirmation.
        FragmentHostActivity second = FragmentHostActivity.host(new BackupFragment());
        // Each click is followed by idle so the confirmation dialog appears and, after confirming,
        // the fragment switch happens before the next assertion.
        second.findViewById(R.id.restore).performClick();
        idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_button).performClick();
        idle();
        assertTrue(second.current() instanceof RestoreBackupFragment);
        // Restore completion is detected through the message text, not an icon; the four step
        // icons are checked once it appears.
        waitForMessage(second, R.string.restore_done);
        for (int id : new int[]{R.id.query, R.id.downloading, R.id.apply, R.id.done}) {
            assertLit(second, id);
        }
        snapshot(second, "RestoreBackupFragment");

        // Databases: the home screen and the quick contact's cell.
        launcher = SQLiteDatabase.openDatabase(app.getDatabasePath("launcher.db").getPath(), null, SQLiteDatabase.OPEN_READONLY);
        Cursor cursor = launcher.rawQuery("SELECT title FROM favorites", null);
        assertTrue(cursor.moveToFirst());
        assertEquals("Anna's cell", cursor.getString(0));
        cursor.close();
        launcher.close();
        // Exactly one cell is expected, carrying the same widget id 7 set before the backup.
        List<WidgetContact> cells = AppDatabase.getInstance().getWidgetContacts();
        assertEquals(1, cells.size());
        assertEquals(Long.valueOf(7L), cells.get(0).getAppWidgetId());
        // The quick contact is back in the (empty) contacts, with its number and photo.
        Contact restored = ContactUtils.queryContact(Uri.parse(cells.get(0).getLookupUri()));
        assertEquals("Anna Berg", restored.getDisplayName());
        assertEquals("5550101", restored.getFirstPhoneNumber());
        assertNotNull(ContactUtils.loadContactPhoto(restored));
        // Settings, kept for the next start too, with the SOS contact found on this phone.
        settings = SettingsManager.getInstance();
        assertEquals("°F", settings.getTempUnit());
        assertTrue(settings.isUse24HourFormat());
        assertEquals("°F", PreferenceManager.getDefaultSharedPreferences(app).getString("temp_degrees", null));
        // One URI only, and it must resolve through this phone's recreated provider to the same
        // display name.
        assertEquals(1, settings.getSosContactLookupUris().length);
        assertEquals("Dr. Weiss", ContactUtils.queryContact(Uri.parse(settings.getSosContactLookupUris()[0])).getDisplayName());
        // Theme and features.
        assertEquals("DarkBlueTheme", ThemeManager.getInstance().loadTheme().themeResName);
        assertTrue(AdvancedFeatures.getInstance().isFeatureUnlocked("enable_tts"));
    }

    @Test
    public void noBackupYetThenAnAlreadyCurrentBackupIsTakenFromThePhone() throws Exception {
        register("oma_lotte", "roses1950");
        // The session is gone (as after it expired): the server's 401 makes the saved account
        // log in again.
        ServiceFactory.clearCookies();
        // With the cookies cleared there is no token; the check after the first restore attempt
        // shows it was obtained again.
        assertFalse(app.hasToken());

        // Nothing backed up yet: the restore says so.
        FragmentHostActivity none = FragmentHostActivity.host(new RestoreBackupFragment());
        waitForMessage(none, R.string.restore_no_backup);
        // With no backup the content area is hidden and only the message is shown.
        assertEquals(View.GONE, none.findViewById(R.id.content).getVisibility());
        assertTrue(app.hasToken());
        snapshot(none, "RestoreBackupFragment_noBackup");

        SettingsManager settings = SettingsManager.getInstance();
        settings.setTempUnit("°F");
        settings.saveToPreferences();
        backUp();
        // The second backUp overwrites chameleon.zip, so the first (°F) archive is copied aside to
        // be put back later.
        File local = new File(StoragePaths.rootDir, "chameleon.zip");
        File fahrenheit = tmp.newFile("fahrenheit.zip");
        Files.copy(local.toPath(), fahrenheit.toPath(), StandardCopyOption.REPLACE_EXISTING);
        settings.setTempUnit("°C");
        settings.saveToPreferences();
        backUp();
        // Two backups leave the stored data version at "2".
        assertEquals("2", launcherPrefs().getString("chameleonDataVersion", null));

        // This phone already has the latest version (the server answers 443): the archive on the
        // phone is applied, not downloaded; here it is the first backup's, as made with no unlock
        // items (no items file).
        Files.copy(fahrenheit.toPath(), local.toPath(), StandardCopyOption.REPLACE_EXISTING);
        // Opens the archive as a zip file system; the entry is deleted inside it and the change is
        // written back to the file when the try block closes it.
        try (FileSystem zip = FileSystems.newFileSystem(local.toPath(), (ClassLoader) null)) {
            Files.delete(zip.getPath("chameleon/conf/items.json"));
        }
        FragmentHostActivity current = FragmentHostActivity.host(new RestoreBackupFragment());
        waitForMessage(current, R.string.restore_done);
        // °F can only come from the first archive put back on the phone, since the server's
        // version 2 holds °C; the version stays "2".
        assertEquals("°F", SettingsManager.getInstance().getTempUnit());
        assertEquals("2", launcherPrefs().getString("chameleonDataVersion", null));

        // A phone at version 1 whose download of version 2 fails keeps version 1.
        launcherPrefs().edit().putString("chameleonDataVersion", "1").commit();
        // The assertion also checks that the file existed, so the download failure comes from its
        // removal.
        assertTrue(new File(tmp.getRoot(), "server/backups/2.zip").delete());
        FragmentHostActivity failed = FragmentHostActivity.host(new RestoreBackupFragment());
        waitForMessage(failed, R.string.restore_failed);
        assertEquals("1", launcherPrefs().getString("chameleonDataVersion", null));
    }

    /**
     * Registers on the server, blocking for the first result, saves the account in the app, then
     * waits until the app holds both an account and a token.
     */
    private void register(String account, String password) throws Exception {
        UserAccount.AccountInfo ai = new UserAccount.AccountInfo();
        ai.account = account;
        ai.password = password;
        ai.email = account + "@example.org";
        assertTrue(UserAccount.registerAccount(ai).toBlocking().first().isSuccess);
        UserAccount.saveAccount(app, ai, true);
        waitFor(() -> app.hasAccount() && app.hasToken());
    }

    /**
     * Hosting BackupDetailFragment directly starts a backup; returns once the done icon is lit,
     * after which chameleon.zip holds the new archive as the second test shows.
     */
    private void backUp() throws Exception {
        FragmentHostActivity host = FragmentHostActivity.host(new BackupDetailFragment());
        waitUntilLit(host, R.id.done);
    }

    /**
     * Another phone with the same account: a contact of its own, no databases, settings, theme,
     * unlocked features or archive of its own, and a session of its own.
     */
    private void freshPhone(String account, String password) throws Exception {
        // Closes AppDatabase before its files are deleted; the emptiness check right after
        // freshPhone depends on the next getInstance seeing an empty database.
        AppDatabase.getInstance().close();
        for (String db : new String[]{"launcher.db", "grid6_launcher.db", "LargeLauncher.db"}) {
            app.deleteDatabase(db);
        }
        // A new provider replaces the first phone's contacts, and one contact of its own is added.
        Robolectric.setupContentProvider(ContactsProviderStub.class, ContactsContract.AUTHORITY);
        newContact("Karl Nachbar", "5550777", null);
        PreferenceManager.getDefaultSharedPreferences(app).edit().clear().commit();
        // Reloading from the cleared preferences yields the defaults, such as °C as asserted after
        // this call.
        SettingsManager.getInstance().loadFromPreferences(app);
        SettingsManager.getInstance().setSosContactLookupUris(null);
        ThemeManager.getInstance().applyTheme(app, ThemeInfo.DEFAULT);
        app.getSharedPreferences("advanced_features", Context.MODE_PRIVATE).edit().clear().commit();
        // Clears the static instance by reflection so the next getInstance builds a new object
        // from the cleared preferences; the assertion confirms enable_tts is locked again.
        Field instance = AdvancedFeatures.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        assertFalse(AdvancedFeatures.getInstance().isFeatureUnlocked("enable_tts"));
        launcherPrefs().edit().clear().commit();
        new File(StoragePaths.rootDir, "chameleon.zip").delete();

        // A new session: the factory is reset before logging in with the same credentials.
        ServiceFactory.reset();
        assertTrue(UserAccount.login(account, password).toBlocking().first().isSuccess);
    }

    /**
     * The launcher's preferences, named by LauncherAppState, hold chameleonDataVersion.
     */
    private android.content.SharedPreferences launcherPrefs() {
        return app.getSharedPreferences(LauncherAppState.getSharedPreferencesName(), Context.MODE_PRIVATE);
    }

    /**
     * Creates the contact through ContactUtils and fails the test if that returns false; photo may
     * be null for no picture.
     */
    private static Contact newContact(String name, String number, byte[] photo) {
        Contact contact = new Contact();
        contact.setDisplayName(name);
        contact.addPhoneNumber(number);
        assertTrue(ContactUtils.createContact(contact, photo));
        return contact;
    }

    /**
     * A 48×48 bitmap filled with one colour, encoded as PNG, where the quality argument has no
     * effect.
     */
    private static byte[] photo() {
        Bitmap bitmap = Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(200, 120, 40));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    private static void waitUntilLit(FragmentHostActivity host, int id) throws Exception {
        waitFor(() -> isLit(host, id));
    }

    private static void assertLit(FragmentHostActivity host, int id) {
        // The resource entry name becomes the failure message, so a failed check names the step.
        assertTrue(host.getResources().getResourceEntryName(id), isLit(host, id));
    }

    /**
     * A step counts as lit only when its ImageView has a drawable created from ic_selected_icon; a
     * null drawable means not lit.
     */
    private static boolean isLit(FragmentHostActivity host, int id) {
        ImageView icon = (ImageView) host.findViewById(id);
        return icon.getDrawable() != null
                && shadowOf(icon.getDrawable()).getCreatedFromResId() == R.drawable.ic_selected_icon;
    }

    /**
     * The expected string is resolved once; contentEquals compares it with whatever CharSequence
     * the TextView holds on each poll.
     */
    private static void waitForMessage(FragmentHostActivity host, int textId) throws Exception {
        String text = host.getString(textId);
        TextView message = (TextView) host.findViewById(R.id.message);
        waitFor(() -> text.contentEquals(message.getText()));
    }
}
