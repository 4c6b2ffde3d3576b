/*
 * Gives OkHttp one cookie jar for the whole process. Cookies from each response go into a
 * CookieStore built from the application context. Requests read their cookies back from that store
 * by URL, and clearCookies empties it.
 */
package com.valvovex.network;

import android.content.Context;

import com.valvovex.LauncherApplication;

import java.util.Iterator;
import java.util.List;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

public class AppCookieJar implements CookieJar {

    private final CookieStore cookieStore;

    private static AppCookieJar instance;
    /**
     * Built lazily on the first call with double-checked locking. Every caller, the shared HTTP
     * client included, then uses this one instance and its store.
     */
    public static AppCookieJar getInstance() {
        if (instance == null) {
            synchronized (AppCookieJar.class) {
                if (instance == null) {
                    instance = new AppCookieJar(LauncherApplication.getInstance());
                }
            }
        }
        return instance;
    }

    private AppCookieJar(Context context) {
        cookieStore = new CookieStore(context);
    }

    @Override
    public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
        // A null or empty list leaves the store untouched; otherwise each cookie is stored under
        // the URL of the response that set it.
        if (cookies != null && cookies.size() > 0) {
            Iterator<Cookie> iterator = cookies.iterator();

            while(iterator.hasNext()) {
                Cookie cookie = iterator.next();
                cookieStore.add(url, cookie);
            }
        }
    }

    @Override
    public List<Cookie> loadForRequest(HttpUrl url) {
        return cookieStore.get(url);
    }

    public void clearCookies() {
        cookieStore.removeAll();
    }
}
