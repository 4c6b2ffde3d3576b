/*
 * Robolectric tests for the contact list screen: browsing, searching, opening a contact, starting
 * the editor and deleting checked contacts. setUp stores three contacts with numbers, out of name
 * order and in mixed case. It also writes a raw contact that has a name but no number straight
 * through the content resolver. Lists load in the background, so the tests wait on the adapter
 * until the expected rows appear rather than asserting at once. A subclass records which loader
 * ids deliver, so the delete test can wait for every reload.
 */
package com.valvovex.contact;

import static com.valvovex.contact.ContactsTestSupport.chooseMenuOption;
import static com.valvovex.contact.ContactsTestSupport.createContact;
import static com.valvovex.contact.ContactsTestSupport.registerContactsProvider;
import static com.valvovex.contact.ContactsTestSupport.rows;
import static com.valvovex.contact.ContactsTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.support.v4.content.Loader;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.valvovex.largelauncher.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ContactListActivityTest {
    /**
     * Kept so a test can compare a row's started intent or a query against that contact's lookup
     * URI.
     */
    private Contact anna;
    private Contact bob;
    private Contact carl;

    @Before
    public void setUp() {
        registerContactsProvider();
        // Created as Carl, anna, Bob, so a sorted list cannot come from insertion order alone.
        carl = createContact("Carl", "555 0301");
        anna = createContact("anna", "555 0101");
        bob = createContact("Bob", "555 0201");
        // A contact with a name and no number, as another app may store one: the list leaves it out.
        ContentValues raw = new ContentValues();
        // A raw contact with no account name, stored locally.
        raw.putNull(ContactsContract.RawContacts.ACCOUNT_NAME);
        // The new raw contact's id is the last path segment of the returned URI. The name row
        // below is tied to it through RAW_CONTACT_ID.
        long rawId = Long.parseLong(RuntimeEnvironment.getApplication().getContentResolver().insert(ContactsContract.RawContacts.CONTENT_URI, raw).getLastPathSegment());
        ContentValues name = new ContentValues();
        name.put(ContactsContract.Data.RAW_CONTACT_ID, rawId);
        name.put(ContactsContract.Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE);
        name.put(StructuredName.DISPLAY_NAME, "No Number");
        RuntimeEnvironment.getApplication().getContentResolver().insert(ContactsContract.Data.CONTENT_URI, name);
    }

    private static List<String> names(RecyclerView list) {
        List<String> names = new ArrayList<>();
        for (View row : rows(list)) {
            names.add(((TextView) row.findViewById(R.id.name)).getText().toString());
        }
        return names;
    }

    private static List<Boolean> checks(RecyclerView list) {
        List<Boolean> checks = new ArrayList<>();
        for (View row : rows(list)) {
            CheckBox box = row.findViewById(R.id.checkbox);
            // Null where the checkbox is hidden, so a list of nulls means "not in delete mode",
            // which differs from all unchecked.
            checks.add(box.getVisibility() == View.VISIBLE ? box.isChecked() : null);
        }
        return checks;
    }

    @Test
    public void browsesSearchesOpensAndAdds() throws Exception {
        ContactListActivity activity = Robolectric.buildActivity(ContactListActivity.class).setup().get();
        RecyclerView list = activity.contactListView;
        // Three, not four: the contact with no number never reaches the adapter.
        waitFor(() -> list.getAdapter().getItemCount() == 3);
        // Sorted by name whatever the case; the contact without a number is left out.
        assertEquals(Arrays.asList("anna", "Bob", "Carl"), names(list));
        assertEquals(View.VISIBLE, activity.menuView.getVisibility());
        assertEquals(View.GONE, activity.menuDone.getVisibility());

        // Searching by a name's start, then by a number's digits, then back to everything.
        activity.searchView.setText("bo");
        waitFor(() -> names(list).equals(Arrays.asList("Bob")));
        // "0301" matches digits of Carl's number, 555 0301.
        activity.searchView.setText("0301");
        waitFor(() -> names(list).equals(Arrays.asList("Carl")));
        activity.searchView.setText("zz");
        // Nothing matches "zz", so the list empties.
        waitFor(() -> list.getAdapter().getItemCount() == 0);
        activity.searchView.setText("");
        waitFor(() -> names(list).equals(Arrays.asList("anna", "Bob", "Carl")));

        // A tap opens that contact's detail screen.
        rows(list).get(1).performClick();
        android.content.Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(ContactDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(bob.getLookupUri(), detail.getData());

        // Menu, "add contact": the editor, for a result.
        activity.menuView.performClick();
        // Option 0 is "add contact". 2001 is the same request code the detail screen uses when
        // adding.
        chooseMenuOption(0);
        ShadowActivity.IntentForResult add = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(EditContactActivity.class.getName(), add.intent.getComponent().getClassName());
        assertEquals(2001, add.requestCode);
    }

    /** Notes each loader that delivers, so the test can wait for the reloads after a delete. */
    public static class DeliveryRecordingActivity extends ContactListActivity {
        /**
         * Loader ids in delivery order. One loader can appear more than once.
         */
        final List<Integer> delivered = new ArrayList<>();

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
            // Recorded before the normal handling, so the list still updates as in the real
            // activity.
            delivered.add(loader.getId());
            super.onLoadFinished(loader, data);
        }
    }

    @Test
    public void deletesTheCheckedContacts() throws Exception {
        DeliveryRecordingActivity activity = Robolectric.buildActivity(DeliveryRecordingActivity.class).setup().get();
        RecyclerView list = activity.contactListView;
        waitFor(() -> list.getAdapter().getItemCount() == 3);
        // An earlier search keeps its loader, which reloads with the others after the delete.
        activity.searchView.setText("bo");
        waitFor(() -> names(list).equals(Arrays.asList("Bob")));
        activity.searchView.setText("");
        waitFor(() -> list.getAdapter().getItemCount() == 3);

        // Delete mode: check boxes on every row and the delete button; Back only leaves the mode.
        activity.menuView.performClick();
        // Option 1 of the menu turns on delete mode.
        chooseMenuOption(1);
        assertEquals(View.VISIBLE, activity.deleteBtn.getVisibility());
        rows(list).get(0).performClick();
        rows(list).get(2).performClick();
        // Rows 0 and 2 are anna and Carl; Bob, row 1, stays unchecked.
        assertEquals(Arrays.asList(true, false, true), checks(list));
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        assertEquals(View.GONE, activity.deleteBtn.getVisibility());
        // All nulls: every checkbox is hidden again, and the earlier checks are not kept.
        assertEquals(Arrays.asList(null, null, null), checks(list));

        activity.menuView.performClick();
        chooseMenuOption(1);
        // Only anna is checked this time.
        rows(list).get(0).performClick();
        List<Integer> shown = new ArrayList<>();
        // Records the item count at each full data change, to catch a moment when the search's
        // rows replace the full list.
        list.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                shown.add(list.getAdapter().getItemCount());
            }
        });
        // Cleared so that only deliveries after the delete count.
        activity.delivered.clear();
        activity.deleteBtn.performClick();
        // Both the full list's loader and the old search's loader reload.
        waitFor(() -> activity.delivered.contains(0) && activity.delivered.contains(Math.abs("bo".hashCode())));

        // anna is gone from the provider, not only from the list.
        assertNull(ContactUtils.queryContact(anna.getLookupUri()));
        assertEquals(Arrays.asList("Bob", "Carl"), names(list));
        assertEquals(Arrays.asList(null, null), checks(list));
        assertEquals(View.GONE, activity.deleteBtn.getVisibility());
        // The old search's loader delivered too, but its rows never showed under the empty box.
        assertFalse(shown.toString(), shown.contains(1));
    }
}
