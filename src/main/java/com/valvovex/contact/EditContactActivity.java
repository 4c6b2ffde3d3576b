/*
 * Edits one contact on a form with a name field, three number rows and a photo. onCreate copies up
 * to three non-empty numbers into phones. Each add or remove first reads the fields back into
 * phones, then changes the list and redraws the rows from it, so the list and the visible fields
 * stay in step. Saving builds the final numbers and the ones to delete, then creates or updates
 * through ContactUtils depending on whether the contact has an id. A picked photo is scaled and
 * held as JPEG bytes until then.
 */
package com.valvovex.contact;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.valvovex.base.BaseActivity;
import com.valvovex.largelauncher.R;
import com.valvovex.view.CommonDialog;
import com.valvovex.view.ToastHelper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Adds a contact, or edits or deletes one: a name, up to three numbers and a photo, saved through
 * ContactUtils. Returns RESULT_OK after a save or a delete, so the caller reloads.
 */
public class EditContactActivity extends BaseActivity {
    /**
     * Request code for the photo picker; results for any other code go to the base class.
     */
    private static final int REQUEST_PICK_PHOTO = 1;
    /**
     * Matches the three number fields; phones never grows past it because the add button is hidden
     * at this count.
     */
    private static final int MAX_PHONE_NUMBERS = 3;
    // longest side of a stored photo, in pixels
    private static final int PHOTO_SIZE = 512;

    @BindView(R.id.title)
    TextView mTitleView;
    @BindView(R.id.action_menu_done)
    ImageView mMenuDone;
    @BindView(R.id.avatar)
    ImageView mAvatar;
    @BindView(R.id.name)
    EditText mNameView;
    @BindView(R.id.phone_number_1)
    EditText mPhoneNumber1View;
    @BindView(R.id.remove_number_1)
    ImageView mRemoveNumber1Btn;
    @BindView(R.id.phone_number_2)
    EditText mPhoneNumber2View;
    @BindView(R.id.remove_number_2)
    ImageView mRemoveNumber2Btn;
    @BindView(R.id.phone_number_3)
    EditText mPhoneNumber3View;
    @BindView(R.id.remove_number_3)
    ImageView mRemoveNumber3Btn;
    @BindView(R.id.add_number_btn)
    FrameLayout mAddNumberBtn;
    @BindView(R.id.delete_btn)
    FrameLayout mDeleteBtn;
    @BindView(R.id.phone_number_2_container)
    RelativeLayout mPhoneNumber2Container;
    @BindView(R.id.phone_number_3_container)
    RelativeLayout mPhoneNumber3Container;

    // the contact being edited; a new one has no contact id
    private Contact contact;
    // the numbers shown, one per visible field, in order
    private List<Contact.PhoneNumber> phones = new ArrayList<>();
    // stored numbers the user removed, deleted on save
    private List<Contact.PhoneNumber> removedPhones = new ArrayList<>();
    // a newly chosen photo, null while the photo is unchanged
    private byte[] photoBytes;

    /**
     * Opens the screen for a new contact, with the number filled in when one is given.
     */
    public static void startAddContact(Activity activity, String phoneNumber, int requestCode) {
        Intent intent = new Intent(activity, EditContactActivity.class);
        intent.putExtra("phoneNumber", phoneNumber);
        activity.startActivityForResult(intent, requestCode);
    }

    public static void startEditContact(Activity activity, Contact contact, int requestCode) {
        Intent intent = new Intent(activity, EditContactActivity.class);
        intent.putExtra("contact", contact);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_contact);
        ButterKnife.bind(this);

        // With no contact extra, the screen adds a new contact, prefilled with the phoneNumber
        // extra when that is not empty, and hides the delete button.
        contact = getIntent().getParcelableExtra("contact");
        if (contact == null) {
            contact = new Contact();
            String number = getIntent().getStringExtra("phoneNumber");
            if (!TextUtils.isEmpty(number)) {
                contact.addPhoneNumber(number);
            }
            mTitleView.setText(R.string.phoneAddContact);
            mDeleteBtn.setVisibility(View.GONE);
        } else {
            mTitleView.setText(R.string.edit_contact);
            mNameView.setText(contact.getDisplayName());
            Bitmap photo = ContactUtils.loadContactPhoto(contact);
            if (photo != null) {
                mAvatar.setImageBitmap(photo);
            }
        }
        // Numbers past the third are not put in phones, so they are not shown.
        for (Contact.PhoneNumber phone : contact.getPhoneNumbers()) {
            // contacts read without their numbers carry one empty placeholder
            if (!TextUtils.isEmpty(phone.number) && phones.size() < MAX_PHONE_NUMBERS) {
                phones.add(phone);
            }
        }
        // At least one row is kept so there is a field to type into; a contact whose only number
        // is the empty placeholder gets a fresh blank number here.
        if (phones.isEmpty()) {
            phones.add(new Contact.PhoneNumber());
        }
        showPhoneNumbers();
    }

    /**
     * Index i of this array is the field for phones.get(i); readPhoneNumbers and showPhoneNumbers
     * both rely on that order.
     */
    private EditText[] numberViews() {
        return new EditText[]{mPhoneNumber1View, mPhoneNumber2View, mPhoneNumber3View};
    }

    /**
     * Fills one field per number; the second and third rows show only while they hold a number.
     */
    private void showPhoneNumbers() {
        EditText[] views = numberViews();
        for (int i = 0; i < views.length; i++) {
            views[i].setText(i < phones.size() ? phones.get(i).number : "");
        }
        mPhoneNumber2Container.setVisibility(phones.size() > 1 ? View.VISIBLE : View.GONE);
        mPhoneNumber3Container.setVisibility(phones.size() > 2 ? View.VISIBLE : View.GONE);
        mAddNumberBtn.setVisibility(phones.size() < MAX_PHONE_NUMBERS ? View.VISIBLE : View.GONE);
    }

    /**
     * Copies what the user typed back into the numbers.
     */
    private void readPhoneNumbers() {
        // Needs phones to hold at most three numbers, one per field; each number's text is
        // replaced in place, so stored numbers keep their ids.
        EditText[] views = numberViews();
        for (int i = 0; i < phones.size(); i++) {
            phones.get(i).number = views[i].getText().toString().trim();
        }
    }

    /**
     * Fields are read back first so text typed in the other rows survives the redraw; rows below
     * the removed one move up. Example: removing index 0 of [A, B, C] shows B in the first field,
     * C in the second and hides the third row.
     */
    private void removePhoneNumber(int index) {
        readPhoneNumbers();
        Contact.PhoneNumber removed = phones.remove(index);
        // A number whose id is not -1 is stored, so it is kept for deletion on save; a number
        // added on this screen is simply dropped.
        if (removed.id != -1) {
            removedPhones.add(removed);
        }
        if (phones.isEmpty()) {
            phones.add(new Contact.PhoneNumber());
        }
        showPhoneNumbers();
    }

    @OnClick(R.id.remove_number_1)
    public void onClickRemoveNumber1(View view) {
        removePhoneNumber(0);
    }

    @OnClick(R.id.remove_number_2)
    public void onClickRemoveNumber2(View view) {
        removePhoneNumber(1);
    }

    @OnClick(R.id.remove_number_3)
    public void onClickRemoveNumber3(View view) {
        removePhoneNumber(2);
    }

    @OnClick(R.id.add_number_btn)
    public void onClickAddNumber(View view) {
        readPhoneNumbers();
        phones.add(new Contact.PhoneNumber());
        showPhoneNumbers();
        // The new number is last in phones, so its field is the one at phones.size() - 1.
        numberViews()[phones.size() - 1].requestFocus();
    }

    @OnClick(R.id.action_menu_done)
    public void onClickMenuDone(View view) {
        // Reads the fields first so the checks below see what is typed now.
        readPhoneNumbers();
        String name = mNameView.getText().toString().trim();
        if (name.isEmpty()) {
            ToastHelper.getInstance().show(R.string.contact_name_required, this);
            return;
        }
        List<Contact.PhoneNumber> numbers = new ArrayList<>();
        // Copied so a save that is refused or fails leaves removedPhones as it was for the next
        // attempt; cleared stored numbers go only into this copy.
        List<Contact.PhoneNumber> deleted = new ArrayList<>(removedPhones);
        for (Contact.PhoneNumber phone : phones) {
            if (!phone.number.isEmpty()) {
                numbers.add(phone);
            } else if (phone.id != -1) {
                // a stored number the user cleared
                deleted.add(phone);
            }
        }
        // Example: rows "A" and a stored number emptied by the user give numbers [A] and put the
        // second in deleted; with every row empty the save stops here.
        if (numbers.isEmpty()) {
            ToastHelper.getInstance().show(R.string.contact_number_required, this);
            return;
        }

        contact.setDisplayName(name);
        contact.getPhoneNumbers().clear();
        contact.getPhoneNumbers().addAll(numbers);
        // A contact with no contact id is created; otherwise it is updated and the deleted numbers
        // are passed along. photoBytes is null unless a new photo was picked.
        boolean saved = contact.getContactId() == null
                ? ContactUtils.createContact(contact, photoBytes)
                : ContactUtils.updateContact(contact, photoBytes, deleted);
        if (!saved) {
            ToastHelper.getInstance().show(R.string.contact_save_failed, this);
            return;
        }
        setResult(RESULT_OK);
        finish();
    }

    @OnClick(R.id.delete_btn)
    public void onClickDeleteBtn(View view) {
        new CommonDialog.Builder(this)
                .setMessage(getString(R.string.contact_delete_confirm, contact.getDisplayName()))
                .setPositiveButton(R.string.contact_delete, dialog -> {
                    dialog.dismiss();
                    // The screen closes with RESULT_OK only when the delete succeeded; otherwise
                    // it stays open.
                    if (ContactUtils.deleteContact(contact)) {
                        setResult(RESULT_OK);
                        finish();
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    @OnClick(R.id.set_avatar_btn)
    public void onClickSetAvatar(View view) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        startActivityForResult(intent, REQUEST_PICK_PHOTO);
    }

    @OnClick(R.id.action_menu_cancel)
    public void onClickMenuCancel(View view) {
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_PICK_PHOTO) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
        if (resultCode != RESULT_OK || data == null || data.getData() == null) {
            return;
        }
        Bitmap picture = null;
        // A stream that cannot be opened or read leaves picture null, which is reported the same
        // way as an image that cannot be decoded.
        try (InputStream in = getContentResolver().openInputStream(data.getData())) {
            picture = BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            // shown as a picture that could not be read
        }
        if (picture == null) {
            ToastHelper.getInstance().show(R.string.contact_photo_failed, this);
            return;
        }
        // The longest side is brought down to PHOTO_SIZE and never scaled up. Example: 2000x1500
        // gives a scale of 0.256 and a 512x384 photo; 300x200 keeps a scale of 1.
        float scale = Math.min(1f, (float) PHOTO_SIZE / Math.max(picture.getWidth(), picture.getHeight()));
        // Math.max keeps each side at least one pixel: 4000x3 scales its height to round(0.384) =
        // 0, which becomes 1.
        Bitmap photo = Bitmap.createScaledBitmap(picture, Math.max(1, Math.round(picture.getWidth() * scale)),
                Math.max(1, Math.round(picture.getHeight() * scale)), true);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
        // The new avatar shows at once, but the bytes are only stored when the contact is saved.
        photoBytes = out.toByteArray();
        mAvatar.setImageBitmap(photo);
    }
}
