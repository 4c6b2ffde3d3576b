package com.android.launcher3;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valvovex.common.util.LogUtil;
import com.valvovex.largelauncher.R;
import com.valvovex.location.LocationProvider;
import com.valvovex.settings.SettingsManager;
import com.valvovex.theme.ThemeManager;
import com.valvovex.theme.ThemeSpec;
import com.valvovex.weather.WeatherInfo;
import com.valvovex.weather.WeatherManager;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * The date cell: time, weekday and date in the theme's colours, in 12 or 24 hours as the settings
 * say, brought up to date every minute while it is shown, and the weather at the device's location
 * in the unit the settings say.
 */
public class DateView extends LinearLayout {

    private final TextView timeView;
    private final TextView amPmView;
    private final TextView weekView;
    private final TextView dateView;
    private final ImageView weatherIconView;
    private final TextView temperatureView;
    private Subscription weatherSubscription;

    private final BroadcastReceiver timeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            update();
        }
    };

    public DateView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        inflate(context, R.layout.date_cell, this);
        timeView = (TextView) findViewById(R.id.time);
        amPmView = (TextView) findViewById(R.id.am_pm);
        weekView = (TextView) findViewById(R.id.week);
        dateView = (TextView) findViewById(R.id.date);
        weatherIconView = (ImageView) findViewById(R.id.weather_icon);
        temperatureView = (TextView) findViewById(R.id.temperature);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        IntentFilter filter = new IntentFilter(Intent.ACTION_TIME_TICK);
        filter.addAction(Intent.ACTION_TIME_CHANGED);
        filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
        getContext().registerReceiver(timeReceiver, filter);
        update();
        weatherSubscription = LocationProvider.getInstance().requestLocation()
                .observeOn(Schedulers.io())
                .flatMap(location -> WeatherManager.getInstance().fetchWeather(location))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(weather -> update(), e -> LogUtil.debug("DateView", "weather failed", e));
    }

    @Override
    protected void onDetachedFromWindow() {
        getContext().unregisterReceiver(timeReceiver);
        weatherSubscription.unsubscribe();
        super.onDetachedFromWindow();
    }

    private void update() {
        ThemeSpec theme = ThemeManager.getInstance();
        long now = System.currentTimeMillis();
        if (SettingsManager.getInstance().isUse24HourFormat()) {
            timeView.setText(DateFormat.format("kk:mm", now));
            amPmView.setVisibility(View.GONE);
        } else {
            timeView.setText(DateFormat.format("h:mm", now));
            amPmView.setText(DateFormat.format("a", now));
            amPmView.setVisibility(View.VISIBLE);
        }
        weekView.setText(DateUtils.formatDateTime(getContext(), now, DateUtils.FORMAT_SHOW_WEEKDAY));
        dateView.setText(DateUtils.formatDateTime(getContext(), now, DateUtils.FORMAT_SHOW_DATE));
        timeView.setTextColor(theme.getDateAndWeatherTimeTextColor());
        amPmView.setTextColor(theme.getDateAndWeatherTimeTextColor());
        weekView.setTextColor(theme.getDateAndWeatherWeekTextColor());
        dateView.setTextColor(theme.getDateAndWeatherDateTextColor());
        WeatherInfo weather = WeatherManager.getInstance().getWeather();
        if (weather != null) {
            temperatureView.setText(Math.round(weather.temp) + SettingsManager.getInstance().getTempUnit());
            temperatureView.setTextColor(theme.getDateAndWeatherDateTextColor());
            weatherIconView.setImageResource(WeatherManager.getInstance().getIcon(weather.code));
        }
    }
}
