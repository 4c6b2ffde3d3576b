/*
 * Shows the sound settings screen. The activity uses the activity_settings layout, and once the
 * base activity has been created it puts a new SoundSettingsFragment into that layout through
 * FragmentHelper.
 */
package com.valvovex.settings;

import android.os.Bundle;

import com.valvovex.largelauncher.R;
import com.valvovex.utils.FragmentHelper;

public class SoundSettingsActivity extends SettingsBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SoundSettingsFragment f = new SoundSettingsFragment();
        FragmentHelper.replaceFragment(getSupportFragmentManager(), f, false);
        subscription.unsubscribe();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_settings;
    }
}
