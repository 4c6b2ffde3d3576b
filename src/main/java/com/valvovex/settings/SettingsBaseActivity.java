package com.valvovex.settings;

import android.os.Bundle;

import butterknife.ButterKnife;

import com.valvovex.base.BaseActivity;
import com.valvovex.largelauncher.R;
import com.valvovex.utils.FragmentHelper;

/**
 * Base for settings screens: inflates and binds the layout, and saves changes when the screen
 * stops. Started itself, it is the main settings screen: SettingsFragment in fragment_frame.
 */
public class SettingsBaseActivity extends BaseActivity {

    protected SettingsManager settings;
    private SettingsManager snapshot;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        settings = SettingsManager.getInstance();
        // The snapshot is taken before any edits so onStop can tell whether anything changed.
        snapshot = new SettingsManager(settings);
        super.onCreate(savedInstanceState);
        setContentView(getLayoutResId());
        ButterKnife.bind(this);
        // Subclasses show their own content; a recreated screen keeps its restored fragment.
        if (getClass() == SettingsBaseActivity.class && savedInstanceState == null) {
            FragmentHelper.replaceFragment(getSupportFragmentManager(), new SettingsFragment(), false);
        }
    }

    protected int getLayoutResId() {
        return R.layout.activity_settings;
    }

    @Override
    protected void onStop() {
        // Persist only when something changed since the last snapshot
        if (!snapshot.isSameAs(settings)) {
            settings.saveToPreferences();
            // A fresh snapshot means a later stop with no new edits skips the save.
            snapshot = new SettingsManager(settings);
        }
        super.onStop();
    }

    public SettingsManager getSettings() {
        return settings;
    }
}
