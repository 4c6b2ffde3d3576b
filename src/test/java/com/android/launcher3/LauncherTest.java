/*
 * Starts Launcher under Robolectric the way the system's HOME intent would, then checks the home
 * screen against the default layout. It also checks the effect of the grid type and hide-app-name
 * settings across reloads and restarts, and the news and weather shown from a served feed.
 * startHome, cellsOf, appCell and itemTypesOf are shared by the tests: the first builds and idles
 * the launcher, the next two find views by their ItemInfo tags, and the last reads the model
 * without views.
 */
package com.android.launcher3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.moez.qksms.ui.SmsMainActivity;
import com.valvovex.contact.DialActivity;
import com.valvovex.database.AppDatabase;
import com.valvovex.database.entity.AppCustomizedInfo;
import com.valvovex.largelauncher.R;
import com.valvovex.news.StandIn;
import com.valvovex.settings.PreferenceSettings;
import com.valvovex.settings.SettingsManager;
import com.valvovex.view.LauncherDropCallback;
import com.valvovex.web.WebViewActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLocationManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The qualifiers fix the screen the cells are laid out on, so the width ratios below don't depend
 * on a default device.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LauncherTest {

    /**
     * A fresh folder per test, handed to StandIn.start in the news test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private Application app;

    @Before
    public void setUp() throws Exception {
        LauncherTestSupport.restart();
        app = RuntimeEnvironment.getApplication();
    }

    /** Starts the activity the HOME intent resolves to, as the system does. */
    private Launcher startHome() {
        // The intent is restricted to this package, so resolution must pick the app's own
        // Launcher; the assert checks the manifest's HOME filter before the activity is built.
        Intent home = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME).setPackage(app.getPackageName());
        ResolveInfo resolved = app.getPackageManager().resolveActivity(home, 0);
        assertEquals(Launcher.class.getName(), resolved.activityInfo.name);
        Launcher launcher = Robolectric.buildActivity(Launcher.class, home.setClassName(app, resolved.activityInfo.name)).setup().get();
        // Idling runs the loading posted during start, so callers see filled pages.
        shadowOf(Looper.getMainLooper()).idle();
        return launcher;
    }

    /** The cells of one workspace page, by the items they show. */
    private static List<View> cellsOf(Launcher launcher, long screenId) {
        // Collects the children of every page container whose tag's screenId matches, in container
        // then child order; the tests take the first one as the date cell.
        List<View> cells = new ArrayList<>();
        for (ShortcutAndWidgetContainer page : LauncherTestSupport.findAll(launcher.getWorkspace(), ShortcutAndWidgetContainer.class)) {
            for (int i = 0; i < page.getChildCount(); i++) {
                if (((ItemInfo) page.getChildAt(i).getTag()).screenId == screenId) {
                    cells.add(page.getChildAt(i));
                }
            }
        }
        return cells;
    }

    private static BubbleTextView appCell(Launcher launcher, ComponentName app) {
        // The first BubbleTextView whose tag's intent has that component, or null if none is on
        // the workspace.
        for (BubbleTextView cell : LauncherTestSupport.findAll(launcher.getWorkspace(), BubbleTextView.class)) {
            if (app.equals(((ItemInfo) cell.getTag()).intent.getComponent())) {
                return cell;
            }
        }
        return null;
    }

    /** The item types of one page, in the order the default layout placed them. */
    private static List<Integer> itemTypesOf(long screenId) {
        List<Integer> types = new ArrayList<>();
        // Reads the model's items, so the result does not depend on which views were built.
        for (ItemInfo item : LauncherAppState.getInstance().getModel().getWorkspaceItems()) {
            if (item.screenId == screenId) {
                types.add(item.itemType);
            }
        }
        return types;
    }

    @Test
    public void homeScreenStartsWithItsDefaultCellsAndHotseat() throws Exception {
        ComponentName notes = LauncherTestSupport.installApp(app, "com.example.notes", "Notes");
        Launcher launcher = startHome();

        // First page: the date across the top row, the SOS tile, then quick-contact cells.
        assertEquals(Arrays.asList(ItemInfo.ITEM_TYPE_DATE, ItemInfo.ITEM_TYPE_SOS, ItemInfo.ITEM_TYPE_QUICK_CONTACT,
                ItemInfo.ITEM_TYPE_QUICK_CONTACT, ItemInfo.ITEM_TYPE_QUICK_CONTACT, ItemInfo.ITEM_TYPE_QUICK_CONTACT,
                ItemInfo.ITEM_TYPE_QUICK_CONTACT), itemTypesOf(0));
        // The date is the first cell of page 0, so its view must be a DateView with a time already
        // set.
        View date = cellsOf(launcher, 0).get(0);
        assertTrue(date instanceof DateView);
        assertTrue(((TextView) date.findViewById(R.id.time)).getText().length() > 0);
        // Then this app's screens and the installed apps; a tap starts the app.
        BubbleTextView contacts = appCell(launcher, new ComponentName(app, "com.valvovex.contact.ContactListActivity"));
        // The contact list is placed on page 1, after the first page's fixed cells.
        assertEquals(1, ((ItemInfo) contacts.getTag()).screenId);
        BubbleTextView notesCell = appCell(launcher, notes);
        assertEquals("Notes", notesCell.getText().toString());
        notesCell.performClick();
        assertEquals(notes, shadowOf(launcher).getNextStartedActivity().getComponent());

        // The hotseat: dialer, messages, all apps.
        launcher.findViewById(R.id.hotseat_phone).performClick();
        assertEquals(DialActivity.class.getName(), shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
        launcher.findViewById(R.id.hotseat_message).performClick();
        assertEquals(SmsMainActivity.class.getName(), shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
        launcher.findViewById(R.id.hotseat_apps).performClick();
        assertEquals(AllAppsActivity.class.getName(), shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());

        // A long click on a cell that takes drops hands it its item (a quick-contact cell resets).
        DropTarget open = new DropTarget(launcher, true);
        DropTarget closed = new DropTarget(launcher, false);
        ItemInfo item = new ItemInfo();
        // Both targets share one ItemInfo and are added to the workspace with the launcher as
        // their long-click listener, so the launcher's own handling decides the outcome.
        for (DropTarget target : Arrays.asList(open, closed)) {
            target.setTag(item);
            launcher.getWorkspace().addInScreen(target, item.container, 0, 1, 1, 1, 1);
            target.setOnLongClickListener(launcher);
        }
        // The enabled target takes the long click and records the item in canDrop; the disabled
        // one refuses it and canDrop is never reached, so dropped stays null.
        assertTrue(open.performLongClick());
        assertSame(item, open.dropped);
        assertFalse(closed.performLongClick());
        assertNull(closed.dropped);
    }

    /** A cell like the quick-contact cell: it keeps the item a long click hands it. */
    private static class DropTarget extends View implements LauncherDropCallback {
        /**
         * dropEnabled is what isDropEnabled reports, and dropped records the last item canDrop was
         * asked about.
         */
        private final boolean dropEnabled;
        private ItemInfo dropped;

        DropTarget(Context context, boolean dropEnabled) {
            super(context);
            this.dropEnabled = dropEnabled;
        }

        @Override
        public void onDrop(Launcher launcher, ItemInfo item) {
        }

        @Override
        public boolean canDrop(ItemInfo item) {
            // Records the item and answers false; the test only needs to know that canDrop was
            // asked.
            dropped = item;
            return false;
        }

        @Override
        public boolean isDropEnabled() {
            return dropEnabled;
        }
    }

    @Test
    public void gridTypeGivesNineOrSixCellsAPageInItsOwnDatabase() throws Exception {
        ComponentName contactList = new ComponentName(app, "com.valvovex.contact.ContactListActivity");
        Launcher launcher = startHome();
        // 3 by 3: the date spans three cells, the SOS tile and 5 quick contacts fill the rest.
        assertEquals(7, itemTypesOf(0).size());
        // Cells have equal width, so dividing the date's width by an app cell's width and rounding
        // gives its span: 3 here and 2 after the switch.
        View date = cellsOf(launcher, 0).get(0);
        assertEquals(3, Math.round((float) date.getWidth() / appCell(launcher, contactList).getWidth()));
        // Each grid type keeps its own database file: the default grid uses launcher.db, and
        // grid6_launcher.db is only created once grid type 6 is used.
        assertTrue(app.getDatabasePath("launcher.db").exists());
        assertFalse(app.getDatabasePath("grid6_launcher.db").exists());

        SettingsManager.getInstance().setLauncherGridType(PreferenceSettings.GRID_TYPE_6);
        // Saved so that the setting outlives the restart that follows.
        SettingsManager.getInstance().saveToPreferences();
        LauncherTestSupport.restart();
        launcher = startHome();
        // 2 by 3: the date spans two cells, the SOS tile and 3 quick contacts fill the rest.
        assertEquals(5, itemTypesOf(0).size());
        date = cellsOf(launcher, 0).get(0);
        assertEquals(2, Math.round((float) date.getWidth() / appCell(launcher, contactList).getWidth()));
        assertTrue(app.getDatabasePath("grid6_launcher.db").exists());
    }

    @Test
    public void hiddenNamesStayHiddenAfterTheReload() throws Exception {
        ComponentName notes = LauncherTestSupport.installApp(app, "com.example.notes", "Notes");
        assertEquals("Notes", appCell(startHome(), notes).getText().toString());

        // A custom title shows once the launcher reloads its items.
        AppDatabase.getInstance().addAppCustomizedInfo(new AppCustomizedInfo(notes.flattenToString(), "My notes", null, null, true, false));
        // The custom info is now in the database, but the launcher still shows the old title until
        // reloadWorkspace runs.
        assertEquals("Notes", appCell(startHome(), notes).getText().toString());
        LauncherAppState.getInstance().reloadWorkspace();
        assertEquals("My notes", appCell(startHome(), notes).getText().toString());

        // As ThemeActivity's show-app-name switch does: save, reload, start the launcher again.
        SettingsManager.getInstance().setHideAppName(true);
        SettingsManager.getInstance().saveToPreferences();
        LauncherAppState.getInstance().reloadWorkspace();
        BubbleTextView cell = appCell(startHome(), notes);
        assertEquals("", cell.getText().toString());
        // Only the text is gone: index 1 is the top compound drawable, which must still be set.
        assertNotNull(cell.getCompoundDrawables()[1]);
        // And after a restart of the process.
        LauncherTestSupport.restart();
        // The hidden name survives the restart because it was saved to preferences above.
        assertEquals("", appCell(startHome(), notes).getText().toString());
    }

    @Test
    public void newsOnTopUnlessTheSettingIsOffAndTheWeatherInTheDateCell() throws Exception {
        String server = StandIn.start(tmp);
        // The finally block stops the server even when an assertion fails.
        try {
            // Location is off when the home screen opens: no weather yet.
            ShadowLocationManager device = shadowOf(app.getSystemService(LocationManager.class));
            // GPS is disabled before the launcher starts, so the first weather attempt finds no
            // location.
            device.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
            Launcher launcher = startHome();
            View date = cellsOf(launcher, 0).get(0);
            View news = launcher.findViewById(R.id.home_news);
            TextView title = news.findViewById(R.id.title);
            TextView temperature = date.findViewById(R.id.temperature);
            // waitFor polls until the feed has been loaded and the title set.
            StandIn.waitFor(() -> title.length() > 0);
            assertEquals(View.VISIBLE, news.getVisibility());
            // The newest item of the English feed; a tap opens it.
            assertEquals("Leaders agree on new river clean-up plan", title.getText().toString());
            news.performClick();
            Intent article = shadowOf(launcher).getNextStartedActivity();
            assertEquals(WebViewActivity.class.getName(), article.getComponent().getClassName());
            // The article link is the server's base URL plus the item's path and a client
            // parameter.
            assertEquals(server + "article/wor-1?client=largelauncher", article.getStringExtra("url"));
            assertEquals(0, temperature.length());

            // Switched on, the weather comes with the next minute's tick.
            device.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
            // The time-tick broadcast is what makes the date cell try the weather again now that
            // GPS is on.
            app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
            Location oslo = new Location(LocationManager.GPS_PROVIDER);
            oslo.setLatitude(59.9);
            oslo.setLongitude(10.7);
            StandIn.waitFor(() -> {
                // The location is simulated on each poll, so it is delivered whenever the launcher
                // starts listening.
                device.simulateLocation(oslo);
                return temperature.length() > 0;
            });
            // Oslo: -3 °C and snowing.
            assertEquals("-3\u00b0C", temperature.getText().toString());
            ImageView icon = date.findViewById(R.id.weather_icon);
            // The icon is checked by the resource its drawable was created from.
            assertEquals(R.drawable.weather_16, shadowOf(icon.getDrawable()).getCreatedFromResId());

            // Set without saving; the next launcher in the same process still reads it and hides
            // the news.
            SettingsManager.getInstance().setShowHomeNews(false);
            assertEquals(View.GONE, startHome().findViewById(R.id.home_news).getVisibility());
        } finally {
            StandIn.stop();
        }
    }
}
