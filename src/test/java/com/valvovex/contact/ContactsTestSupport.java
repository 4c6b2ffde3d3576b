package com.valvovex.contact;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.provider.ContactsContract;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;

import com.valvovex.largelauncher.R;
import com.valvovex.stubs.ContactsProviderStub;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * What the contact screens' tests share: the contacts provider stand-in registered as the device's
 * (the host's part), contacts made through ContactUtils, and waiting for the loaders, which query
 * on a background thread and deliver on the paused main looper.
 */
final class ContactsTestSupport {
    private ContactsTestSupport() {
    }

    static void registerContactsProvider() {
        Robolectric.setupContentProvider(ContactsProviderStub.class, ContactsContract.AUTHORITY);
    }

    static Contact createContact(String name, String... numbers) {
        Contact contact = new Contact();
        contact.setDisplayName(name);
        for (String number : numbers) {
            contact.addPhoneNumber(number);
        }
        assertTrue("created " + name, ContactUtils.createContact(contact, null));
        return ContactUtils.queryContact(contact.getLookupUri());
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A tap; ButterKnife's listeners ignore a second tap until the looper has run once. */
    static void click(View view) {
        assertTrue(view.performClick());
        idle();
    }

    /** Idles the main looper until the condition holds (loaders finish on another thread). */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 5000;
        while (true) {
            idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            Thread.sleep(10);
        }
    }

    /** Taps an option of the bottom menu on screen (BottomMenuDialog). */
    static void chooseMenuOption(int option) {
        idle();
        ListView options = ShadowDialog.getLatestDialog().findViewById(R.id.options);
        options.performItemClick(null, option, option);
        idle();
    }

    /** Lays the list out as the screen would and returns the rows it shows. */
    static List<View> rows(RecyclerView list) {
        idle();
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 1280);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
            if (holder != null) {
                rows.add(holder.itemView);
            }
        }
        return rows;
    }
}
