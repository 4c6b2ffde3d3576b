/*
 * Builds the one OkHttpClient the app shares, on the first call to getClient. A call passes first
 * through the cache interceptor, which can let stale cached replies stand in, then through the
 * disk cache. It then goes through the network interceptor, which marks each request with
 * X-Requested-With and can rewrite the reply's caching headers. Cookies come from AppCookieJar,
 * and replies that ask for authentication go to TokenAuthenticator.
 */
package com.valvovex.network;

import android.content.Context;

import com.valvovex.LauncherApplication;
import com.valvovex.common.util.SystemUtil;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.CacheControl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class HttpClientFactory {

    private static OkHttpClient client;

    public static OkHttpClient getClient() {
        if (client == null) {
            synchronized (HttpClientFactory.class) {
                if (client == null) {
                    client = createClient();
                }
            }
        }
        return client;
    }

    private static OkHttpClient createClient() {
        final OkHttpClient.Builder builder = new OkHttpClient.Builder();

        // 设置Header
        builder.addNetworkInterceptor(chain -> {
            String cacheHeader = chain.request().header("Cache-Control");
            Response response = chain.proceed(chain.request().newBuilder().addHeader("X-Requested-With", "XMLHttpRequest").build());
            if (cacheHeader != null) {
                response =  response.newBuilder().removeHeader("Expires").removeHeader("Pragma").header("Cache-Control", cacheHeader).build();
            }
            return response;
        });

        // 设置缓存
        builder.addInterceptor(createCacheInterceptor());

        final Context context = LauncherApplication.getInstance();

        // getExternalCacheDir returns null when external storage isn't available; the internal
        // cache directory is used then.
        final File external = context.getExternalCacheDir();
        final File cacheDir = external != null ? external : context.getCacheDir();
        builder.cache(new Cache(new File(cacheDir, "http"),
                        64 * 1024 * 1024));

        // 设置超时时间
        builder.connectTimeout(120000, TimeUnit.MILLISECONDS);
        builder.readTimeout(240000, TimeUnit.MILLISECONDS);

        // 设置CookieJar
        builder.cookieJar(AppCookieJar.getInstance());

        // 设置Authenticator
        builder.authenticator(new TokenAuthenticator());

        return builder.build();
    }

    /**
     * Added as an application interceptor, so it runs once per call, before the cache is
     * consulted.
     */
    public static Interceptor createCacheInterceptor() {
        return new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request request = chain.request();
                // 获取头里面的 MojiCache 判断当前接口是否需要进行缓存
                if (!SystemUtil.isNetworkConnected(LauncherApplication.getInstance()) || request.header("MojiCache")!=null) {
                    CacheControl cacheControl = new CacheControl.Builder().maxStale(7, TimeUnit.DAYS).build();
                    request = request.newBuilder().cacheControl(cacheControl).removeHeader("MojiCache").build();
                }
                return chain.proceed(request);
            }
        };
    }
}
