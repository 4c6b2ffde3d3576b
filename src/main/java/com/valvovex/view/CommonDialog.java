/*
 * Builds and shows a dialog whose title, icon, message, custom view and up to two buttons come
 * from a Builder. The Builder only stores values, and build wraps them in a CommonDialog. Nothing
 * is applied until onCreate inflates the layout, looks up the views and calls applyConfig. From
 * there applyButtonDivider fills the content panel and the button panel, hides each one that has
 * nothing to show, and shows the divider between them only when both are visible. A button click
 * goes to the listener stored for that button, or dismisses the dialog when there is none.
 */
package com.valvovex.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.valvovex.largelauncher.R;

public class CommonDialog extends Dialog implements View.OnClickListener {

    /**
     * View fields stay null until onCreate looks them up, so the public setters below must not run
     * before the dialog is created.
     */
    protected TextView confirmButton;

    protected TextView cancelButton;

    protected View contentView;

    protected FrameLayout customFrame;

    protected ViewGroup buttonPanel;

    protected ViewGroup displayingPanel;

    protected TextView titleView;

    protected TextView messageView;

    protected ImageView iconView;

    /**
     * Kept for the apply steps run from onCreate and for the button listeners read in onClick.
     */
    protected final Builder builder;

    protected CommonDialog(Builder builder) {
        // Every CommonDialog uses the ValvovexDialog theme; the constructor is protected, so
        // instances come from Builder.build or from subclasses.
        super(builder.context, R.style.ValvovexDialog);
        this.builder = builder;
    }

    private void applyConfig() {
        // The dismiss runnable is posted on the content view, so the delay, 2000 ms unless
        // changed, counts from onCreate.
        if (builder.autoDismiss) {
            contentView.postDelayed(dismissRunnable, builder.autoDismissDelay);
        }
        setCancelable(builder.cancelable);
        // Must run after the views are looked up, because it fills both panels as well as setting
        // the divider.
        applyButtonDivider();
    }

    private Runnable dismissRunnable = () -> dismiss();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_common);

        contentView = findViewById(R.id.dialog_container);
        buttonPanel = (ViewGroup) findViewById(R.id.button_panel);
        displayingPanel = (ViewGroup) findViewById(R.id.displaying_panel);
        titleView = (TextView) findViewById(R.id.title_text);
        messageView = (TextView) findViewById(R.id.content_text);
        iconView = (ImageView) findViewById(R.id.icon);
        customFrame = (FrameLayout) findViewById(R.id.custom_frame);

        confirmButton = (TextView) findViewById(R.id.confirm_button);
        cancelButton = (TextView) findViewById(R.id.cancel_button);
        // Both buttons report to this dialog's onClick, which tells them apart by view id.
        confirmButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

        applyConfig();
    }

    private void applyTitle() {
        // A null title hides the title view; setTitle(CharSequence) also hides it for an empty
        // title.
        if (builder.title != null) {
            setTitle(builder.title);
        } else {
            titleView.setVisibility(View.GONE);
        }
    }

    private void applyCustomView() {
        if (builder.customView != null) {
            // With layout params the two-argument setter is used, which leaves the message view in
            // place; without them the one-argument setter also removes the message view from the
            // panel.
            if (builder.customLayoutParams != null) {
                setCustomView(builder.customView, builder.customLayoutParams);
            } else {
                setCustomView(builder.customView);
            }
            customFrame.setVisibility(View.VISIBLE);
        } else {
            customFrame.setVisibility(View.GONE);
        }
    }

    private void applyMessage() {
        // An empty message is hidden here, and a message colour of 0 keeps the layout's own
        // colour.
        if (!TextUtils.isEmpty(builder.message)) {
            setMessage(builder.message);
            if (builder.messageColor != 0) {
                messageView.setTextColor(builder.messageColor);
            }
            messageView.setVisibility(View.VISIBLE);
        } else {
            messageView.setVisibility(View.GONE);
        }
    }

    private void applyIcon() {
        if (builder.icon != null) {
            setIcon(builder.icon);
        } else {
            iconView.setVisibility(View.GONE);
        }
    }

    private void applyButtonDivider() {
        // Example: a title plus a positive button make both calls return true, so the divider
        // shows; with no title, icon, message, custom view or button, both panels and the divider
        // are hidden.
        boolean topVisible = applyContentPanel();
        boolean bottomVisible = applyButtons();
        if (topVisible && bottomVisible)
            findViewById(R.id.button_bar_divider).setVisibility(View.VISIBLE);
        else
            findViewById(R.id.button_bar_divider).setVisibility(View.GONE);
    }

    private boolean applyButtons() {
        boolean buttonLayoutVisible;
        // The panel is hidden only when both texts are null; an empty but non-null text keeps the
        // panel visible while applyConfirmButton or applyCancelButton hides that button.
        if (builder.positiveText == null && builder.negativeText == null) {
            buttonPanel.setVisibility(View.GONE);
            buttonLayoutVisible = false;
        } else {
            buttonPanel.setVisibility(View.VISIBLE);
            buttonLayoutVisible = true;
            // With two buttons the inner divider separates them; with one, that button gets the
            // one-button background selector instead.
            if (builder.positiveText != null && builder.negativeText != null) {
                findViewById(R.id.divider_in_button).setVisibility(View.VISIBLE);
            } else if (builder.positiveText != null && builder.negativeText == null) {
                findViewById(R.id.divider_in_button).setVisibility(View.GONE);
                confirmButton.setBackgroundResource(R.drawable.white_one_button_selector);
            } else if (builder.positiveText == null && builder.negativeText != null) {
                findViewById(R.id.divider_in_button).setVisibility(View.GONE);
                cancelButton.setBackgroundResource(R.drawable.white_one_button_selector);
            }

            applyConfirmButton();
            applyCancelButton();
        }
        return buttonLayoutVisible;
    }

    private boolean applyContentPanel() {
        boolean visible;
        // Only null checks decide here, so an empty title or message still makes the panel
        // visible.
        if (builder.message == null && builder.title == null && builder.icon == null && builder.customView == null) {
            displayingPanel.setVisibility(View.GONE);
            visible = false;
        } else {
            displayingPanel.setVisibility(View.VISIBLE);
            visible = true;
            applyTitle();
            applyIcon();
            applyMessage();
            applyCustomView();
        }

        return visible;
    }

    private void applyCancelButton() {
        if (!TextUtils.isEmpty(builder.negativeText)) {
            cancelButton.setVisibility(View.VISIBLE);
            cancelButton.setText(builder.negativeText);
        } else {
            cancelButton.setVisibility(View.GONE);
        }
        // Colour 0 keeps the layout's text colour; any other colour is set even when the button is
        // hidden.
        if (builder.negativeColor != 0) {
            cancelButton.setTextColor(builder.negativeColor);
        }
    }

    private void applyConfirmButton() {
        if (!TextUtils.isEmpty(builder.positiveText)) {
            confirmButton.setVisibility(View.VISIBLE);
            confirmButton.setText(builder.positiveText);
        } else {
            confirmButton.setVisibility(View.GONE);
        }
        if (builder.positiveColor != 0) {
            confirmButton.setTextColor(builder.positiveColor);
        }
    }

    @Override
    public void onClick(View v) {
        // Without a listener a button just dismisses; with one, the listener must dismiss the
        // dialog itself if it should close.
        if (v.getId() == R.id.cancel_button) {
            if (builder.negativeListener != null) {
                builder.negativeListener.onClick(this);
            } else {
                dismiss();
            }
        } else if (v.getId() == R.id.confirm_button) {
            if (builder.positiveListener != null) {
                builder.positiveListener.onClick(this);
            } else {
                dismiss();
            }
        }
    }

    @Override
    public void setTitle(CharSequence t) {
        // Overrides Dialog's title so the text goes to the layout's own title view; an empty or
        // null title hides it.
        titleView.setText(t);
        if (TextUtils.isEmpty(t)) {
            titleView.setVisibility(View.GONE);
        } else {
            titleView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void setTitle(int titleId) {
        // Resource id 0 hides the title instead of looking up a string.
        if (titleId == 0) {
            titleView.setVisibility(View.GONE);
        } else {
            titleView.setText(titleId);
            titleView.setVisibility(View.VISIBLE);
        }
    }

    public void setIcon(Drawable icon) {
        iconView.setImageDrawable(icon);
        if (icon != null) {
            iconView.setVisibility(View.VISIBLE);
        } else {
            iconView.setVisibility(View.GONE);
        }
    }

    public void setMessage(CharSequence msg) {
        if (TextUtils.isEmpty(msg)) {
            messageView.setVisibility(View.GONE);
        } else {
            messageView.setText(msg);
            messageView.setVisibility(View.VISIBLE);
        }
    }

    public void setCustomView(View view) {
        // The frame is not cleared first, so earlier custom views stay; the message view is taken
        // out of the panel.
        if (view != null) {
            customFrame.addView(view);
            customFrame.setVisibility(View.VISIBLE);
            displayingPanel.removeView(messageView);
        } else {
            customFrame.setVisibility(View.GONE);
        }
    }

    /**
     * Unlike the one-argument form, this keeps the message view in the panel.
     */
    public void setCustomView(View view, ViewGroup.LayoutParams params) {
        if (view != null) {
            customFrame.addView(view, params);
            customFrame.setVisibility(View.VISIBLE);
        } else {
            customFrame.setVisibility(View.GONE);
        }
    }

    public static interface ButtonClickListener {

        public void onClick(CommonDialog dialog);
    }

    public static class Builder {
        protected CharSequence title;
        protected CharSequence message;
        protected Drawable icon;
        /**
         * Cancelable by default; applied through setCancelable in applyConfig.
         */
        protected boolean cancelable = true;

        private View customView;
        private ViewGroup.LayoutParams customLayoutParams;
        protected CharSequence positiveText;
        protected CharSequence negativeText;
        protected int positiveColor;
        protected int negativeColor;
        protected int messageColor;
        private ButtonClickListener positiveListener;
        private ButtonClickListener negativeListener;
        /**
         * Delay in milliseconds, used only when autoDismiss is true.
         */
        protected long autoDismissDelay = 2000;
        protected final Context context;
        protected boolean autoDismiss;

        public Builder(Context context) {
            this.context = context;
        }

        public CommonDialog build() {
            return new CommonDialog(this);
        }

        /**
         * Resource overloads resolve the text through the builder's context right away.
         */
        public Builder setTitle(int titleId) {
            this.setTitle(context.getText(titleId));
            return this;
        }

        public Builder setTitle(CharSequence title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(int messageTextId) {
            this.setMessage(context.getText(messageTextId));
            return this;
        }

        public Builder setMessage(CharSequence message) {
            this.message = message;
            return this;
        }

        public Builder setCustomView(View view) {
            // Null params make the dialog use the one-argument setCustomView, which also removes
            // the message view.
            this.setCustomView(view, null);
            return this;
        }

        public Builder setCustomView(View view, ViewGroup.LayoutParams params) {
            this.customView = view;
            this.customLayoutParams = params;
            return this;
        }

        /**
         * A null listener means a click on this button dismisses the dialog.
         */
        public Builder setPositiveButton(CharSequence text, ButtonClickListener listener) {
            this.positiveText = text;
            this.positiveListener = listener;
            return this;
        }

        public Builder setPositiveButton(int textId, ButtonClickListener listener) {
            this.setPositiveButton(context.getText(textId), listener);
            return this;
        }

        public Builder setNegativeButton(int textId, ButtonClickListener listener) {
            return this.setNegativeButton(context.getText(textId), listener);
        }

        public Builder setNegativeButton(CharSequence text, ButtonClickListener listener) {
            this.negativeText = text;
            this.negativeListener = listener;
            return this;
        }

        /**
         * Builds a new dialog on each call, shows it, and returns it so the caller can dismiss it
         * later.
         */
        public CommonDialog show() {
            CommonDialog dialog = this.build();
            dialog.show();
            return dialog;
        }
    }
}
