/*
 * Binds two controls to the settings object inherited from SettingsBaseActivity: a toggle for news
 * on the home screen, and a swatch whose row opens a colour picker for the lock screen text. Both
 * write straight into that object, and the picker's choice also repaints the swatch.
 */
package com.valvovex.settings;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;

import com.valvovex.common.view.colorpicker.ColorPickerDialog;
import com.valvovex.largelauncher.R;
import com.valvovex.view.MyToggleButton;

/**
 * The settings no other screen edits: news on the home screen, and the lock screen's text colour
 * (picked in a ColorPickerDialog).
 */
public class AdvancedSettingActivity extends SettingsBaseActivity {

    /**
     * The picker's palette is eight opaque ARGB colours; with four columns, they fill two rows.
     */
    private static final int[] LOCK_SCREEN_TEXT_COLORS = {
            0xFFFFFFFF, 0xFFFFEB3B, 0xFFFF9800, 0xFFF44336,
            0xFF4CAF50, 0xFF03A9F4, 0xFF9C27B0, 0xFF000000
    };

    private View textColorSwatch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyToggleButton showHomeNewsSwitch = (MyToggleButton) findViewById(R.id.show_home_news);
        showHomeNewsSwitch.setToggle(settings.isShowHomeNews());
        // Saved by the base class when the screen stops.
        showHomeNewsSwitch.setOnToggleChanged(settings::setShowHomeNews);

        textColorSwatch = findViewById(R.id.lock_screen_text_color_swatch);
        // The swatch starts at the stored colour, the same one the picker preselects.
        textColorSwatch.setBackground(new ColorDrawable(settings.getSettings().lockScreenTextColor));
        findViewById(R.id.lock_screen_text_color).setOnClickListener(v -> pickLockScreenTextColor());
    }

    private void pickLockScreenTextColor() {
        showMessage(R.string.lock_screen_text_color);
        ColorPickerDialog dialog = new ColorPickerDialog();
        // Four columns of large swatches.
        dialog.setup(R.string.lock_screen_text_color, LOCK_SCREEN_TEXT_COLORS,
                settings.getSettings().lockScreenTextColor, 4, 1);
        // Like the toggle, the choice only changes the settings object in memory; repainting the
        // swatch keeps it in step with that value.
        dialog.setListener(color -> {
            settings.getSettings().lockScreenTextColor = color;
            textColorSwatch.setBackground(new ColorDrawable(color));
        });
        dialog.show(getFragmentManager(), "lock_screen_text_color");
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_advanced_setting;
    }
}
