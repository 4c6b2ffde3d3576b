/*
 * Binds ContactDetailActivity's fields and click handlers to views under the source view. The
 * constructor looks up each required view by id, stores it in the activity's field and attaches a
 * DebouncingOnClickListener that calls onClick, onClickSendSms or onClickCall. The send and call
 * buttons get listeners but no fields. unbind clears the fields and listeners and may be called
 * only once.
 */
package com.valvovex.contact;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.valvovex.largelauncher.R;

import me.grantland.widget.AutofitTextView;

public class ContactDetailActivity_ViewBinding implements Unbinder {

    private ContactDetailActivity target;

    /**
     * Kept so that unbind can remove the listeners from these views.
     */
    private View viewAddBtn;
    private View viewMenu;
    private View viewSendSms;
    private View viewCall;

    public ContactDetailActivity_ViewBinding(final ContactDetailActivity target, View source) {
        this.target = target;

        View view;
        // The description text is used in the exception message when the view is missing from the
        // layout.
        view = Utils.findRequiredView(source, R.id.add_btn, "field 'mAddBtn' and method 'onClick'");
        target.mAddBtn = view;
        viewAddBtn = view;
        view.setOnClickListener(new DebouncingOnClickListener() {

            @Override
            public void doClick(View v) {
                // Both add_btn and menu call onClick, which tells them apart by view id.
                target.onClick(v);
            }

        });

        target.mAvatarView = Utils.findRequiredViewAsType(source, R.id.avatar, "field 'mAvatarView'", ImageView.class);

        view = Utils.findRequiredView(source, R.id.menu, "field 'mMenuBtn' and method 'onClick'");
        target.mMenuBtn = view;
        viewMenu = view;
        view.setOnClickListener(new DebouncingOnClickListener() {

            @Override
            public void doClick(View v) {
                target.onClick(v);
            }

        });

        target.mNameView = Utils.findRequiredViewAsType(source, R.id.name, "field 'mNameView'", AutofitTextView.class);

        target.mPhoneNumberList = Utils.findRequiredViewAsType(source, R.id.phone_number_list, "field 'mPhoneNumberList'", LinearLayout.class);

        // Only the handler is bound here; the activity has no field for this button.
        view = Utils.findRequiredView(source, R.id.send_sms_btn, "method 'onClickSendSms'");
        this.viewSendSms = view;
        view.setOnClickListener(new DebouncingOnClickListener() {

            @Override
            public void doClick(View v) {
                target.onClickSendSms(v);
            }

        });

        view = Utils.findRequiredView(source, R.id.call_btn, "method 'onClickCall'");
        this.viewCall = view;
        view.setOnClickListener(new DebouncingOnClickListener() {

            @Override
            public void doClick(View v) {
                target.onClickCall(v);
            }

        });
    }

    @Override
    public void unbind() {
        final ContactDetailActivity target = this.target;
        // A null target means unbind has already run, so a second call throws.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Clearing target first means that any later unbind fails at the check above.
        this.target = null;

        target.mAddBtn = null;
        target.mAvatarView = null;
        target.mMenuBtn = null;
        target.mNameView = null;
        target.mPhoneNumberList = null;

        // Removing the listeners drops the references to the activity that each anonymous listener
        // holds.
        this.viewAddBtn.setOnClickListener(null);
        this.viewAddBtn = null;
        this.viewMenu.setOnClickListener(null);
        this.viewMenu = null;
        this.viewSendSms.setOnClickListener(null);
        this.viewSendSms = null;
        this.viewCall.setOnClickListener(null);
        this.viewCall = null;
    }

}
