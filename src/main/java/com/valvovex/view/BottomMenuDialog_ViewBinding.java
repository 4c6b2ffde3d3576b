/*
 * Butter Knife binding for BottomMenuDialog. It looks up the title and the option list, and it
 * routes clicks on the cancel button to the dialog's onCancel. unbind() clears those fields and
 * the click listener, and it can run only once.
 */
package com.valvovex.view;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.valvovex.largelauncher.R;

public class BottomMenuDialog_ViewBinding implements Unbinder {
    private BottomMenuDialog target;

    /**
     * The cancel view is kept so that unbind can detach its click listener.
     */
    private View cancelButton;

    public BottomMenuDialog_ViewBinding(BottomMenuDialog target, View source) {
        this.target = target;

        target.mTitleView = Utils.findRequiredViewAsType(source, R.id.title, "field 'mTitleView'", TextView.class);
        target.mOptionListView = Utils.findRequiredViewAsType(source, R.id.options, "field 'mOptionListView'", ListView.class);
        View view;
        view = Utils.findRequiredView(source, R.id.cancel_btn, "method 'onCancel'");
        cancelButton = view;
        // DebouncingOnClickListener turns quick repeated taps into a single doClick, so onCancel
        // is not called twice for one double tap.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onCancel(v);
            }
        });
    }

    @Override
    public void unbind() {
        BottomMenuDialog target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mTitleView = null;
        target.mOptionListView = null;

        // Removing the listener stops later clicks from reaching a dialog that is no longer bound.
        cancelButton.setOnClickListener(null);
        cancelButton = null;
    }
}
