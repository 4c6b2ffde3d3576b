/*
 * Checks the picker screen opened in select mode: contacts passed in come up checked, taps check
 * rows up to the limit, and the done button both finishes with the choice as the activity result
 * and posts one ContactsSnapshot on RxBus. setUp registers the provider, stores three contacts and
 * subscribes a collector to the bus before any test runs. open builds the intent and waits for the
 * loader before any row is read.
 */
package com.valvovex.contact;

import static com.valvovex.contact.ContactsTestSupport.createContact;
import static com.valvovex.contact.ContactsTestSupport.idle;
import static com.valvovex.contact.ContactsTestSupport.registerContactsProvider;
import static com.valvovex.contact.ContactsTestSupport.rows;
import static com.valvovex.contact.ContactsTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;

import com.valvovex.largelauncher.R;
import com.valvovex.model.ContactsSnapshot;
import com.valvovex.model.RxBus;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import rx.Subscription;

/**
 * The contact picker, as the SOS tile (up to three), the quick-contact cell and the widget (one)
 * open it: what may be checked, and the choice handed back both as the activity result and as a
 * ContactsSnapshot on RxBus carrying the caller's tag.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactPickerTest {
    /**
     * Kept from setUp because Anna is preselected in one test and Carl's lookup key is checked in
     * the other; Bob is only ever reached through his row.
     */
    private Contact anna;
    private Contact carl;
    /**
     * Filled by the bus subscriber; JUnit makes a new test instance for each test, so each test
     * starts with an empty list.
     */
    private final List<ContactsSnapshot> snapshots = new ArrayList<>();
    private Subscription subscription;

    @Before
    public void setUp() {
        // Must come before createContact, which writes through ContactUtils to the contacts
        // authority.
        registerContactsProvider();
        anna = createContact("Anna", "555 0101");
        createContact("Bob", "555 0201");
        carl = createContact("Carl", "555 0301");
        // Other objects posted on the bus are ignored; the subscription is dropped in tearDown so
        // it does not outlive the test.
        subscription = RxBus.getInstance().subscribe(o -> {
            if (o instanceof ContactsSnapshot) {
                snapshots.add((ContactsSnapshot) o);
            }
        });
    }

    @After
    public void tearDown() {
        subscription.unsubscribe();
    }

    /**
     * One entry per row that has a view holder after layout, so a list of three also shows that
     * all three rows are on screen; each row's check box must be visible, as it is in select mode.
     */
    private static List<Boolean> checks(RecyclerView list) {
        List<Boolean> checks = new ArrayList<>();
        for (View row : rows(list)) {
            CheckBox box = row.findViewById(R.id.checkbox);
            assertEquals(View.VISIBLE, box.getVisibility());
            checks.add(box.isChecked());
        }
        return checks;
    }

    /**
     * Sorted so the comparison does not depend on the order in which the picker hands back its
     * choice.
     */
    private static List<String> names(List<Contact> contacts) {
        List<String> names = new ArrayList<>();
        for (Contact contact : contacts) {
            names.add(contact.getDisplayName());
        }
        Collections.sort(names);
        return names;
    }

    private ContactListActivity open(ArrayList<Contact> selected, int limit, long tag) throws Exception {
        Intent intent = ContactListActivity.createSelectIntent(RuntimeEnvironment.getApplication(), selected, limit, tag);
        ContactListActivity activity = Robolectric.buildActivity(ContactListActivity.class, intent).setup().get();
        // The loader delivers on the main looper after a background query; a count of three means
        // every contact from setUp has arrived.
        waitFor(() -> activity.contactListView.getAdapter().getItemCount() == 3);
        return activity;
    }

    @Test
    public void upToTheLimitAndNoFurther() throws Exception {
        ContactListActivity activity = open(new ArrayList<>(Arrays.asList(anna)), 2, 42L);
        RecyclerView list = activity.contactListView;
        assertEquals(View.VISIBLE, activity.menuDone.getVisibility());
        assertEquals(View.GONE, activity.menuView.getVisibility());
        // Rows come in the order Anna, Bob, Carl, and Anna is checked from the selection passed
        // in.
        assertEquals(Arrays.asList(true, false, false), checks(list));

        rows(list).get(1).performClick();
        assertEquals(Arrays.asList(true, true, false), checks(list));
        // A third contact past the limit of two is not taken.
        rows(list).get(2).performClick();
        assertEquals(Arrays.asList(true, true, false), checks(list));
        // Unchecking one makes room again.
        rows(list).get(0).performClick();
        rows(list).get(2).performClick();
        assertEquals(Arrays.asList(false, true, true), checks(list));

        activity.menuDone.performClick();
        // Runs what the done tap posted to the main looper before the result and the bus are read.
        idle();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        ArrayList<Contact> result = shadowOf(activity).getResultIntent().getParcelableArrayListExtra("selectContacts");
        assertEquals(Arrays.asList("Bob", "Carl"), names(result));
        // One tap of done posts exactly one snapshot, and its timestamp field carries the tag 42
        // given to open.
        assertEquals(1, snapshots.size());
        assertEquals(42L, snapshots.get(0).timestamp);
        assertEquals(Arrays.asList("Bob", "Carl"), names(snapshots.get(0).contacts));
        // The picked contacts lead back to the stored ones.
        for (Contact picked : result) {
            Contact stored = ContactUtils.queryContact(picked.getLookupUri());
            assertEquals(picked.getDisplayName(), stored.getDisplayName());
            assertEquals(picked.getLookupKey(), stored.getLookupKey());
        }
    }

    @Test
    public void aSingleChoiceIsReplacedByTheNextTap() throws Exception {
        // A null selection is accepted and starts with nothing checked.
        ContactListActivity activity = open(null, 1, 7L);
        RecyclerView list = activity.contactListView;
        assertEquals(Arrays.asList(false, false, false), checks(list));
        rows(list).get(0).performClick();
        // With a limit of one, the second tap moves the check from Anna to Carl instead of being
        // refused as the third tap was in the other test.
        rows(list).get(2).performClick();
        assertEquals(Arrays.asList(false, false, true), checks(list));

        activity.menuDone.performClick();
        idle();
        ArrayList<Contact> result = shadowOf(activity).getResultIntent().getParcelableArrayListExtra("selectContacts");
        assertEquals(Arrays.asList("Carl"), names(result));
        assertEquals(carl.getLookupKey(), result.get(0).getLookupKey());
        assertEquals(7L, snapshots.get(0).timestamp);
        assertEquals(Arrays.asList("Carl"), names(snapshots.get(0).contacts));
    }
}
