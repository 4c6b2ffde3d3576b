/*
 * Builds the home screen. onCreate finds the views, wires the three hotseat buttons and subscribes
 * to theme changes, then calls refreshTheme to style the hotseat and rebuild every workspace page
 * from LauncherModel's items. Each item becomes a view chosen by its itemType, is tagged with its
 * ItemInfo and is placed at its page and cell. On each resume the news view is fetched or hidden
 * according to the settings. The theme subscription is released in onDestroy.
 */
package com.android.launcher3;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.moez.qksms.ui.SmsMainActivity;
import com.valvovex.base.BaseActivity;
import com.valvovex.common.util.LogUtil;
import com.valvovex.common.view.RefreshableView;
import com.valvovex.contact.DeskTopContactView;
import com.valvovex.contact.DialActivity;
import com.valvovex.contact.SosView;
import com.valvovex.largelauncher.R;
import com.valvovex.server.NewsRepository;
import com.valvovex.settings.SettingsManager;
import com.valvovex.theme.ThemeManager;
import com.valvovex.theme.ThemeRefresher;
import com.valvovex.theme.ThemeSpec;
import com.valvovex.view.HomeNewsView;
import com.valvovex.view.LauncherDropCallback;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * The home screen: the workspace pages with the items of LauncherModel over the theme's
 * wallpaper, the latest news above them when the settings say so, and the hotseat (phone, messages,
 * all apps). It is the long-click listener of the cells: a long click on a cell that takes drops
 * hands it its item, which resets a quick-contact cell.
 */
public class Launcher extends BaseActivity implements View.OnLongClickListener, RefreshableView {

    private Workspace workspace;
    private HomeNewsView homeNews;
    private ThemeRefresher themeRefresher;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.launcher);
        workspace = (Workspace) findViewById(R.id.workspace);
        // The indicator is set before refreshTheme adds the pages below.
        workspace.setPageIndicator((ViewGroup) findViewById(R.id.page_indicator));
        homeNews = (HomeNewsView) findViewById(R.id.home_news);
        findViewById(R.id.hotseat_phone).setOnClickListener(v -> startFromHotseat(DialActivity.class, R.string.hotseat_phone));
        findViewById(R.id.hotseat_message).setOnClickListener(v -> startFromHotseat(SmsMainActivity.class, R.string.hotseat_message));
        findViewById(R.id.hotseat_apps).setOnClickListener(v -> startFromHotseat(AllAppsActivity.class, R.string.hotseat_apps));
        themeRefresher = new ThemeRefresher(this);
        // This subscription is ended in onDestroy.
        themeRefresher.subscribeToThemeChanges();
        // This is the first bind of the workspace; refreshTheme performs it.
        refreshTheme();
    }

    /** Shows the latest news item above the workspace while the show-home-news setting is on. */
    @Override
    protected void onResume() {
        super.onResume();
        // The setting is checked on every resume, so turning it off takes effect when the user
        // comes back home.
        if (!SettingsManager.getInstance().isShowHomeNews()) {
            homeNews.setVisibility(View.GONE);
            return;
        }
        // On failure the error is only logged, and the view keeps its earlier content and
        // visibility.
        addSubscription(NewsRepository.getInstance().fetchNews(null, 1, 0, true)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(news -> {
                    homeNews.setNews(news);
                    homeNews.setVisibility(View.VISIBLE);
                }, e -> LogUtil.debug("Launcher", "home news failed", e)));
    }

    @Override
    protected void onDestroy() {
        themeRefresher.unsubscribe();
        super.onDestroy();
    }

    public Workspace getWorkspace() {
        return workspace;
    }

    /** Shows the hotseat and the workspace's items again in the theme in force. */
    @Override
    public void refreshTheme() {
        ThemeSpec theme = ThemeManager.getInstance();
        setHotseatIcon(R.id.hotseat_phone, theme.getHotseatPhoneButton());
        setHotseatIcon(R.id.hotseat_message, theme.getHotseatMessageButton());
        setHotseatIcon(R.id.hotseat_apps, theme.getHotseatAppsButton());
        homeNews.setTextColor(theme.getWorkspaceIconTextColor());
        // Rebinding uses the model's cached items unless LauncherAppState.reloadWorkspace has
        // dropped them, so a theme change alone does not re-read the database.
        bindWorkspace();
    }

    private void setHotseatIcon(int id, Drawable icon) {
        // setCompoundDrawables draws a drawable at its current bounds, so each icon is sized to
        // hotseat_icon_size first.
        int size = getResources().getDimensionPixelSize(R.dimen.hotseat_icon_size);
        icon.setBounds(0, 0, size, size);
        TextView button = (TextView) findViewById(id);
        button.setCompoundDrawables(null, icon, null, null);
        button.setTextColor(ThemeManager.getInstance().getWorkspaceIconTextColor());
    }

    private void startFromHotseat(Class<?> screen, int label) {
        showMessage(label);
        startActivity(new Intent(this, screen));
    }

    private void bindWorkspace() {
        // Clearing first keeps a repeated bind, such as one after a theme change, from adding the
        // items twice.
        workspace.removeAllPages();
        for (ItemInfo item : LauncherAppState.getInstance().getModel().getWorkspaceItems()) {
            View view = createItemView(item);
            if (view == null) {
                continue;
            }
            // onLongClick reads this tag back as the item.
            view.setTag(item);
            workspace.addInScreen(view, item.container, item.screenId, item.cellX, item.cellY, item.spanX, item.spanY);
            // Views that take drops get their item once they are placed.
            if (view instanceof LauncherDropCallback) {
                ((LauncherDropCallback) view).onDrop(this, item);
            }
        }
    }

    /**
     * The view for one home-screen item: the date, the SOS tile, a quick-contact cell or a shortcut.
     */
    private View createItemView(ItemInfo item) {
        switch (item.itemType) {
            case ItemInfo.ITEM_TYPE_DATE:
                return new DateView(this);
            case ItemInfo.ITEM_TYPE_SOS:
                return new SosView(this);
            case ItemInfo.ITEM_TYPE_QUICK_CONTACT:
                return new DeskTopContactView(this);
            // Any other type, including ITEM_TYPE_APPLICATION, becomes a shortcut. Passing false
            // picks the workspace shadow.
            default:
                BubbleTextView shortcut = new BubbleTextView(this);
                shortcut.applyFromItemInfo(item, false);
                // The lambda captures this item, so each shortcut starts its own intent.
                shortcut.setOnClickListener(v -> {
                    showToast(item.title.toString());
                    startActivity(item.intent);
                });
                return shortcut;
        }
    }

    @Override
    public boolean onLongClick(View v) {
        // The long click is consumed only by views that take drops and currently allow them.
        // Returning false leaves the view's default long-click handling in place.
        if (v instanceof LauncherDropCallback && ((LauncherDropCallback) v).isDropEnabled()) {
            ((LauncherDropCallback) v).canDrop((ItemInfo) v.getTag());
            return true;
        }
        return false;
    }
}
