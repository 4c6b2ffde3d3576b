/*
 * Shows the device's launchable apps, read from LauncherModel when the screen is created, in a
 * grid with as many columns as the home screen. Each cell is a BubbleTextView styled with the
 * app-list shadow. A tap shows the app's title and starts its launch intent.
 */
package com.android.launcher3;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;

import com.valvovex.base.BaseActivity;
import com.valvovex.largelauncher.R;

import java.util.List;

/**
 * The device's launchable apps over the theme's wallpaper, in as many columns as the home
 * screen's grid; a tap speaks the app's title (when speech is on) and starts it.
 */
public class AllAppsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.all_apps);
        // The adapter and the click listener share this one list, so an app installed or removed
        // while the screen is open only shows up after the screen is created again.
        List<ItemInfo> apps = LauncherAppState.getInstance().getModel().getAllApps();
        GridView grid = (GridView) findViewById(R.id.apps_grid);
        // This is 3 for grid 9 and 2 for grid 6.
        grid.setNumColumns(LauncherAppState.getInstance().getInvariantDeviceProfile().numColumns);
        grid.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return apps.size();
            }

            @Override
            public Object getItem(int position) {
                return apps.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Reusing a view is safe because applyFromItemInfo resets the icon, text, colours,
                // shadow and tag.
                BubbleTextView view = convertView != null ? (BubbleTextView) convertView : new BubbleTextView(AllAppsActivity.this);
                // Passing true picks the app-list shadow instead of the workspace one.
                view.applyFromItemInfo(apps.get(position), true);
                return view;
            }
        });
        grid.setOnItemClickListener((parent, view, position, id) -> {
            showToast(apps.get(position).title.toString());
            startActivity(apps.get(position).intent);
        });
    }
}
