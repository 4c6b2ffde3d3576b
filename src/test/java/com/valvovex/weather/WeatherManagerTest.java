package com.valvovex.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.location.Location;
import android.location.LocationManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.valvovex.largelauncher.R;
import com.valvovex.news.NewsActivity;
import com.valvovex.news.StandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

import rx.Observable;

/**
 * Weather from the app server's stand-in (its data/weather.json: the nearest place's condition),
 * reached through WeatherApi with the setting that points server calls at this machine.
 */
@RunWith(RobolectricTestRunner.class)
// WeatherManager's clock (System.currentTimeMillis) then follows Robolectric's.
@Config(instrumentedPackages = "com.valvovex.weather.WeatherManager")
public class WeatherManagerTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Before
    public void startServer() throws Exception {
        StandIn.start(tmp);
    }

    @After
    public void stopServer() {
        StandIn.stop();
    }

    private static Location at(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        return location;
    }

    @Test
    public void aReadingIsKeptTwoHoursWithin10KmAndConvertedOnAUnitChange() {
        WeatherManager weather = WeatherManager.getInstance();
        WeatherInfo taipei = weather.fetchWeather(at(25.033, 121.565)).toBlocking().single();
        assertEquals(27f, taipei.temp, 0f);
        assertEquals(30, taipei.code);
        assertEquals(R.drawable.weather_30, taipei.icon);
        assertEquals("\u00b0C", taipei.tempUnit);

        // 5 km away and almost two hours later: the same reading, nothing asked.
        ShadowSystemClock.advanceBy(Duration.ofMinutes(119));
        assertSame(taipei, weather.fetchWeather(at(25.078, 121.565)).toBlocking().single());
        // Two hours after it: asked again.
        ShadowSystemClock.advanceBy(Duration.ofMinutes(1));
        WeatherInfo again = weather.fetchWeather(at(25.078, 121.565)).toBlocking().single();
        assertNotSame(taipei, again);
        // 10 km or more away: asked again, the nearest place answers.
        WeatherInfo tokyo = weather.fetchWeather(at(35.676, 139.650)).toBlocking().single();
        assertEquals(16f, tokyo.temp, 0f);
        assertEquals(R.drawable.weather_12, tokyo.icon);

        // A unit change converts the reading kept, and later ones are asked for in that unit.
        weather.setTempUnit("\u00b0F");
        assertEquals(60.8f, weather.getWeather().temp, 0.01f);
        assertEquals("\u00b0F", weather.getWeather().tempUnit);
        assertEquals(27f, weather.fetchWeather(at(59.913, 10.752)).toBlocking().single().temp, 0f);

        // Changed while a request is out: the reading that comes back (52 °F) is converted.
        Observable<WeatherInfo> pending = weather.fetchWeather(at(51.507, -0.128));
        weather.setTempUnit("\u00b0C");
        pending.toBlocking().single();
        assertEquals(11.11f, weather.getWeather().temp, 0.01f);
        assertEquals("\u00b0C", weather.getWeather().tempUnit);
    }

    @Test
    public void theNewsHeaderShowsTheReadingAtTheDevicesPlace() throws Exception {
        ShadowLocationManager device = shadowOf(
                RuntimeEnvironment.getApplication().getSystemService(LocationManager.class));
        device.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        NewsActivity activity = Robolectric.buildActivity(NewsActivity.class).setup().get();
        RecyclerView list = activity.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.pager + ":0").getView().findViewById(R.id.list);
        StandIn.waitFor(() -> {
            // Oslo, -3 °C and snowing.
            device.simulateLocation(at(59.9, 10.7));
            View header = list.getLayoutManager().findViewByPosition(0);
            return header != null && ((TextView) header.findViewById(R.id.temperature)).length() > 0;
        });
        View header = list.getLayoutManager().findViewByPosition(0);
        assertEquals("-3\u00b0C", ((TextView) header.findViewById(R.id.temperature)).getText().toString());
        ImageView icon = header.findViewById(R.id.weather_icon);
        assertEquals(R.drawable.weather_16, shadowOf(icon.getDrawable()).getCreatedFromResId());
    }
}
