/*
 * A home-screen contact tile that shows either an add-contact placeholder or a chosen contact's
 * photo and name, sized to fit the CellLayout cell that holds it. onDrop looks up the stored
 * WidgetContact for the item's id, queries the contact and watches its lookup URI with a
 * ContentObserver. It then posts a measuring pass that sets photoSize, padding and cellHeight
 * before calling refreshTheme. Clicking an empty tile subscribes to RxBus and opens
 * ContactListActivity; the returned ContactsSnapshot is matched by itemInfo.id, saved to
 * AppDatabase and drawn. canDrop deletes the saved contact, re-adds the view at the item's cell
 * and runs onDrop again.
 */
package com.valvovex.contact;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.util.TypedValue;
import android.view.HapticFeedbackConstants;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.launcher3.CellLayout;
import com.android.launcher3.DeviceProfile;
import com.android.launcher3.ItemInfo;
import com.android.launcher3.Launcher;
import com.android.launcher3.LauncherAppState;
import com.android.launcher3.WidgetContactCache;
import com.makeramen.roundedimageview.RoundedImageView;
import com.valvovex.analytics.Analytics;
import com.valvovex.common.util.BitmapUtil;
import com.valvovex.common.view.RefreshableView;
import com.valvovex.database.AppDatabase;
import com.valvovex.database.entity.WidgetContact;
import com.valvovex.largelauncher.R;
import com.valvovex.model.ContactsSnapshot;
import com.valvovex.model.RxBus;
import com.valvovex.theme.ThemeManager;
import com.valvovex.theme.ThemeRefresher;
import com.valvovex.theme.ThemeSpec;
import com.valvovex.view.LauncherDropCallback;

import rx.Subscription;

public class DeskTopContactView extends RelativeLayout implements OnClickListener, RefreshableView, LauncherDropCallback{
    private RoundedImageView iconView;
    private TextView titleView;
    private Launcher launcher;
    /**
     * Contact currently drawn; null makes refreshTheme show the add-contact icon and the
     * home_contact label instead of a photo and name.
     */
    Contact contactInfo;
    private ItemInfo itemInfo;
    private ContactObserver contentObserver;
    /**
     * Saved link between this tile's item id and a contact lookup URI; non-null means a contact is
     * chosen, which decides what a click does and whether onResume re-registers the observer.
     */
    private WidgetContact contactEntity;
    /**
     * Circle-cropped placeholder, built on first use by getAddContactIcon and reused afterwards.
     */
    private Drawable addContactIcon;
    /**
     * photoSize, padding and cellHeight stay 0 until the block posted by onDrop measures the cell,
     * so a refreshTheme before that lays the icon out at zero size.
     */
    private int photoSize = 0;
    private int padding = 0;
    private int cellHeight = 0;

    private ThemeRefresher themeObserver;

    /**
     * RxBus subscription that is live only while a contact pick is pending; cancelPendingPick ends
     * it and sets it back to null.
     */
    private Subscription subscription;

    /**
     * Inflates the tile layout into this view; the ThemeRefresher is created here but only
     * subscribes once the view is attached.
     */
    public DeskTopContactView(Context context) {
        super(context);
        inflate(context, R.layout.desktop_contact_view, this);
        titleView = (TextView) this.findViewById(R.id.desk_contact_title);
        iconView = (RoundedImageView) this.findViewById(R.id.desk_contact_icon);
        themeObserver = new ThemeRefresher(this);
    }

    private Drawable getAddContactIcon(){
        if(addContactIcon != null){
            return addContactIcon;
        }

        // The cast requires ThemeManager's contact icon to be a BitmapDrawable.
        Bitmap src = ((BitmapDrawable) ThemeManager.getInstance().getContactIcon()).getBitmap();
        Bitmap circle = BitmapUtil.cropCircle(src);
        addContactIcon = new BitmapDrawable(circle);
        return addContactIcon;
    }

    @Override
    public void onDrop(Launcher launcher, ItemInfo itemInfo) {
        this.launcher = launcher;
        this.itemInfo = itemInfo;

        // A cache hit means a contact was chosen for this item id earlier, so its details are
        // queried now and watched for changes.
        contactEntity = WidgetContactCache.get(itemInfo.id);
        if (contactEntity != null) {
            Uri uri = Uri.parse(contactEntity.getLookupUri());
            contactInfo = ContactUtils.queryContact(uri);
            registerObserver(uri);
        }

        // Posted so it runs after the view is in the hierarchy; the grandparent is cast to
        // CellLayout. Example: cell 200 by 180 with 10 px padding gives photoSize min(200, 180) -
        // 2 * 10 = 160.
        post(()->{
            DeviceProfile profile = LauncherAppState.getInstance().getInvariantDeviceProfile().getDeviceProfile();
            CellLayout cellLayout = (CellLayout) getParent().getParent();
            cellHeight = cellLayout.getCellHeight();
            int cellWidth = cellLayout.getCellWidth();
            photoSize = Math.min(cellWidth, cellHeight);

            int paddingPx = getResources().getDimensionPixelOffset(R.dimen.desktop_contact_padding);
            photoSize -= paddingPx * 2;
            padding = paddingPx;

            // Uses the same label size as ordinary workspace icons.
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, profile.iconTextSizePx);

            refreshTheme();
        });
    }

    @Override
    public boolean isDropEnabled() {
        return true;
    }

    @Override
    public boolean canDrop(ItemInfo itemInfo) {
        // Clears the chosen contact and rebuilds the tile in place; the return value is always
        // false, so the drop is handled here rather than by the caller.
        this.itemInfo = itemInfo;
        // Deletes the saved record so the tile starts out empty again.
        if(contactEntity != null){
            AppDatabase.getInstance().removeWidgetContact(contactEntity);
            contactEntity = null;
        }

        // A view can have only one parent, so it is detached before addInScreen places it at the
        // item's container, screen and cell.
        ViewParent parent = this.getParent();
        if(parent != null && parent instanceof ViewGroup){
            ((ViewGroup)parent).removeView(this);
        }
        launcher.getWorkspace().addInScreen(this, itemInfo.container,
                itemInfo.screenId, itemInfo.cellX, itemInfo.cellY, itemInfo.spanX, itemInfo.spanY);
        // contactInfo is cleared and the observer dropped before onDrop so that stale contact data
        // is not redrawn.
        contactInfo = null;
        unregisterObserver();
        setVisibility(View.VISIBLE);
        onDrop(launcher, itemInfo);
        return false;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Theme subscription and the screen receiver are undone in onDetachedFromWindow; the two
        // must stay paired because unregisterReceiver throws for a receiver that is not
        // registered.
        this.themeObserver.subscribeToThemeChanges();

        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        getContext().registerReceiver(screenReceiver, filter);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the contact observer and any pending pick before releasing theme and broadcast
        // hooks.
        unregisterObserver();
        cancelPendingPick();
        this.themeObserver.unsubscribe();
        getContext().unregisterReceiver(screenReceiver);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        // Window becoming visible resumes the tile; any other visibility pauses it.
        if(visibility == VISIBLE){
            onResume();
        }else{
            onPause();
        }
    }

    /**
     * Screen off pauses; unlocking resumes only if the window is actually visible, so a hidden
     * launcher is not resumed.
     */
    private BroadcastReceiver screenReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if(Intent.ACTION_SCREEN_OFF.equals(action)){
                onPause();
            }else if(Intent.ACTION_USER_PRESENT.equals(action)){
                if(getWindowVisibility() == View.VISIBLE) {
                    onResume();
                }
            }
        }
    };

    @Override
    public void refreshTheme() {
        ThemeSpec theme = ThemeManager.getInstance();
        titleView.setTextColor(theme.getWorkspaceIconTextColor());
        // Example with cellHeight 180, photoSize 160, padding 10 and font bottom 5: bottomMargin =
        // 10 - 5 = 5 and topMargin = (180 - 160 - 20 - 5) / 2 = -2, since integer division
        // truncates toward zero.
        MarginLayoutParams layoutParams = (MarginLayoutParams) iconView.getLayoutParams();
        layoutParams.width = photoSize;
        layoutParams.height = photoSize;

        layoutParams.leftMargin = padding;
        layoutParams.bottomMargin = padding - (int) titleView.getPaint().getFontMetrics().bottom;
        layoutParams.topMargin = (cellHeight - photoSize - (padding * 2) - (int) titleView.getPaint().getFontMetrics().bottom) / 2;
        iconView.setLayoutParams(layoutParams);

        Drawable icon;
        // No contact shows the placeholder; otherwise the contact's photo is used, falling back to
        // the default drawable when no photo loads.
        if (contactInfo == null) {
            icon = getAddContactIcon();
            titleView.setText(R.string.home_contact);
        } else {
            Bitmap bitmap = ContactUtils.loadContactPhoto(contactInfo);
            if(bitmap == null) {
                icon = getDefaultPhoto();
            }else {
                icon = new BitmapDrawable(bitmap);
            }
            titleView.setText(contactInfo.getDisplayName());
        }
        iconView.setImageDrawable(icon);

        // setCanReorder casts to CellLayout.LayoutParams, so refresh may run only while the view is
        // laid out inside a CellLayout.
        setCanReorder(true);
        setOnClickListener(this);
        // Long presses go to the launcher stored by onDrop.
        this.setOnLongClickListener(launcher);
    }

    public void onResume() {
        // registerObserver does nothing if an observer is already present; with no chosen contact,
        // any pending pick subscription is dropped instead.
        if (contactEntity != null) {
            this.registerObserver(Uri.parse(contactEntity.getLookupUri()));
        } else {
            this.cancelPendingPick();
        }
    }

    public void onPause() {
    }

    @Override
    public void onClick(View v) {
        // FLAG_IGNORE_VIEW_SETTING makes the vibration happen even if haptics are off for this
        // view.
        performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY, HapticFeedbackConstants.FLAG_IGNORE_VIEW_SETTING);
        if (contactEntity == null) {
            // Any earlier subscription is cancelled first so that at most one pick is pending at a
            // time.
            cancelPendingPick();
            // wait for the contact picked in ContactListActivity
            subscription = RxBus.getInstance().subscribe(o -> {
                // Other bus events are ignored and the subscription stays open until a snapshot
                // arrives.
                if (o instanceof ContactsSnapshot) {
                    onContactSelected((ContactsSnapshot) o);
                    cancelPendingPick();
                }
            });
            // onContactSelected compares snapshot.timestamp with this same itemInfo.id value.
            ContactListActivity.startContactSelect(launcher, null, 1, itemInfo.id);
        } else {
            // With a contact chosen, the click shows its name as a toast, opens its detail screen
            // and logs a quick_contact event.
            Uri contactUri = Uri.parse(contactEntity.getLookupUri());
            launcher.showToast(titleView.getText().toString());
            ContactDetailActivity.startWithUri(launcher, contactUri);
            Analytics.logEvent(getContext(), "quick_contact");
        }
    }

    private void cancelPendingPick() {
        if (subscription != null) {
            subscription.unsubscribe();
            subscription = null;
        }
    }

    private Drawable getDefaultPhoto() {
        return getContext().getResources().getDrawable(R.drawable.default_quick_contact);
    }

    /**
     * Only one observer exists at a time; a call while one is registered keeps the first URI. With
     * notifyForDescendants false, only changes to that exact URI are reported.
     */
    private void registerObserver(Uri uri) {
        if (contentObserver == null) {
            ContentResolver resolver = launcher.getApplicationContext().getContentResolver();
            // new Handler() binds to the calling thread's looper, so onChange runs on that thread.
            contentObserver = new ContactObserver(new Handler(), uri);
            resolver.registerContentObserver(uri, false, contentObserver);
        }
    }

    private void unregisterObserver() {
        if (contentObserver != null) {
            ContentResolver resolver = launcher.getApplicationContext().getContentResolver();
            resolver.unregisterContentObserver(contentObserver);
            contentObserver = null;
        }
    }

    /**
     * Re-queries the stored contact on any change and redraws the tile.
     */
    private class ContactObserver extends ContentObserver {

        private Uri uri;

        ContactObserver(Handler handler, Uri uri) {
            super(handler);
            this.uri = uri;
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            contactInfo = ContactUtils.queryContact(uri);
            refreshTheme();
        }

        @Override
        public void onChange(boolean selfChange, Uri uri) {
            super.onChange(selfChange, uri);
            // The URI passed in is ignored; the stored one is re-queried so the shown contact
            // stays the one that was registered.
            contactInfo = ContactUtils.queryContact(this.uri);
            refreshTheme();
        }
    }

    void onContactSelected(ContactsSnapshot snapshot) {
        // Empty snapshots, and snapshots whose timestamp does not match itemInfo.id, are ignored.
        // Only the first contact is used.
        if (snapshot.contacts != null && !snapshot.contacts.isEmpty() && snapshot.timestamp == itemInfo.id) {
            // The new record stores the lookup URI under appWidgetId equal to the snapshot
            // timestamp, which has just been checked to equal itemInfo.id.
            contactEntity = new WidgetContact();
            contactInfo = snapshot.contacts.get(0);
            contactEntity.setLookupUri(contactInfo.getLookupUri().toString());
            contactEntity.setAppWidgetId(snapshot.timestamp);
            AppDatabase.getInstance().addWidgetContact(contactEntity);
            // Only a ContactGridLayout parent is told that this tile is now occupied.
            if (getParent() instanceof ContactGridLayout) {
                ((ContactGridLayout) getParent()).markOccupied(this);
            }
            // Posted so the redraw runs on the view's message queue after the pick is handled.
            post(this::refreshTheme);
        }
    }

    private void setCanReorder(boolean canReorder) {
        CellLayout.LayoutParams lp = (CellLayout.LayoutParams) getLayoutParams();
        lp.canReorder = canReorder;
        // Setting the params back makes the change take effect in the next layout.
        setLayoutParams(lp);
    }
}
