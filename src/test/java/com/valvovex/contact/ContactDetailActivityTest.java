/*
 * Robolectric tests for the contact detail screen, opened either by a contact lookup URI or by a
 * phone number extra. Before each test the contacts provider is registered and one contact with
 * two numbers is stored. The tests click through Call, Message, Edit, Add and Delete and check
 * each intent the screen starts. runEditor takes the editor the screen started for a result, lets
 * the test act in it, then hands the editor's result code and intent back. Each change is thereby
 * checked on the detail screen as well as in the editor.
 */
package com.valvovex.contact;

import static com.valvovex.contact.ContactsTestSupport.chooseMenuOption;
import static com.valvovex.contact.ContactsTestSupport.createContact;
import static com.valvovex.contact.ContactsTestSupport.idle;
import static com.valvovex.contact.ContactsTestSupport.registerContactsProvider;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.moez.qksms.ui.SmsMainActivity;
import com.valvovex.largelauncher.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ContactDetailActivityTest {
    /**
     * Made anew in setUp, so each test starts from the same two numbers, 555 0101 and 555 0102.
     */
    private Contact grandma;

    @Before
    public void setUp() {
        registerContactsProvider();
        grandma = createContact("Grandma", "555 0101", "555 0102");
    }

    /**
     * The caller supplies only data or extras; the component is filled in here. setup() creates,
     * starts and resumes the activity, so it is on screen when returned.
     */
    private static ContactDetailActivity open(Intent intent) {
        intent.setClass(RuntimeEnvironment.getApplication(), ContactDetailActivity.class);
        return Robolectric.buildActivity(ContactDetailActivity.class, intent).setup().get();
    }

    /**
     * Each child of the number list is cast to TextView, so any other kind of child view in that
     * list breaks this helper.
     */
    private static List<String> numbers(ContactDetailActivity activity) {
        LinearLayout list = activity.mPhoneNumberList;
        List<String> numbers = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            numbers.add(((TextView) list.getChildAt(i)).getText().toString());
        }
        return numbers;
    }

    /** Runs the editor the detail screen started, lets the test edit, and hands its result back. */
    private static void runEditor(ContactDetailActivity detail, int requestCode, EditorSteps steps) {
        // Each call takes the next started-for-result intent not yet read, so it must follow the
        // click that opened the editor.
        ShadowActivity.IntentForResult started = shadowOf(detail).getNextStartedActivityForResult();
        assertEquals(EditContactActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(requestCode, started.requestCode);
        EditContactActivity editor = Robolectric.buildActivity(EditContactActivity.class, started.intent).setup().get();
        steps.edit(editor);
        idle();
        // The editor has to have finished itself. Otherwise its result code and intent are not
        // final.
        assertTrue(editor.isFinishing());
        // The editor's result goes to the detail screen's onActivityResult under the request code
        // it was started with.
        shadowOf(detail).receiveResult(started.intent, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        // Lets work the detail screen posts on the result, such as reloading the contact, finish
        // before the test asserts.
        idle();
    }

    /**
     * Kept to one method so each test can pass its edits as a lambda.
     */
    interface EditorSteps {
        void edit(EditContactActivity editor);
    }

    @Test
    public void byUriCallsMessagesEditsAndDeletes() {
        ContactDetailActivity detail = open(new Intent().setData(grandma.getLookupUri()));
        assertEquals("Grandma", detail.mNameView.getText().toString());
        assertEquals(Arrays.asList("555 0101", "555 0102"), numbers(detail));
        assertEquals(View.GONE, detail.mAddBtn.getVisibility());
        assertEquals(View.VISIBLE, detail.mMenuBtn.getVisibility());

        // Two numbers: Call asks which one.
        detail.findViewById(R.id.call_btn).performClick();
        // Options are indexed from zero, so 1 is the second number, 555 0102.
        chooseMenuOption(1);
        Intent call = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The number goes into the tel URI as stored, with its space.
        assertEquals(Uri.fromParts("tel", "555 0102", null), call.getData());

        // Message goes to the app's own SMS screen.
        detail.findViewById(R.id.send_sms_btn).performClick();
        chooseMenuOption(0);
        Intent sms = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, sms.getAction());
        assertEquals(Uri.fromParts("sms", "555 0101", null), sms.getData());
        // Resolving the intent shows the app's own SMS screen handles sms URIs.
        ResolveInfo handler = detail.getPackageManager().resolveActivity(sms, 0);
        assertEquals(SmsMainActivity.class.getName(), handler.activityInfo.name);

        // Menu, Edit: the editor gets the contact; after a save the screen shows the change.
        detail.mMenuBtn.performClick();
        // Option 0 of the menu is Edit.
        chooseMenuOption(0);
        // 2000 is the request code for editing an existing contact; adding uses 2001, as in
        // byPhoneNumber.
        runEditor(detail, 2000, editor -> {
            editor.mNameView.setText("Granny");
            // Removing the first number leaves only 555 0102.
            editor.onClickRemoveNumber1(null);
            editor.mMenuDone.performClick();
        });
        assertEquals("Granny", detail.mNameView.getText().toString());
        assertEquals(Arrays.asList("555 0102"), numbers(detail));

        // One number: Call dials it straight away.
        detail.findViewById(R.id.call_btn).performClick();
        // No chooser this time: the call starts at once.
        assertEquals(Uri.fromParts("tel", "555 0102", null), shadowOf(detail).getNextStartedActivity().getData());

        // Deleted in the editor: the screen closes rather than show a contact that is gone.
        detail.mMenuBtn.performClick();
        chooseMenuOption(0);
        runEditor(detail, 2000, editor -> {
            editor.mDeleteBtn.performClick();
            // Delete asks for confirmation in a dialog. The dialog is shown only after the looper
            // runs, and only then can its confirm button be pressed.
            idle();
            ShadowDialog.getLatestDialog().findViewById(R.id.confirm_button).performClick();
        });
        assertTrue(detail.isFinishing());
    }

    @Test
    public void byPhoneNumber() {
        // A number of a stored contact, written another way: the whole contact shows.
        ContactDetailActivity detail = open(new Intent().putExtra("phoneNumber", "555-0102"));
        assertEquals("Grandma", detail.mNameView.getText().toString());
        assertEquals(Arrays.asList("555 0101", "555 0102"), numbers(detail));

        // An unknown number shows as such, with a button that adds it as a contact.
        detail = open(new Intent().putExtra("phoneNumber", "555 9999"));
        // The number stands in for a name, with its space removed.
        assertEquals("5559999", detail.mNameView.getText().toString());
        assertEquals(Arrays.asList("Unknown number"), numbers(detail));
        assertEquals(View.VISIBLE, detail.mAddBtn.getVisibility());
        // With no stored contact there is nothing to edit or delete, so the menu is hidden.
        assertEquals(View.GONE, detail.mMenuBtn.getVisibility());
        detail.mAddBtn.performClick();
        runEditor(detail, 2001, editor -> {
            // The editor arrives with the number already filled in.
            assertEquals("5559999", editor.mPhoneNumber1View.getText().toString());
            editor.mNameView.setText("Plumber");
            editor.mMenuDone.performClick();
        });
        assertEquals("Plumber", detail.mNameView.getText().toString());
        assertEquals(Arrays.asList("5559999"), numbers(detail));
        // The number now belongs to a contact, so the add button hides again.
        assertEquals(View.GONE, detail.mAddBtn.getVisibility());

        // Neither a contact nor a number: a notice, and the screen closes.
        detail = open(new Intent());
        assertTrue(detail.isFinishing());
        assertEquals("This contact does not exist", ShadowToast.getTextOfLatestToast());
    }
}
