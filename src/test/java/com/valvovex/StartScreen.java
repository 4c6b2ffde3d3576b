package com.valvovex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valvovex.base.PaidFeaturesTest;
import com.valvovex.network.ServiceFactory;
import com.valvovex.stubs.ContactsProviderStub;
import com.valvovex.stubs.server.AppServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLocationManager;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The start command (see README): boots the application on Robolectric, starts the activity that the
 * HOME intent resolves to, or the one named by -Dscreen (with string extras from -Dextras=k=v;k2=v2),
 * runs the main looper for two seconds, giving the device's GPS fix (Taipei) to whoever asks for one and
 * taking the server's replies, saves a PNG of the window under target/screens/ and prints the texts shown.
 * The host's part comes first: the app server's stand-in (stubs/) runs on this machine with its state
 * under target/app-server, and the app's server calls point at it; the Play billing stand-in answers
 * the billing service's bind intent; the contacts provider's stand-in serves ContactsContract.
 * Not run by the plain test command: run it with -Dtest=StartScreen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartScreen {

    @Before
    public void startHost() throws Exception {
        System.setProperty("valvovex.server", AppServer.start(0, new File("target/app-server")));
        ServiceFactory.reset();

        Robolectric.setupContentProvider(ContactsProviderStub.class, ContactsContract.AUTHORITY);
        PaidFeaturesTest.installPlayBilling(RuntimeEnvironment.getApplication());
    }

    @After
    public void stopHost() {
        AppServer.stop();
    }

    @Test
    public void start() throws Exception {
        LauncherApplication app = LauncherApplication.getInstance();
        String screen = System.getProperty("screen", "");
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME).setPackage(app.getPackageName());
        if (screen.isEmpty()) {
            ResolveInfo home = app.getPackageManager().resolveActivity(intent, 0);
            if (home == null) {
                System.out.println("No home activity exists yet: name one with -Dscreen=<activity class>.");
                return;
            }
            screen = home.activityInfo.name;
        }
        intent.setClassName(app, screen);
        for (String pair : System.getProperty("extras", "").split(";")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                intent.putExtra(pair.substring(0, eq), pair.substring(eq + 1));
            }
        }
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(screen);
        ShadowLocationManager gps = shadowOf(app.getSystemService(LocationManager.class));
        gps.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location taipei = new Location(LocationManager.GPS_PROVIDER);
        taipei.setLatitude(25.033);
        taipei.setLongitude(121.565);
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        for (int i = 0; i < 100; i++) {
            gps.simulateLocation(taipei);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }

        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/screens", type.getSimpleName() + ".png");
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Started " + screen + "; window saved to " + png.getAbsolutePath());
        printTexts(root);
    }

    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  text: " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
