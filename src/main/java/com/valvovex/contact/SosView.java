/*
 * A desktop tile that sends an SOS text message containing the device location to a saved set of
 * contacts. The contacts are kept as lookup URIs in SettingsManager. While the view is attached,
 * it listens on RxBus for a ContactsSnapshot tagged with this tile's item id and stores the
 * contacts it carries. A tap either opens contact selection when none are saved, or, after a
 * confirmation dialog, resolves the location on a background thread and hands the formatted text
 * to sendSosSms. onDrop must run first, since it supplies the launcher and item info those
 * handlers use and installs the click listener.
 */
package com.valvovex.contact;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.ContactsContract;
import android.telephony.SmsManager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.HapticFeedbackConstants;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.launcher3.CellLayout;
import com.android.launcher3.DeviceProfile;
import com.android.launcher3.ItemInfo;
import com.android.launcher3.Launcher;
import com.android.launcher3.LauncherAppState;
import com.makeramen.roundedimageview.RoundedImageView;
import com.valvovex.analytics.Analytics;
import com.valvovex.common.util.LogUtil;
import com.valvovex.common.view.RefreshableView;
import com.valvovex.largelauncher.R;
import com.valvovex.location.LocationInfo;
import com.valvovex.location.LocationProvider;
import com.valvovex.model.ContactsSnapshot;
import com.valvovex.model.RxBus;
import com.valvovex.settings.SettingsManager;
import com.valvovex.theme.ThemeManager;
import com.valvovex.theme.ThemeRefresher;
import com.valvovex.theme.ThemeSpec;
import com.valvovex.view.CommonDialog;
import com.valvovex.view.LauncherDropCallback;
import com.valvovex.view.ToastHelper;

import java.util.ArrayList;

import rx.Subscription;

public class SosView extends RelativeLayout implements View.OnClickListener, RefreshableView, LauncherDropCallback {

    private RoundedImageView iconView;
    private TextView titleView;
    private ThemeRefresher themeObserver;
    private Subscription subscription;

    private String[] lookupUris;
    private ItemInfo itemInfo;
    private Launcher launcher;

    public SosView(Context context) {
        this(context, null);
    }

    public SosView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SosView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        inflate(context, R.layout.sos_view, this);

        iconView = (RoundedImageView) findViewById(R.id.icon);
        titleView = (TextView) findViewById(R.id.title);
        // Loaded once at construction; later changes arrive only through saveSosContacts, which
        // replaces both this array and the stored setting.
        lookupUris = SettingsManager.getInstance().getSosContactLookupUris();
        themeObserver = new ThemeRefresher(this);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // subscribe for contacts updates.
        subscription = RxBus.getInstance().subscribe(event -> {
            if (event instanceof ContactsSnapshot) {
                saveSosContacts((ContactsSnapshot) event);
            }
        });
        themeObserver.subscribeToThemeChanges();
    }

    @Override
    protected void onDetachedFromWindow() {
        subscription.unsubscribe();
        themeObserver.unsubscribe();
        super.onDetachedFromWindow();
    }

    @Override
    public boolean canDrop(ItemInfo itemInfo) {
        // Every drop onto the tile is refused, and the remembered item info is cleared.
        this.itemInfo = null;
        return false;
    }

    @Override
    public void onDrop(final Launcher launcher, final ItemInfo itemInfo) {
        this.launcher = launcher;
        this.itemInfo = itemInfo;

        // Posted so it runs after layout, when the view sits inside its cell. It returns early if
        // the view has no grandparent, which it casts to a CellLayout.
        post(() -> {
            DeviceProfile grid = LauncherAppState.getInstance().getInvariantDeviceProfile().getDeviceProfile();
            if (getParent() == null || getParent().getParent() == null)
                return;

            CellLayout parent = (CellLayout) getParent().getParent();
            // The icon is the smaller cell side minus padding on both sides: cells of 200 by 240
            // px with 16 px padding give a 168 px icon.
            int minSize = Math.min(parent.getCellWidth(), parent.getCellHeight());

            // Resize the views
            int padding = getResources().getDimensionPixelOffset(R.dimen.desktop_contact_padding);
            int iconSize = minSize - 2 * padding;
            MarginLayoutParams layoutParams = (MarginLayoutParams) iconView.getLayoutParams();
            layoutParams.width = iconSize;
            layoutParams.height = iconSize;
            layoutParams.leftMargin = padding;
            layoutParams.topMargin = padding;
            layoutParams.bottomMargin = padding - (int) titleView.getPaint().getFontMetrics().bottom;
            // Replaces the padding top margin set above with a centering value: a 240 px cell, 168
            // px icon, 16 px padding and a font bottom of 4 px give (240 - 168 - 32 - 4) / 2 = 18.
            layoutParams.topMargin = (parent.getCellHeight() - iconSize - 2 * padding - (int) titleView.getPaint().getFontMetrics().bottom) / 2;
            iconView.setLayoutParams(layoutParams);

            titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, grid.iconTextSizePx);

            // The tile becomes clickable only here, because onClick needs the launcher and item
            // info stored by this drop.
            setOnClickListener(SosView.this);
            refreshTheme();
        });
    }

    @Override
    public void onClick(View v) {
        performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY, HapticFeedbackConstants.FLAG_IGNORE_VIEW_SETTING);
        // With no saved contacts, the tap opens contact selection and passes this tile's item id;
        // saveSosContacts accepts only a snapshot whose timestamp equals that id.
        if (lookupUris == null || lookupUris.length == 0) {
            ContactListActivity.startContactSelect(launcher, null, 3, itemInfo.id);
            return;
        }

        new CommonDialog.Builder(getContext()).setTitle(R.string.sos_dlg_title)
                .setMessage(R.string.sos_dlg_msg)
                .setPositiveButton(R.string.ok, dialog -> {
                    // The location lookup, the message formatting and sendSosSms all run on the io
                    // scheduler. If no location arrives, only a log line is written and no message
                    // is sent.
                    LocationProvider.getInstance().requestLocation()
                            .subscribeOn(rx.schedulers.Schedulers.io())
                            .observeOn(rx.schedulers.Schedulers.io())
                            .map(location -> {
                                LocationInfo info = LocationProvider.toLocationInfo(location);
                                return getResources().getString(R.string.sos_sms, info.address, info.url);
                            })
                            .subscribe(message -> sendSosSms(message),
                                    error -> LogUtil.debug("SosView", "location unavailable: ", error));
                    // Logged and dismissed as soon as OK is pressed, before the location lookup or
                    // the send has finished.
                    Analytics.logEvent(getContext(), "send_sos_message");
                    dialog.dismiss();
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    @Override
    public boolean isDropEnabled() {
        return false;
    }

    private void saveSosContacts(ContactsSnapshot contactsSnapshot) {
        // Only snapshots tagged with this tile's item id are taken. Each contact becomes a lookup
        // URI built from its id and lookup key, and the new list replaces the saved one and is
        // written to preferences.
        if (contactsSnapshot.timestamp == itemInfo.id) {
            lookupUris = new String[contactsSnapshot.contacts.size()];
            for (int i = 0, size = contactsSnapshot.contacts.size(); i < size; i++) {
                Contact contact = contactsSnapshot.contacts.get(i);
                Uri lookupUri = ContactsContract.Contacts.getLookupUri(contact.getContactId(), contact.getLookupKey());
                lookupUris[i] = lookupUri.toString();
            }

            SettingsManager settings = SettingsManager.getInstance();
            settings.setSosContactLookupUris(lookupUris);
            settings.saveToPreferences();
        }
    }

    /**
     * Sends one multipart SMS to each contact's first number. Contacts that no
     * longer resolve are skipped; a failed send shows a notice. Returns quietly when there is no
     * SmsManager.
     */
    private void sendSosSms(final String message) {
        final SmsManager smsManager = SmsManager.getDefault();
        if (smsManager == null)
            return;

        // First numbers are joined with commas, the trailing comma is trimmed, and the string is
        // split again. For two contacts with 123 and 456 it becomes 123,456 and then the two
        // recipients 123 and 456.
        StringBuilder phoneNumbers = new StringBuilder();
        for (String lookupUri : lookupUris) {
            Contact contact = ContactUtils.queryContact(Uri.parse(lookupUri));
            if (contact != null) {
                phoneNumbers.append(contact.getFirstPhoneNumber());
                phoneNumbers.append(",");
            }
        }
        if (phoneNumbers.length() > 0 && phoneNumbers.charAt(phoneNumbers.length() - 1) == ',')
            phoneNumbers.deleteCharAt(phoneNumbers.length() - 1);

        try {
            final Intent sentIntent = new Intent("com.valvovex.sos.MESSAGE_SENT");
            sentIntent.putExtra("SUCCESS_MESSAGE", getResources().getString(R.string.sos_msg_sent_successfully));
            sentIntent.putExtra("FAIL_MESSAGE", getResources().getString(R.string.sos_msg_sent_failed));
            sentIntent.putExtra("SHOW_MESSAGE", true);

            Context context = getContext().getApplicationContext();
            // divideMessage splits text too long for one SMS into parts. Each part gets the same
            // sent PendingIntent, so the broadcast carrying the success and failure texts fires
            // once per part.
            ArrayList<String> messages = smsManager.divideMessage(message);
            PendingIntent pendingSentIntent = PendingIntent.getBroadcast(context, 0, sentIntent, 0);
            ArrayList<PendingIntent> pendingSentIntents = new ArrayList<>(messages.size());
            for (int m = 0; m < messages.size(); m++) {
                pendingSentIntents.add(pendingSentIntent);
            }
            // Each recipient gets the full multipart message in its own send call, and no delivery
            // intents are requested.
            for (String phoneNumber : phoneNumbers.toString().split(","))
                smsManager.sendMultipartTextMessage(phoneNumber, null, messages, pendingSentIntents, null);
        } catch (Exception e) {
            e.printStackTrace();
            // Runs on a background thread: the notice goes through the view's queue.
            post(() -> ToastHelper.getInstance().show(R.string.sos_msg_sent_failed, getContext()));
        }
    }

    @Override
    public void refreshTheme() {
        ThemeSpec theme = ThemeManager.getInstance();
        titleView.setTextColor(theme.getWorkspaceIconTextColor());
        iconView.setImageDrawable(theme.getSosIcon());
        iconView.setBorderColor(theme.getDesktopContactBorderColor());
    }
}
