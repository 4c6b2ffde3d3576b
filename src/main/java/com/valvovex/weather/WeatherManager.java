/*
 * Keeps one cached weather reading for the app and refreshes it from WeatherApi only when it is
 * missing, older than two hours, or the location has moved 10 km or more. The temperature unit is
 * read from settings once, at construction. Later changes arrive through setTempUnit, which
 * converts the cached temperature in place instead of fetching again. fetchWeather, its response
 * mapping and setTempUnit all share the cached reading, its time and place, and the unit. Weather
 * codes become drawable resources through a fixed lookup table.
 */
package com.valvovex.weather;

import android.location.Location;
import android.util.SparseIntArray;

import com.valvovex.common.util.LogUtil;
import com.valvovex.largelauncher.R;
import com.valvovex.settings.SettingsManager;

import rx.Observable;

public class WeatherManager {
    /**
     * Created lazily by getInstance, so every caller shares this instance and its cache.
     */
    private static WeatherManager instance;
    /**
     * Holds codes 0 through 47 only; getIcon gives weather_na for any other code.
     */
    private SparseIntArray iconMap;

    /**
     * Start time of the last request in milliseconds; with the initial 0 the two-hour age test
     * passes on the first call.
     */
    private long lastUpdate;
    /**
     * The same object is returned by getWeather and edited in place by setTempUnit, so anyone
     * holding it sees unit changes.
     */
    private WeatherInfo weather;
    private Location location;
    private String tempUnit;

    public static WeatherManager getInstance() {
        if (instance == null) {
            synchronized (WeatherManager.class) {
                if (instance == null) {
                    instance = new WeatherManager();
                }
            }
        }
        return instance;
    }

    private WeatherManager() {
        lastUpdate = 0;
        iconMap = new SparseIntArray(50);
        iconMap.put(0, R.drawable.weather_0);
        iconMap.put(1, R.drawable.weather_1);
        iconMap.put(2, R.drawable.weather_2);
        iconMap.put(3, R.drawable.weather_3);
        iconMap.put(4, R.drawable.weather_4);
        iconMap.put(5, R.drawable.weather_5);
        iconMap.put(6, R.drawable.weather_6);
        iconMap.put(7, R.drawable.weather_7);
        iconMap.put(8, R.drawable.weather_8);
        iconMap.put(9, R.drawable.weather_9);
        iconMap.put(10, R.drawable.weather_10);
        iconMap.put(11, R.drawable.weather_11);
        iconMap.put(12, R.drawable.weather_12);
        iconMap.put(13, R.drawable.weather_13);
        iconMap.put(14, R.drawable.weather_14);
        iconMap.put(15, R.drawable.weather_15);
        iconMap.put(16, R.drawable.weather_16);
        iconMap.put(17, R.drawable.weather_17);
        iconMap.put(18, R.drawable.weather_18);
        iconMap.put(19, R.drawable.weather_19);
        iconMap.put(20, R.drawable.weather_20);
        iconMap.put(21, R.drawable.weather_21);
        iconMap.put(22, R.drawable.weather_22);
        iconMap.put(23, R.drawable.weather_23);
        iconMap.put(24, R.drawable.weather_24);
        iconMap.put(25, R.drawable.weather_25);
        iconMap.put(26, R.drawable.weather_26);
        iconMap.put(27, R.drawable.weather_27);
        iconMap.put(28, R.drawable.weather_28);
        iconMap.put(29, R.drawable.weather_29);
        iconMap.put(30, R.drawable.weather_30);
        iconMap.put(31, R.drawable.weather_31);
        iconMap.put(32, R.drawable.weather_32);
        iconMap.put(33, R.drawable.weather_33);
        iconMap.put(34, R.drawable.weather_34);
        iconMap.put(35, R.drawable.weather_35);
        iconMap.put(36, R.drawable.weather_36);
        iconMap.put(37, R.drawable.weather_37);
        iconMap.put(38, R.drawable.weather_38);
        iconMap.put(39, R.drawable.weather_39);
        iconMap.put(40, R.drawable.weather_40);
        iconMap.put(41, R.drawable.weather_41);
        iconMap.put(42, R.drawable.weather_42);
        iconMap.put(43, R.drawable.weather_43);
        iconMap.put(44, R.drawable.weather_44);
        iconMap.put(45, R.drawable.weather_45);
        iconMap.put(46, R.drawable.weather_46);
        iconMap.put(47, R.drawable.weather_47);

        // Settings are not read again, so later unit changes must reach this class through
        // setTempUnit.
        tempUnit = SettingsManager.getInstance().getSettings().tempUnit;
    }

    public Integer getIcon(int code) {
        // SparseIntArray.get returns 0 for an absent key, so 0 marks an unmapped code; for
        // example, code 48 yields weather_na.
        Integer resId = iconMap.get(code);
        if (resId == 0) {
            resId = R.drawable.weather_na;
        }
        return resId;
    }

    public WeatherInfo getWeather() {
        return weather;
    }

    /**
     * Returns the cached reading at once when it is fresh, or else a request whose mapping builds,
     * caches and returns a new WeatherInfo; location must not be null.
     */
    public Observable<WeatherInfo> fetchWeather(Location location) {
        long time = System.currentTimeMillis();
        // Reuse the cached result for up to 2 hours and within 10 km
        if (weather == null
                || this.location == null
                || time - lastUpdate >= 2 * 60 * 60 * 1000
                || location.distanceTo(this.location) >= 10000) {
            // Place and time are recorded when the request starts, so a second nearby call made
            // before the answer gets the older cached reading rather than a second request.
            this.location = location;
            lastUpdate = time;
            // Captures the unit the request is made in, because tempUnit may change before the
            // response is mapped.
            final String unit = tempUnit;
            LogUtil.debug("WeatherManager", "temp unit: ", tempUnit);
            // The first character of the unit is dropped for the query, so °C is sent as C; the
            // request runs only when the returned Observable is subscribed.
            return WeatherApi.getInstance().queryWeather(tempUnit.substring(1), location.getLatitude(), location.getLongitude())
                             .map(weatherResult -> {
                                 WeatherInfo info = new WeatherInfo();
                                 // Every level of the nested response is dereferenced without
                                 // checks, so a missing level makes the mapping fail and the error
                                 // reaches the subscriber.
                                 info.code = weatherResult.query.results.channel.item.condition.code;
                                 info.date = weatherResult.query.results.channel.item.condition.date;
                                 info.temp = weatherResult.query.results.channel.item.condition.temp;
                                 info.text = weatherResult.query.results.channel.item.condition.text;
                                 info.tempUnit = unit;
                                 info.icon = getIcon(info.code);
                                 weather = info;
                                 // A unit changed while the request was in flight converts the new
                                 // value, not the one it replaces.
                                 if (!tempUnit.equals(unit)) {
                                     // tempUnit is set back to the request's unit first so that
                                     // setTempUnit sees a change; otherwise its equality check
                                     // would skip converting the new reading.
                                     String temp = tempUnit;
                                     tempUnit = unit;
                                     setTempUnit(temp);
                                 }
                                 return info;
                             });
        }
        else {
            // Emits the cached object itself, so later setTempUnit changes show through it.
            return Observable.just(weather);
        }
    }

    /**
     * Does nothing when the unit is unchanged, which keeps a repeated call from converting twice;
     * for example, switching to °C turns a cached 68.0 into 20.0.
     */
    public void setTempUnit(String unit) {
        if (!unit.equals(tempUnit)) {
            tempUnit = unit;
            if (weather != null) {
                weather.tempUnit = unit;
                // Only the exact string °C selects Celsius; every other unit is treated as
                // Fahrenheit.
                if ("\u00b0C".equals(unit)) {
                    weather.temp = fahrenheitToCelsius(weather.temp);
                }
                else {
                    weather.temp = celsiusToFahrenheit(weather.temp);
                }
            }
        }
    }

    /**
     * For example, 20 gives 9*20/5+32 = 68.
     */
    public static float celsiusToFahrenheit(float temp) {
        return 9.0f * temp / 5.0f + 32.0f;
    }

    /**
     * For example, 68 gives (68-32)*5/9 = 20; converting back and forth can drift through float
     * rounding.
     */
    public static float fahrenheitToCelsius(float temp) {
        return (temp - 32.0f) * 5.0f / 9.0f;
    }
}
