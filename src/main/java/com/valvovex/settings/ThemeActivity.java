/*
 * Settings screen for launcher appearance: it shows the current theme preview, a check mark for
 * the chosen grid size and the hide-app-name toggle, and it opens the theme and icon screens. A
 * toggle change is saved at once and then restarts the launcher in a fresh task. A grid change
 * first needs confirmation in a dialog, and then saves and restarts the whole app. The view fields
 * are usable only after SettingsBaseActivity.onCreate has inflated and bound the layout.
 */
package com.valvovex.settings;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.OnClick;

import com.android.launcher3.Launcher;
import com.android.launcher3.LauncherAppState;
import com.valvovex.LauncherApplication;
import com.valvovex.analytics.Analytics;
import com.valvovex.largelauncher.R;
import com.valvovex.model.SettingsChangedEvent;
import com.valvovex.model.RxBus;
import com.valvovex.theme.ThemeManager;
import com.valvovex.view.CommonDialog;
import com.valvovex.view.MyToggleButton;

import java.util.HashMap;

public class ThemeActivity extends SettingsBaseActivity {

    @BindView(R.id.theme_preview)
    ImageView themePreview;
    @BindView(R.id.checkbox_grid_9)
    ImageView mCheckboxGrid9;
    @BindView(R.id.checkbox_grid_6)
    ImageView mCheckboxGrid6;
    @BindView(R.id.show_app_name)
    MyToggleButton mShowAppNameSwitch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // This must run first: it sets settings and binds the view fields, and both are null until
        // it returns.
        super.onCreate(savedInstanceState);
        // GRID_TYPE_6 shows the six-cell check mark. Any other value, including the stored default
        // GRID_TYPE_9, shows the nine-cell one.
        if (settings.getLauncherGridType() == PreferenceSettings.GRID_TYPE_6) {
            mCheckboxGrid9.setVisibility(View.INVISIBLE);
            mCheckboxGrid6.setVisibility(View.VISIBLE);
        }
        else {
            mCheckboxGrid9.setVisibility(View.VISIBLE);
            mCheckboxGrid6.setVisibility(View.INVISIBLE);
        }
        // The toggle's on state mirrors hideAppName. Flipping it stores the new value, logs it,
        // and then restartLauncher saves it and reopens the launcher.
        mShowAppNameSwitch.setToggle(settings.isHideAppName());
        mShowAppNameSwitch.setOnToggleChanged(on -> {
            settings.setHideAppName(on);
            HashMap<String, String> params = new HashMap<>();
            params.put("on", Boolean.toString(on));
            Analytics.logEvent(this, "settings_hide_app_name", params);
            restartLauncher();
        });

        themePreview.setImageDrawable(ThemeManager.getInstance().getPreview());
    }

    @OnClick({R.id.pick_theme, R.id.replace_icon})
    public void onClick(View view) {
        // An id outside the two cases leaves the intent null, so nothing is started.
        Intent intent = null;
        switch (view.getId()) {
            case R.id.pick_theme:
                intent = new Intent(this, PickThemeActivity.class);
                // The description message appears as the next screen opens.
                showMessage(R.string.launcher_theme_desc);
                break;
            case R.id.replace_icon:
                intent = new Intent(this, RedesignedAppIconActivity.class);
                showMessage(R.string.application_icons_desc);
                break;
            default:
                break;
        }
        if (intent != null) {
            startActivity(intent);
        }
    }

    /**
     * The six-cell row maps to GRID_TYPE_6 and every other view to GRID_TYPE_9, matching the check
     * marks set in onCreate.
     */
    @OnClick({R.id.launcher_grid_type_9, R.id.launcher_grid_type_6})
    public void onSelectLauncherGridType(View view) {
        int gridType;
        if (view.getId() == R.id.launcher_grid_type_6) {
            gridType = PreferenceSettings.GRID_TYPE_6;
        }
        else {
            gridType = PreferenceSettings.GRID_TYPE_9;
        }
        // Tapping the grid size that is already active does nothing and shows no dialog.
        if (gridType == settings.getLauncherGridType()) {
            return;
        }
        // Cancel passes a null listener, so declining leaves the setting unchanged.
        new CommonDialog.Builder(this)
                .setMessage(R.string.dialog_message_change_grid_type)
                .setPositiveButton(R.string.yes, dialog -> {
                    settings.setLauncherGridType(gridType);
                    // The new value is committed before restartApp, so the restarted app reads the
                    // new grid type from storage.
                    settings.saveToPreferences();
                    dialog.dismiss();
                    HashMap<String, String> params = new HashMap<>();
                    params.put("type", Integer.toString(gridType));
                    Analytics.logEvent(this, "settings_grid", params);
                    LauncherApplication.getInstance().restartApp();
                })
                .setNegativeButton(R.string.cancel_action, null)
                .show();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_theme;
    }

    /**
     * Steps run in order: save, reload the workspace, post SettingsChangedEvent, then start the
     * launcher and close this screen. Saving first means the reload and the listeners see the new
     * values.
     */
    private void restartLauncher() {
        settings.saveToPreferences();
        LauncherAppState.getInstance().reloadWorkspace();
        RxBus.getInstance().post(new SettingsChangedEvent());

        // Start the launcher in a fresh task so it picks up the new settings
        Intent homeIntent = new Intent(this, Launcher.class);
        // On Android, CLEAR_TASK takes effect only together with NEW_TASK, so both flags are
        // needed to replace the launcher's existing task.
        homeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        homeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(homeIntent);
        finish();
    }
}
