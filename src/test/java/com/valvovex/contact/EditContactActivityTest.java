/*
 * Drives the contact editor through its fields and buttons, then checks what reached the contacts
 * provider by querying it again through ContactUtils. One test covers adding: blank names, missing
 * numbers and duplicate names refused, and the three number rows. The other covers editing, the
 * photo and delete on one contact while a second contact, whose contact and raw contact ids
 * differ, stays untouched. Every save goes through click, which runs the main looper afterwards.
 */
package com.valvovex.contact;

import static com.valvovex.contact.ContactsTestSupport.click;
import static com.valvovex.contact.ContactsTestSupport.createContact;
import static com.valvovex.contact.ContactsTestSupport.registerContactsProvider;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProviderOperation;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.RawContacts;
import android.view.View;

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

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EditContactActivityTest {

    @Before
    public void setUp() {
        registerContactsProvider();
    }

    /**
     * Without a contact extra the editor opens in add mode; with one it opens for editing.
     */
    private static EditContactActivity openEditor(Contact contact) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditContactActivity.class);
        if (contact != null) {
            intent.putExtra("contact", contact);
        }
        return Robolectric.buildActivity(EditContactActivity.class, intent).setup().get();
    }

    /**
     * Reads the numbers back from the provider by lookup uri, so they show what was stored, not
     * what the Contact object held.
     */
    private static List<String> numbers(Contact contact) {
        List<String> numbers = new ArrayList<>();
        for (Contact.PhoneNumber phone : ContactUtils.queryContact(contact.getLookupUri()).getPhoneNumbers()) {
            numbers.add(phone.number);
        }
        return numbers;
    }

    private static void save(EditContactActivity editor) {
        // click runs the looper after the tap, so a second save in the same test is not dropped.
        click(editor.mMenuDone);
    }

    @Test
    public void addsAContactWithUpToThreeNumbers() {
        EditContactActivity editor = openEditor(null);
        assertEquals("Add contact", editor.mTitleView.getText().toString());
        assertEquals(View.GONE, editor.mDeleteBtn.getVisibility());
        assertEquals(View.GONE, editor.mPhoneNumber2Container.getVisibility());

        // A blank name is refused, and so is a contact without a number.
        editor.mNameView.setText("   ");
        editor.mPhoneNumber1View.setText("555 0401");
        save(editor);
        assertEquals("Please enter a name", ShadowToast.getTextOfLatestToast());
        assertFalse(editor.isFinishing());
        editor.mNameView.setText("Dora");
        editor.mPhoneNumber1View.setText("");
        save(editor);
        assertEquals("Please enter a phone number", ShadowToast.getTextOfLatestToast());
        assertFalse(editor.isFinishing());
        // Neither refused save stored anything.
        assertNull(ContactUtils.findContactByDisplayName("Dora"));

        // Three rows at most; an empty row is left out.
        editor.mPhoneNumber1View.setText("555 0401");
        // Each tap shows one more row; once the third row is shown the add button is hidden.
        click(editor.mAddNumberBtn);
        click(editor.mAddNumberBtn);
        assertEquals(View.VISIBLE, editor.mPhoneNumber3Container.getVisibility());
        assertEquals(View.GONE, editor.mAddNumberBtn.getVisibility());
        // Row two stays empty, so only rows one and three are stored, in that order.
        editor.mPhoneNumber3View.setText("555 0403");
        save(editor);
        assertTrue(editor.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        Contact dora = ContactUtils.findContactByDisplayName("Dora");
        assertEquals(Arrays.asList("555 0401", "555 0403"), numbers(dora));

        // A second contact of the same name is not made.
        editor = openEditor(null);
        editor.mNameView.setText("Dora");
        editor.mPhoneNumber1View.setText("555 0499");
        save(editor);
        assertFalse(editor.isFinishing());
        assertEquals("Could not save. Is there already a contact with this name?", ShadowToast.getTextOfLatestToast());
        // The refused save left the first Dora's numbers as they were.
        assertEquals(Arrays.asList("555 0401", "555 0403"), numbers(dora));
    }

    @Test
    public void editsAndDeletesTheRightContact() throws Exception {
        Contact anna = createContact("Anna", "555 0101");
        // A sync adapter stores Anna from an account too; the provider joins it to her contact, so
        // from here on contact ids and raw contact ids no longer match.
        ArrayList<ContentProviderOperation> ops = new ArrayList<>();
        ops.add(ContentProviderOperation.newInsert(RawContacts.CONTENT_URI)
                .withValue(RawContacts.ACCOUNT_TYPE, "com.example.sync")
                .withValue(RawContacts.ACCOUNT_NAME, "anna@example.com").build());
        // The back reference takes the raw contact id returned by the first operation in the
        // batch.
        ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
                .withValue(ContactsContract.Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE)
                .withValue(StructuredName.DISPLAY_NAME, "Anna").build());
        RuntimeEnvironment.getApplication().getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
        Contact ben = createContact("Ben", "555 0201");
        // Still one Anna, so the account's raw contact was joined to her instead of becoming a
        // contact of its own.
        assertEquals(1, ContactUtils.queryContacts("display_name=?", new String[]{"Anna"}).size());

        // Rename Ben and give him a second number.
        EditContactActivity editor = openEditor(ben);
        assertEquals("Edit contact", editor.mTitleView.getText().toString());
        assertEquals("555 0201", editor.mPhoneNumber1View.getText().toString());
        editor.mNameView.setText("Benjamin");
        click(editor.mAddNumberBtn);
        editor.mPhoneNumber2View.setText("555 0202");
        save(editor);
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        assertEquals("Benjamin", ContactUtils.queryContact(ben.getLookupUri()).getDisplayName());
        assertEquals(Arrays.asList("555 0201", "555 0202"), numbers(ben));
        // Editing Ben must leave Anna's number alone.
        assertEquals(Arrays.asList("555 0101"), numbers(anna));

        // A photo picked from the gallery, stored at most 512 pixels wide; and the first number removed.
        editor = openEditor(ContactUtils.queryContact(ben.getLookupUri()));
        click(editor.findViewById(R.id.set_avatar_btn));
        ShadowActivity.IntentForResult pick = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        // An 800 by 600 picture served as PNG bytes at a content uri, where the editor reads the
        // picked image.
        Bitmap picture = Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888);
        picture.eraseColor(0xFF2E7D32);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        picture.compress(Bitmap.CompressFormat.PNG, 100, png);
        Uri pictureUri = Uri.parse("content://media/external/images/media/7");
        shadowOf(editor.getContentResolver()).registerInputStream(pictureUri, new ByteArrayInputStream(png.toByteArray()));
        shadowOf(editor).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(pictureUri));
        // Removing the first number moves the second up into row one and hides row two.
        editor.onClickRemoveNumber1(null);
        assertEquals("555 0202", editor.mPhoneNumber1View.getText().toString());
        assertEquals(View.GONE, editor.mPhoneNumber2Container.getVisibility());
        save(editor);
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        assertEquals(Arrays.asList("555 0202"), numbers(ben));
        Bitmap photo = ContactUtils.loadContactPhoto(ben);
        // 800 wide scales to 512, a factor of 0.64, and the height follows: 600 * 0.64 = 384.
        assertEquals(512, photo.getWidth());
        assertEquals(384, photo.getHeight());
        // The photo went only to Ben.
        assertNull(ContactUtils.loadContactPhoto(anna));

        // Delete asks first; cancelled, nothing happens.
        editor = openEditor(ContactUtils.queryContact(ben.getLookupUri()));
        click(editor.mDeleteBtn);
        // Cancel closes the dialog and leaves the editor open.
        click(ShadowDialog.getLatestDialog().findViewById(R.id.cancel_button));
        assertFalse(editor.isFinishing());
        click(editor.mDeleteBtn);
        click(ShadowDialog.getLatestDialog().findViewById(R.id.confirm_button));
        assertTrue(editor.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        // After confirming, Ben's lookup uri finds nothing while Anna keeps her number.
        assertNull(ContactUtils.queryContact(ben.getLookupUri()));
        assertEquals(Arrays.asList("555 0101"), numbers(anna));
    }
}
