package com.valvovex.network;

import com.valvovex.server.GsonConverters;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public class ServiceFactory {

    private static String baseUrl = "http://www.app-server.example/";
    private static volatile Retrofit retrofit;
    private static String language = "en";

    public static <T> T createService(Class<T> serviceType) {
        Retrofit built = retrofit;
        if (built == null) {
            synchronized (ServiceFactory.class) {
                if (retrofit == null) {
                    retrofit = new Retrofit.Builder()
                            .baseUrl(getBaseUrl())
                            .client(HttpClientFactory.getClient())
                            .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                            .addConverterFactory(ScalarsConverterFactory.create())
                            .addConverterFactory(GsonConverters.createConverterFactory())
                            .build();
                }
                built = retrofit;
            }
        }

        return built.create(serviceType);
    }

    public synchronized static void setRegion(String region) {
        final String regionTag = region.toLowerCase();
        if ("cn".equals(regionTag)) {
            baseUrl = "http://203.0.113.10/" + regionTag + "/";
            language = "cn";
        } else if ("tw".equals(regionTag)) {
            baseUrl = "http://www.app-server.example/" + regionTag + "/";
            language = "tw";
        } else {
            baseUrl = "http://www.app-server.example/";
            language = "en";
        }
        retrofit = null;
    }

    /**
     * The region's address, unless the system property valvovex.server names another base url
     * (a server on this machine): then every service built here calls that one.
     */
    public static String getBaseUrl() {
        return System.getProperty("valvovex.server", baseUrl);
    }

    public static String getLanguage() {
        return language;
    }

    public static void clearCookies() {
        AppCookieJar.getInstance().clearCookies();
    }

    /**
     * Starts a fresh session: drops the stored cookies (the old session) and the Retrofit built
     * before, so the next service is built anew on the current base url.
     */
    public synchronized static void reset() {
        clearCookies();
        retrofit = null;
    }
}
