package com.valvovex.weather;

import com.valvovex.network.ServiceFactory;

import java.util.Locale;

import retrofit2.http.GET;
import retrofit2.http.Query;
import retrofit2.http.Url;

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
        // The setting that points server calls at this machine (the valvovex.server property, see
        // ServiceFactory) covers this outside service too.
        return api.query(System.getProperty("valvovex.server", "https://query.yahooapis.com/")
                + "v1/public/yql?format=json", yql);
    }

    public interface WeatherService {
        /**
         * The absolute URL overrides the Retrofit base URL. format=json is fixed in it, and the
         * query text is appended as q.
         */
        @GET
        Observable<WeatherResult> query(@Url String url, @Query("q") String yql);
    }
}
