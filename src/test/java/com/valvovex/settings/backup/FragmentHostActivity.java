package com.valvovex.settings.backup;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.FrameLayout;

import com.valvovex.base.BaseActivity;
import com.valvovex.largelauncher.R;
import com.valvovex.utils.FragmentHelper;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

/**
 * A plain host for the backup screens until the settings screen hosts them: a BaseActivity (their
 * BaseFragment needs one) with the fragment_frame that FragmentHelper swaps fragments in.
 */
public class FragmentHostActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout frame = new FrameLayout(this);
        frame.setId(R.id.fragment_frame);
        setContentView(frame);
    }

    public static FragmentHostActivity host(Fragment fragment) {
        FragmentHostActivity activity = Robolectric.buildActivity(FragmentHostActivity.class).setup().get();
        FragmentHelper.replaceFragment(activity.getSupportFragmentManager(), fragment, false);
        idle();
        return activity;
    }

    public Fragment current() {
        return getSupportFragmentManager().findFragmentById(R.id.fragment_frame);
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs the main looper until the condition holds (work on Rx's io threads posts its results
     * there), for at most 15 seconds.
     */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            Thread.sleep(20);
        }
    }

    /**
     * With -Dscreens set, saves a PNG of the activity's window as target/screens/<name>.png, for a
     * person to look at.
     */
    public static void snapshot(Activity activity, String name) throws Exception {
        if (System.getProperty("screens") == null) {
            return;
        }
        idle();
        android.view.View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/screens", name + ".png");
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
