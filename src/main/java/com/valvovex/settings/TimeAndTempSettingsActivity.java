/*
 * Settings screen for the clock format and the temperature unit. The 24-hour toggle changes only
 * the in-memory settings, which SettingsBaseActivity.onStop persists if they differ from the
 * snapshot. A unit tap updates the settings and the check marks, and passes the unit to
 * WeatherManager at once.
 */
package com.valvovex.settings;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.OnClick;

import com.valvovex.analytics.Analytics;
import com.valvovex.largelauncher.R;
import com.valvovex.view.MyToggleButton;
import com.valvovex.weather.WeatherManager;

import java.util.HashMap;

public class TimeAndTempSettingsActivity extends SettingsBaseActivity {

    @BindView(R.id.checkbox_temp_c)
    ImageView mUseTempUnitC;
    @BindView(R.id.checkbox_temp_f)
    ImageView mUseTempUnitF;
    @BindView(R.id.format_24_hour)
    MyToggleButton mUse24HourFormatSwitch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // This must run first, because it sets settings and binds the view fields used below.
        super.onCreate(savedInstanceState);
        mUse24HourFormatSwitch.setToggle(settings.isUse24HourFormat());
        mUse24HourFormatSwitch.setOnToggleChanged(on -> {
            settings.setUse24HourFormat(on);
            HashMap<String, String> params = new HashMap<>();
            params.put("use24HourFormat", Boolean.toString(on));
            Analytics.logEvent(this, "settings_date_format", params);
        });
        // Only an exact "°F" selects Fahrenheit. Any other value, including the stored default
        // "°C", shows the Celsius check mark.
        if(settings.getTempUnit().equals("°F")) {
            mUseTempUnitF.setVisibility(View.VISIBLE);
            mUseTempUnitC.setVisibility(View.INVISIBLE);
        }
        else {
            mUseTempUnitF.setVisibility(View.INVISIBLE);
            mUseTempUnitC.setVisibility(View.VISIBLE);
        }
    }

    @OnClick({R.id.use_temp_unitF, R.id.use_temp_unitC})
    public void onSetTempUnit(View view) {
        String unit;
        if (view.getId() == R.id.use_temp_unitF) {
            // The event logs only the letter, while the settings store the degree-sign form that
            // onCreate compares against.
            unit = "F";
            settings.setTempUnit("°F");
            mUseTempUnitF.setVisibility(View.VISIBLE);
            mUseTempUnitC.setVisibility(View.INVISIBLE);
        }
        else {
            unit = "C";
            settings.setTempUnit("°C");
            mUseTempUnitF.setVisibility(View.INVISIBLE);
            mUseTempUnitC.setVisibility(View.VISIBLE);
        }
        // WeatherManager receives the new unit before any save, so weather output switches without
        // waiting for onStop.
        WeatherManager.getInstance().setTempUnit(settings.getTempUnit());
        HashMap<String, String> params = new HashMap<>();
        params.put("unit", unit);
        Analytics.logEvent(this, "settings_temp_unit", params);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_time_and_temp_settings;
    }
}
