/*
 * Shows one contact, found by a lookup URI in the intent data or by a "phoneNumber" extra. A
 * number that matches no contact is shown as an unknown number, with an add button in place of the
 * menu. The call and SMS buttons use the contact's numbers and offer a picker when there is more
 * than one. Adding or editing starts EditContactActivity with request code 2001 or 2000, and
 * onActivityResult reloads the contact from the same intent.
 */
package com.valvovex.contact;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.valvovex.base.BaseActivity;
import com.valvovex.common.util.CommonUtil;
import com.valvovex.common.util.LookupKeyUtils;
import com.valvovex.largelauncher.R;
import com.valvovex.view.BottomMenuDialog;
import com.valvovex.view.ToastHelper;

import java.util.ArrayList;
import java.util.List;

import me.grantland.widget.AutofitTextView;

public class ContactDetailActivity extends BaseActivity {

    @BindView(R.id.add_btn)
    View mAddBtn;

    @BindView(R.id.avatar)
    ImageView mAvatarView;

    @BindView(R.id.menu)
    View mMenuBtn;

    @BindView(R.id.name)
    AutofitTextView mNameView;

    @BindView(R.id.phone_number_list)
    LinearLayout mPhoneNumberList;

    // 当前显示联系人
    private Contact contact;

    /**
     * 跳转到联系人详情页面
     */
    public static void startWithUri(final Activity activity, final Uri uri) {
        // In loadContact the data URI takes precedence over a phone number extra.
        Intent intent = new Intent(activity, ContactDetailActivity.class);
        intent.setData(uri);
        activity.startActivity(intent);
    }

    /**
     * 跳转到联系人详情页面
     */
    public static void startWithPhoneNumber(final Activity activity, final String phoneNumber) {
        Intent intent = new Intent(activity, ContactDetailActivity.class);
        // The key "phoneNumber" must match the one loadContact reads.
        intent.putExtra("phoneNumber", phoneNumber);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_detail);
        ButterKnife.bind(this);

        // The return keeps showContact from running with a null contact.
        if (!this.loadContact()) {
            ToastHelper.getInstance().show(R.string.contact_not_exist, this);
            this.finish();
            return;
        }
        this.showContact();
    }

    private boolean loadContact() {
        final Uri uri = this.getIntent().getData();
        final String phoneNumber = this.getIntent().getStringExtra("phoneNumber");
        // With neither a URI nor a number there is nothing to look up.
        if (uri == null && TextUtils.isEmpty(phoneNumber)) {
            return false;
        }

        if (uri != null) {
            // queryContact may return null, and then loadContact returns false.
            this.contact = ContactUtils.queryContact(uri);
        } else {
            this.contact = ContactUtils.findContactByPhone(phoneNumber);
            if (this.contact != null) {// the lookup carries only the matched number: read the whole contact
                this.contact = ContactUtils.queryContact(this.contact.getLookupUri());
            }
            if (this.contact == null) {// 联系人不存在，按照陌生号码处理
                // In the phone path the contact is never null from here on, so loadContact returns
                // true. It holds one normalized number and a null display name, and showContact
                // treats the null name as an unknown number.
                this.contact = new Contact();

                Contact.PhoneNumber phone = new Contact.PhoneNumber();
                phone.number = LookupKeyUtils.normalizePhoneNumber(phoneNumber);
                this.contact.addPhoneEntry(phone);

                this.contact.setDisplayName(null);
            }
        }

        return this.contact != null;
    }

    private void showContact() {
        // Clears old rows so that a reload after adding or editing does not duplicate them.
        this.mPhoneNumberList.removeAllViews();
        if (this.contact.getDisplayName() == null) {// 陌生号码
            // The name field shows the number itself, and the list shows the unknown_number text
            // instead.
            this.mNameView.setText(this.contact.getFirstPhoneNumber());
            this.mMenuBtn.setVisibility(View.GONE);
            this.mAddBtn.setVisibility(View.VISIBLE);

            this.addPhoneNumberView(this.getString(R.string.unknown_number));
        } else {
            // An unknown number just added as a contact reloads into this branch.
            this.mMenuBtn.setVisibility(View.VISIBLE);
            this.mAddBtn.setVisibility(View.GONE);
            this.mNameView.setText(this.contact.getDisplayName());
            // When there is no photo, the avatar keeps whatever the layout sets.
            final Bitmap photo = ContactUtils.loadContactPhoto(this.contact);
            if (photo != null) {
                this.mAvatarView.setImageBitmap(photo);
            }

            final List<Contact.PhoneNumber> phoneNumbers = this.contact.getPhoneNumbers();
            if (phoneNumbers != null) {
                for (final Contact.PhoneNumber phone : phoneNumbers) {
                    this.addPhoneNumberView(phone.number);
                }
            }
        }
    }

    private void addPhoneNumberView(final String phoneNumber) {
        // Inflated with attachToRoot false and added below, so it takes layout params from the
        // list.
        final TextView view = (TextView)this.getLayoutInflater().inflate(R.layout.item_contact_detail_phone_number, this.mPhoneNumberList, false);
        view.setText(phoneNumber);
        this.mPhoneNumberList.addView(view);
    }

    @OnClick(R.id.send_sms_btn)
    public void onClickSendSms(final View v) {
        final List<Contact.PhoneNumber> phoneNumbers = this.contact.getPhoneNumbers();
        // With more than one number the user picks one; the index from the dialog is looked up
        // again in getPhoneNumbers, and -1 means nothing was chosen.
        if (phoneNumbers.size() > 1) {
            this.showNumberPicker(R.string.send_msg_to, i -> {
                if (i != -1) {
                    this.sendSms(this.contact.getPhoneNumbers().get(i).number);
                }
            });
        } else if (!CommonUtil.isEmptyCollection(phoneNumbers)) {
            this.sendSms(this.contact.getFirstPhoneNumber());
        }
    }

    private void sendSms(final String number) {
        final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.fromParts("sms", number, null));
        // Limiting the intent to this app's package sends the SMS view to this app's own handler.
        intent.setPackage(this.getPackageName());
        this.startActivity(intent);
    }

    @OnClick(R.id.call_btn)
    public void onClickCall(final View v) {
        final List<Contact.PhoneNumber> phoneNumbers = this.contact.getPhoneNumbers();
        if (phoneNumbers.size() > 1) {
            this.showNumberPicker(R.string.call_number, i -> {
                if (i != -1) {
                    this.call(this.contact.getPhoneNumbers().get(i).number);
                }
            });
        } else if (!CommonUtil.isEmptyCollection(phoneNumbers)) {
            this.call(this.contact.getFirstPhoneNumber());
        }
    }

    private void call(final String number) {
        // ACTION_CALL places the call at once, which needs the CALL_PHONE permission.
        this.startActivity(new Intent(Intent.ACTION_CALL, Uri.fromParts("tel", number, null)));
    }

    private void showNumberPicker(final int titleResId, final BottomMenuDialog.OptionListener listener) {
        // Keeps the contact's order, so the picker index maps back to getPhoneNumbers().get(i).
        final List<String> phoneNumbers = new ArrayList<>(this.contact.getPhoneNumbers().size());
        for (final Contact.PhoneNumber phoneNumberObj : this.contact.getPhoneNumbers()) {
            phoneNumbers.add(phoneNumberObj.number);
        }
        final BottomMenuDialog dialog = new BottomMenuDialog(this, phoneNumbers, listener);
        dialog.show();
        dialog.setTitle(titleResId);
    }

    @OnClick({ R.id.add_btn, R.id.menu })
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.add_btn:
                // For an unknown number the first number is its only one; the result comes back
                // with code 2001.
                EditContactActivity.startAddContact(this, this.contact.getFirstPhoneNumber(), 2001);
                break;
            case R.id.menu: {
                final List<String> menuList = new ArrayList<>();
                menuList.add(this.getString(R.string.menu_edit));
                // A one-item menu: index 0 is edit, which reports back with code 2000.
                new BottomMenuDialog(this, menuList, i -> {
                    if (i == 0) {
                        EditContactActivity.startEditContact(this, this.contact, 2000);
                    }
                }).show();
                break;
            }
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            // A successful add or edit reloads the contact; a contact the editor deleted closes the
            // screen. Other successful results are not passed to super.
            if (requestCode == 2001 || requestCode == 2000) {
                // loadContact reads the original intent again, so a contact opened by an unknown
                // number is looked up by that number once more and now matches the added contact.
                if (this.loadContact()) {
                    this.showContact();
                } else {
                    this.finish();
                }
            }
        } else {
            // Only results that are not RESULT_OK reach super.
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

}
