/*
 * Lists the launchable apps that have a redesigned icon on the app server, and installs one of
 * those icons when the user taps it. onCreate checks the unlock state first. It then collects the
 * launcher activities into apps and their package names, asks PackageIcons about those packages,
 * and puts the reply into icons. The adapter reads icons directly and looks up each row's label
 * through apps. Applying an icon downloads it on an io thread, then writes AppCustomizedInfo rows
 * and reloads the workspace on the main thread.
 */
package com.valvovex.settings;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.launcher3.LauncherAppState;
import com.valvovex.base.BaseActivity;
import com.valvovex.database.AppDatabase;
import com.valvovex.database.entity.AppCustomizedInfo;
import com.valvovex.largelauncher.R;
import com.valvovex.pay.AdvancedFeatures;
import com.valvovex.server.PackageIcons;
import com.valvovex.server.entity.PackageIcon;
import com.valvovex.view.DialogUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Redesigned app icons (a paid feature): the launchable apps for which the app server has a
 * redesigned icon. A tap stores that icon as the app's AppCustomizedInfo row, which the home
 * screen shows from then on. While the feature is locked the shop opens instead.
 */
public class RedesignedAppIconActivity extends BaseActivity {

    /**
     * One entry per launcher activity, so a package with several launcher activities appears
     * several times. Both the row labels and applyIcon search this list by package name.
     */
    private final List<ResolveInfo> apps = new ArrayList<>();
    /**
     * The adapter's backing list, filled only from the server reply, so each change has to be
     * followed by notifyDataSetChanged (see showIcons).
     */
    private final List<PackageIcon> icons = new ArrayList<>();
    private ArrayAdapter<PackageIcon> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Checked before setContentView. The return keeps the rest of onCreate from running, so
        // the adapter is never created on this path.
        if (!AdvancedFeatures.getInstance().isFeatureUnlocked("redesigned_icons")) {
            startActivity(new Intent(this, IabShopActivity.class));
            finish();
            return;
        }
        setContentView(R.layout.activity_redesigned_app_icon);
        ListView list = (ListView) findViewById(R.id.icon_list);
        // The adapter holds icons by reference, so filling icons and then notifying the adapter is
        // what makes rows appear.
        adapter = new ArrayAdapter<PackageIcon>(this, android.R.layout.simple_list_item_1, icons) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView view = (TextView) super.getView(position, convertView, parent);
                // The row text is the label of the first launcher activity in apps whose package
                // matches, not a name from the server.
                view.setText(findApp(getItem(position).packageName).loadLabel(getPackageManager()));
                view.setTextSize(24);
                view.setMinHeight(getResources().getDimensionPixelSize(R.dimen.settings_row_height));
                return view;
            }
        };
        list.setAdapter(adapter);
        list.setOnItemClickListener((parent, view, position, id) -> applyIcon(icons.get(position)));

        // MAIN plus LAUNCHER matches the activities a launcher shows as app icons.
        Intent launchable = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        List<String> packages = new ArrayList<>();
        for (ResolveInfo info : getPackageManager().queryIntentActivities(launchable, 0)) {
            apps.add(info);
            // A package with several launcher activities is sent more than once.
            packages.add(info.activityInfo.packageName);
        }
        addSubscription(PackageIcons.fetchPackageIcons(packages)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    // A null or unsuccessful reply leaves icons empty. showIcons still runs, so
                    // the empty view appears.
                    if (result != null && result.isSuccess && result.data != null) {
                        icons.addAll(result.data.packages);
                    }
                    showIcons();
                }, e -> {
                    // On a failed request icons stays empty and the empty view is shown instead of
                    // a blank list.
                    e.printStackTrace();
                    showIcons();
                }));
    }

    private void showIcons() {
        adapter.notifyDataSetChanged();
        // The empty view depends only on icons, not on whether the request succeeded.
        findViewById(R.id.empty).setVisibility(icons.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /**
     * Linear search that returns the first activity of the package, or null when apps has none for
     * it.
     */
    private ResolveInfo findApp(String packageName) {
        for (ResolveInfo info : apps) {
            if (info.activityInfo.packageName.equals(packageName)) {
                return info;
            }
        }
        return null;
    }

    /**
     * Downloads the package's first icon and stores it for each of the package's launchable
     * activities, keeping a custom title the user may have set.
     */
    private void applyIcon(PackageIcon packageIcon) {
        // Only the package's first icon is used, and its URL is also stored in the row.
        String url = packageIcon.icons.get(0).path;
        // fromCallable defers the download until subscription. subscribeOn(io) keeps the network
        // read off the main thread, and the database writes run on the main thread.
        addSubscription(Observable.fromCallable(() -> download(url))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(png -> {
                    for (ResolveInfo info : apps) {
                        if (!info.activityInfo.packageName.equals(packageIcon.packageName)) {
                            continue;
                        }
                        // The key is the flattened package/class name, so each launcher activity
                        // of the package gets its own row.
                        String component = new ComponentName(info.activityInfo.packageName, info.activityInfo.name).flattenToString();
                        AppCustomizedInfo row = AppDatabase.getInstance().getAppCustomizedInfo(component);
                        if (row == null) {
                            // A new row is created only when none exists. An existing row keeps
                            // its other fields, such as a custom title.
                            row = new AppCustomizedInfo(component, null, null, null, false, false);
                        }
                        row.setIcon(png);
                        row.setIconUrl(url);
                        row.setEnableIcon(true);
                        AppDatabase.getInstance().addAppCustomizedInfo(row);
                    }
                    // Reloading the workspace makes the home screen pick up the newly stored
                    // icons.
                    LauncherAppState.getInstance().reloadWorkspace();
                    DialogUtils.showSuccess(this, R.string.redesigned_icons_applied);
                }, e -> {
                    e.printStackTrace();
                    // A failed download arrives here before any row is written.
                    DialogUtils.showNotice(this, R.string.redesigned_icons_none);
                }));
    }

    /**
     * Reads the whole response into memory in 8192-byte chunks. The try-with-resources block
     * closes the stream even when a read throws.
     */
    private static byte[] download(String url) throws IOException {
        try (InputStream in = new URL(url).openStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            // read returns -1 at end of stream and may fill less than the buffer, so only n bytes
            // are copied each time.
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }
}
