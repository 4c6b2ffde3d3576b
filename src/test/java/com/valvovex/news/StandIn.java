package com.valvovex.news;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.valvovex.database.AppDatabase;
import com.valvovex.location.LocationProvider;
import com.valvovex.network.AppCookieJar;
import com.valvovex.network.HttpClientFactory;
import com.valvovex.network.ServiceFactory;
import com.valvovex.settings.SettingsManager;
import com.valvovex.stubs.server.AppServer;
import com.valvovex.weather.WeatherApi;
import com.valvovex.weather.WeatherManager;

import org.junit.rules.TemporaryFolder;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * The app server's stand-in for the news, timeline and weather tests, and a wait for the work
 * they do off the main thread.
 */
public final class StandIn {

    private StandIn() {
    }

    /** Starts the stand-in in a fresh folder and points the app's server calls at it. */
    public static String start(TemporaryFolder tmp) throws Exception {
        String url = AppServer.start(0, tmp.newFolder("server"));
        System.setProperty("valvovex.server", url);
        // Singletons outlive a Robolectric test, holding the earlier test's context and caches.
        clear(AppCookieJar.class, "instance");
        clear(HttpClientFactory.class, "client");
        clear(WeatherApi.class, "self");
        clear(WeatherManager.class, "instance");
        clear(LocationProvider.class, "instance");
        clear(SettingsManager.class, "instance");
        clear(AppDatabase.class, "instance");
        ServiceFactory.reset();
        return url;
    }

    public static void stop() {
        AppServer.stop();
        System.clearProperty("valvovex.server");
    }

    private static void clear(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }

    /**
     * Runs the main looper (with its frames) until done holds: replies come in on io threads and
     * are posted back to it.
     */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (done.getAsBoolean()) {
                return;
            }
            Thread.sleep(10);
        }
        fail("timed out");
    }
}
