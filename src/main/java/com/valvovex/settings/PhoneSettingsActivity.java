package com.valvovex.settings;

import android.content.Intent;
import android.os.Bundle;

import com.valvovex.largelauncher.R;
import com.valvovex.view.MyToggleButton;

/**
 * Phone settings: whether incoming calls show the large call screen, and the entry to the sound
 * settings (dial sound, speaking the caller's number).
 */
public class PhoneSettingsActivity extends SettingsBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyToggleButton showCallUiSwitch = (MyToggleButton) findViewById(R.id.show_call_ui);
        showCallUiSwitch.setToggle(settings.isShowCallUi());
        // Saved by the base class when the screen stops.
        showCallUiSwitch.setOnToggleChanged(settings::setShowCallUi);
        findViewById(R.id.sound).setOnClickListener(v -> {
            showMessage(R.string.settings_sound);
            startActivity(new Intent(this, SoundSettingsActivity.class));
        });
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_phone_settings;
    }
}
