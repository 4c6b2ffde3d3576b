package com.android.launcher3;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.Gravity;
import android.widget.LinearLayout;

import com.valvovex.common.util.LogUtil;
import com.valvovex.largelauncher.R;
import com.valvovex.location.LocationProvider;
import com.valvovex.news.NewsAdapter;
import com.valvovex.theme.ThemeManager;
import com.valvovex.theme.ThemeSpec;
import com.valvovex.weather.WeatherManager;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * The date cell: time, weekday, date and the weather at the device's location, as the news
 * header shows them (NewsAdapter.DateWeatherViewHolder), in the theme's colours, brought up to
 * date every minute while it is shown.
 */
public class DateView extends LinearLayout {

    private final NewsAdapter.DateWeatherViewHolder views;
    private Subscription weatherSubscription;

    private final BroadcastReceiver timeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            update();
            fetchWeather();
        }
    };

    public DateView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        inflate(context, R.layout.date_cell, this);
        views = new NewsAdapter.DateWeatherViewHolder(this);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        IntentFilter filter = new IntentFilter(Intent.ACTION_TIME_TICK);
        filter.addAction(Intent.ACTION_TIME_CHANGED);
        filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
        getContext().registerReceiver(timeReceiver, filter);
        update();
        fetchWeather();
    }

    /**
     * Asks for a fix and the weather there, in place of the request before it. WeatherManager's
     * cache keeps this to one server call per two hours and ten kilometres.
     */
    private void fetchWeather() {
        if (weatherSubscription != null) {
            weatherSubscription.unsubscribe();
        }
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
        views.bind();
        ThemeSpec theme = ThemeManager.getInstance();
        views.timeView.setTextColor(theme.getDateAndWeatherTimeTextColor());
        views.amPmView.setTextColor(theme.getDateAndWeatherTimeTextColor());
        views.weekView.setTextColor(theme.getDateAndWeatherWeekTextColor());
        views.dateView.setTextColor(theme.getDateAndWeatherDateTextColor());
        views.temperatureView.setTextColor(theme.getDateAndWeatherDateTextColor());
    }
}
