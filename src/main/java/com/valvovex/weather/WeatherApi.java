package com.valvovex.weather;

import com.valvovex.network.ServiceFactory;

import java.util.Locale;

import retrofit2.http.GET;
import retrofit2.http.Query;

import rx.Observable;

public class WeatherApi {
    private static WeatherApi self;

    private WeatherService api;

    private WeatherApi() {
        api = ServiceFactory.createService(WeatherService.class);
    }

    public static WeatherApi getInstance() {
        if (self == null) {
            synchronized (WeatherApi.class) {
                if (self == null) {
                    self = new WeatherApi();
                }
            }
        }
        return self;
    }

    /**
     * Locale.US keeps a dot as the decimal separator whatever the device locale. %f writes six
     * decimals, e.g. 52.520000.
     */
    public Observable<WeatherResult> queryWeather(String unit, double latitude, double longitude) {
        String yql = String.format(Locale.US, "select item.condition from weather.forecast where woeid in (SELECT woeid FROM geo.places WHERE text=\"(%f,%f)\") and u='%s'", latitude, longitude, unit);
        return api.query(yql);
    }

    public interface WeatherService {
        /**
         * An absolute URL overrides the Retrofit base URL. format=json is fixed here, and the
         * query text is appended as q.
         */
        @GET("https://query.yahooapis.com/v1/public/yql?format=json")
        Observable<WeatherResult> query(@Query("q") String yql);
    }
}
