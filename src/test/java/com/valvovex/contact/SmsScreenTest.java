/*
 * Checks the SMS compose screen from two entry points: the contact detail's Message button, which
 * brings the number along, and a plain open with no number. In both cases the screen's fields and
 * Send button are found by their visible hint or text rather than by id. Sending refuses with a
 * field error while the text or the number is missing, and otherwise sends through SmsManager,
 * whose shadow records the destination and text. setUp clears that record before each test.
 */
package com.valvovex.contact;

import static com.valvovex.contact.ContactsTestSupport.click;
import static com.valvovex.contact.ContactsTestSupport.createContact;
import static com.valvovex.contact.ContactsTestSupport.registerContactsProvider;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.telephony.SmsManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.moez.qksms.ui.SmsMainActivity;
import com.valvovex.largelauncher.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSmsManager;

/**
 * The SMS screen the contact detail's Message button opens (the outside SMS app's stand-in): the
 * number comes with the sms: uri, the user writes the text, SmsManager sends it.
 */
@RunWith(RobolectricTestRunner.class)
public class SmsScreenTest {

    /** The screen's field, found by the hint it shows. */
    private static EditText field(Activity activity, String hint) {
        // The search is depth-first and the first match wins. A TextView with the same text found
        // before the field would make this cast fail.
        return (EditText) find(activity.getWindow().getDecorView(), hint);
    }

    /**
     * Walks the tree in pre-order, testing the node itself before its children, and returns null
     * when nothing matches.
     */
    private static View find(View view, String text) {
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            // String.valueOf turns a null hint into the text "null" rather than throwing, so views
            // without a hint are compared safely.
            if (text.equals(String.valueOf(textView.getHint())) || text.equals(textView.getText().toString())) {
                return view;
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Before
    public void setUp() {
        // SmsManager.getDefault() outlives a test, with the last message it recorded.
        smsManager().clearLastSentTextMessageParams();
    }

    private static ShadowSmsManager smsManager() {
        return shadowOf(SmsManager.getDefault());
    }

    @Test
    public void sendsTheTextToTheContactsNumber() {
        registerContactsProvider();
        Contact grandma = createContact("Grandma", "555 0101");
        Intent open = new Intent(RuntimeEnvironment.getApplication(), ContactDetailActivity.class).setData(grandma.getLookupUri());
        // setup() runs create, start and resume, so the detail screen's views exist before the
        // Message button is clicked.
        ContactDetailActivity detail = Robolectric.buildActivity(ContactDetailActivity.class, open).setup().get();
        click(detail.findViewById(R.id.send_sms_btn));
        // The intent the Message button started is fed straight into the compose screen, so the
        // check covers exactly what the detail screen sends.
        Intent sms = shadowOf(detail).getNextStartedActivity();

        SmsMainActivity screen = Robolectric.buildActivity(SmsMainActivity.class, sms).setup().get();
        // The number arrives as stored on the contact, space included.
        assertEquals("555 0101", field(screen, "Phone number").getText().toString());
        // Nothing is sent without a text.
        Button send = (Button) find(screen.getWindow().getDecorView(), "Send");
        click(send);
        // An empty message puts an error on the message field and sends nothing.
        assertNotNull(field(screen, "Write your message").getError());
        assertNull(smsManager().getLastSentTextMessageParams());

        field(screen, "Write your message").setText("Coming for tea on Sunday?");
        click(send);
        ShadowSmsManager.TextSmsParams sent = smsManager().getLastSentTextMessageParams();
        assertEquals("555 0101", sent.getDestinationAddress());
        assertEquals("Coming for tea on Sunday?", sent.getText());
        // A successful send closes the screen.
        assertTrue(screen.isFinishing());
    }

    @Test
    public void asksForTheNumberWhenNoneCame() {
        // As the settings' message button opens it: no sms: uri.
        Intent open = new Intent(RuntimeEnvironment.getApplication(), SmsMainActivity.class).putExtra("type", 2);
        SmsMainActivity screen = Robolectric.buildActivity(SmsMainActivity.class, open).setup().get();
        EditText number = field(screen, "Phone number");
        assertEquals("", number.getText().toString());
        // With no number supplied, focus starts in the empty number field.
        assertTrue(number.hasFocus());
        field(screen, "Write your message").setText("Hello");
        Button send = (Button) find(screen.getWindow().getDecorView(), "Send");
        click(send);
        // With text but no number, the number field gets the error and the screen stays open.
        assertNotNull(number.getError());
        assertNull(smsManager().getLastSentTextMessageParams());
        assertFalse(screen.isFinishing());

        number.setText("555 0777");
        click(send);
        // The number typed by the user is the one sent to, in the same format it was entered.
        assertEquals("555 0777", smsManager().getLastSentTextMessageParams().getDestinationAddress());
    }
}
