/*
 * Runs the launcher's home screen and checks its contact cells end to end: a quick-contact cell is
 * bound through the picker and reset by the launcher's long click, the SOS tile texts the location
 * to each SOS contact once confirmed, and a contact widget shows what its configure screen picked.
 * Bindings are read from WidgetContactCache, keyed by the cell's item id or the widget id. The SMS
 * shadow records every send so the test can see one message per recipient, with splitting turned
 * off so each message stays whole.
 */
package com.valvovex.contact;

import static com.valvovex.contact.ContactsTestSupport.createContact;
import static com.valvovex.contact.ContactsTestSupport.idle;
import static com.valvovex.contact.ContactsTestSupport.registerContactsProvider;
import static com.valvovex.contact.ContactsTestSupport.rows;
import static com.valvovex.contact.ContactsTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.telephony.SmsManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.launcher3.ItemInfo;
import com.android.launcher3.Launcher;
import com.android.launcher3.WidgetContactCache;
import com.valvovex.database.AppDatabase;
import com.valvovex.database.entity.WidgetContact;
import com.valvovex.largelauncher.R;
import com.valvovex.settings.SettingsManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The SOS tile and the quick-contact cells as the home screen shows them: binding a cell through
 * the picker, resetting it by a long click, and the SOS text going out to each SOS contact.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = HomeCellsTest.RecordingSmsManager.class)
public class HomeCellsTest {

    /** ShadowSmsManager keeps only the last message; this one keeps each recipient's. */
    @Implements(SmsManager.class)
    public static class RecordingSmsManager extends ShadowSmsManager {
        /**
         * Entries read as number, colon, text; the list is static, so setUp clears it before each
         * test, and the test copies it before sorting.
         */
        static final List<String> sent = Collections.synchronizedList(new ArrayList<>());

        /**
         * One part holding the whole text, so the joined parts recorded below equal the text the
         * launcher sent.
         */
        @Implementation
        protected ArrayList<String> divideMessage(String text) {
            return new ArrayList<>(Collections.singletonList(text));
        }

        @Override
        @Implementation
        protected void sendMultipartTextMessage(String destinationAddress, String scAddress, ArrayList<String> parts,
                ArrayList<PendingIntent> sentIntents, ArrayList<PendingIntent> deliveryIntents) {
            // Calling super keeps the base shadow's own record of the last message.
            super.sendMultipartTextMessage(destinationAddress, scAddress, parts, sentIntents, deliveryIntents);
            sent.add(destinationAddress + ": " + String.join("", parts));
        }
    }

    @Before
    public void setUp() {
        registerContactsProvider();
        RecordingSmsManager.sent.clear();
    }

    private static Launcher startHome() {
        Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();
        // Lets work posted while the launcher starts run before the workspace is searched.
        idle();
        return launcher;
    }

    /**
     * Depth-first search that includes the root itself.
     */
    private static <T extends View> List<T> findAll(View root, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(root)) {
            found.add(type.cast(root));
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(findAll(((ViewGroup) root).getChildAt(i), type));
            }
        }
        return found;
    }

    private static String title(DeskTopContactView cell) {
        return ((TextView) cell.findViewById(R.id.desk_contact_title)).getText().toString();
    }

    @Test
    public void quickContactCellIsBoundByThePickerAndResetByALongClick() throws Exception {
        createContact("Anna", "555 0101");
        Launcher launcher = startHome();
        assertEquals(1, findAll(launcher.getWorkspace(), SosView.class).size());
        List<DeskTopContactView> cells = findAll(launcher.getWorkspace(), DeskTopContactView.class);
        assertTrue(cells.size() > 0);
        DeskTopContactView cell = cells.get(0);
        // The cell's item id is the key its binding is stored under.
        ItemInfo item = (ItemInfo) cell.getTag();
        String addContact = launcher.getString(R.string.home_contact);
        assertEquals(addContact, title(cell));
        assertNull(WidgetContactCache.get(item.id));

        // Unbound, a tap opens the picker for one contact, tagged with the cell's id.
        assertTrue(cell.performClick());
        Intent pick = shadowOf(launcher).getNextStartedActivity();
        assertEquals(ContactListActivity.class.getName(), pick.getComponent().getClassName());
        ContactListActivity picker = Robolectric.buildActivity(ContactListActivity.class, pick).setup().get();
        // Only Anna exists in this test, so one row.
        waitFor(() -> picker.contactListView.getAdapter().getItemCount() == 1);
        rows(picker.contactListView).get(0).performClick();
        picker.menuDone.performClick();
        // The launcher never receives the picker's activity result here, so the binding must come
        // from the snapshot the picker posts on RxBus with the cell's id as its tag.
        idle();

        assertNotNull(WidgetContactCache.get(item.id));
        assertEquals("Anna", title(cell));
        // Bound, a tap opens the contact.
        assertTrue(cell.performClick());
        assertEquals(ContactDetailActivity.class.getName(), shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());

        // The launcher's long click resets the cell.
        assertTrue(launcher.onLongClick(cell));
        // The reset takes effect once the looper runs.
        idle();
        assertNull(WidgetContactCache.get(item.id));
        assertEquals(addContact, title(cell));
    }

    @Test
    public void sosSendsTheLocationToEachContactAfterConfirming() throws Exception {
        Contact anna = createContact("Anna", "555 0101");
        Contact bob = createContact("Bob", "555 0201", "555 0202");
        SettingsManager settings = SettingsManager.getInstance();
        settings.setSosContactLookupUris(new String[] {anna.getLookupUri().toString(), bob.getLookupUri().toString()});
        // Saved before the launcher starts, so both lookup uris are in the stored settings.
        settings.saveToPreferences();
        ShadowLocationManager device = shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE));
        // GPS enabled so the SOS location request can be answered by the fix supplied below.
        device.setProviderEnabled(LocationManager.GPS_PROVIDER, true);

        Launcher launcher = startHome();
        SosView sos = findAll(launcher.getWorkspace(), SosView.class).get(0);
        assertTrue(sos.performClick());
        idle();
        // Nothing goes out before the user confirms.
        assertEquals(Collections.emptyList(), RecordingSmsManager.sent);
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_button).performClick();

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(52.52);
        fix.setLongitude(13.405);
        // The fix is sent again on each pass, so it reaches a listener whenever that listener is
        // registered; the wait ends once two messages are recorded.
        waitFor(() -> {
            device.simulateLocation(fix);
            return RecordingSmsManager.sent.size() >= 2;
        });
        // A short extra wait lets any further message land before the list is compared exactly.
        Thread.sleep(200);
        // Coordinates appear with six decimals, both as a pair and inside the maps link.
        String text = launcher.getString(R.string.sos_sms, "52.520000,13.405000", "https://maps.google.com/maps?q=52.520000,13.405000");
        List<String> sent = new ArrayList<>(RecordingSmsManager.sent);
        Collections.sort(sent);
        // One message per contact, to the contact's first number.
        assertEquals(Arrays.asList("555 0101: " + text, "555 0201: " + text), sent);

        // Both contacts deleted: nothing can be sent, and the user is told so.
        ContactUtils.deleteContacts(Arrays.asList(anna, bob));
        assertTrue(sos.performClick());
        idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_button).performClick();
        // The loop keeps supplying the fix until the failure toast shows.
        waitFor(() -> {
            device.simulateLocation(fix);
            return launcher.getString(R.string.sos_msg_sent_failed).equals(ShadowToast.getTextOfLatestToast());
        });
    }

    @Test
    public void contactWidgetShowsTheContactPickedWhenPlaced() {
        createContact("Anna", "555 0101");
        Contact carl = createContact("Carl", "555 0301");
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication()));
        // Placed as the home screen does it: Android sends no update to a widget that has a
        // configure screen before that screen answers.
        int widgetId = 11;
        // Bound to the widget provider first, as the home screen would before opening the
        // configure screen.
        widgets.bindAppWidgetId(widgetId, new ComponentName(RuntimeEnvironment.getApplication(), DesktopContactWidget.class));

        Intent configure = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        ContactWidgetConfigActivity activity = Robolectric.buildActivity(ContactWidgetConfigActivity.class, configure).setup().get();
        ShadowActivity screen = shadowOf(activity);
        // The configure screen starts the picker for a result as soon as it is set up.
        Intent pick = screen.getNextStartedActivityForResult().intent;
        assertEquals(ContactListActivity.class.getName(), pick.getComponent().getClassName());
        // Carl handed back under the same extra name the picker uses for its own result.
        screen.receiveResult(pick, Activity.RESULT_OK,
                new Intent().putParcelableArrayListExtra("selectContacts", new ArrayList<>(Collections.singletonList(carl))));

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, screen.getResultCode());
        assertEquals(widgetId, screen.getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
        assertNotNull(WidgetContactCache.get(widgetId));
        // The view the widget manager holds for widget 11 after the configure screen updated it.
        View widget = widgets.getViewFor(widgetId);
        assertEquals("Carl", ((TextView) widget.findViewById(R.id.name)).getText().toString());

        // A second widget for Carl leaves the first one's tap working.
        WidgetContact second = new WidgetContact();
        second.setAppWidgetId(12L);
        second.setLookupUri(carl.getLookupUri().toString());
        // A second stored record for the same contact, rendered through updateWidgets for widget
        // 12 only.
        AppDatabase.getInstance().addWidgetContact(second);
        widgets.bindAppWidgetId(12, new ComponentName(RuntimeEnvironment.getApplication(), DesktopContactWidget.class));
        DesktopContactWidget.updateWidgets(activity, AppWidgetManager.getInstance(activity), new int[] {12});
        // Clears earlier starts so the next one read is the tap's.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        // Updating widget 12 must not change what a tap on widget 11 opens: Carl's lookup uri.
        widget.findViewById(R.id.contact).performClick();
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(carl.getLookupUri(), open.getData());
    }
}
