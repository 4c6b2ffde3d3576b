/*
 * Checks MyToggleButton's two ways of changing state: setToggle changes it without a report, while
 * setToggleOn, setToggleOff and taps report to the listener only when the state really changes.
 * Taps are built as down and up MotionEvents at the button's centre after layout, and one test has
 * the listener reverse the change from inside its own callback. The last test draws each state
 * into a bitmap and checks knob position and track colour by pixel.
 */
package com.valvovex.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Native graphics mode makes draw produce real pixels for the bitmap test.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MyToggleButtonTest {

    private MyToggleButton button;
    private final List<Boolean> reported = new ArrayList<>();

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        button = new MyToggleButton(activity);
        FrameLayout root = new FrameLayout(activity);
        root.addView(button, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        activity.setContentView(root);
        // Runs the layout pass so getWidth and getHeight are nonzero before tap or draw use them.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void tap() {
        long now = SystemClock.uptimeMillis();
        float x = button.getWidth() / 2f;
        float y = button.getHeight() / 2f;
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0);
        // The up event shares the down's start time and comes 50 ms later at the same point.
        MotionEvent up = MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0);
        button.dispatchTouchEvent(down);
        button.dispatchTouchEvent(up);
        // Obtained events go back to the shared pool once dispatched.
        down.recycle();
        up.recycle();
        // Any work the view posts on release has run before the test reads reported.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void setToggleIsSilentWhileOnOffAndTapsReportChanges() {
        button.setOnToggleChanged(reported::add);

        button.setToggle(true);
        button.setToggle(false);
        // Two silent changes leave the list empty.
        assertEquals(Arrays.asList(), reported);

        // A purchase ends in setToggleOn(), which must reach the listener; no change, no report.
        button.setToggleOn();
        // The second setToggleOn finds the button already on and reports nothing, so the list is
        // true, false rather than true, true, false.
        button.setToggleOn();
        button.setToggleOff();
        assertEquals(Arrays.asList(true, false), reported);

        tap();
        tap();
        // Each tap flips the state and reports the new one: from off, true then false.
        assertEquals(Arrays.asList(true, false, true, false), reported);

        // A disabled switch (SettingsFragment while the launcher lock is on) ignores taps.
        button.setEnabled(false);
        tap();
        // Still four entries: the disabled button neither flipped nor reported.
        assertEquals(4, reported.size());
    }

    @Test
    public void listenerRefusingTheChangeAsSettingsFragmentDoesEndsOff() {
        // SettingsFragment.setLauncherLock without the feature bought: setToggleOff() and show the
        // purchase; when switched off it calls setToggle(false), which must not call back again.
        button.setOnToggleChanged(on -> {
            reported.add(on);
            // For true, setToggleOff reports false and re-enters this listener, which then calls
            // setToggle(false) silently, so reporting stops at two entries.
            if (on) {
                button.setToggleOff();
            } else {
                button.setToggle(false);
            }
        });
        tap();
        assertEquals(Arrays.asList(true, false), reported);

        // A later purchase turns it on and the listener hears it.
        button.setOnToggleChanged(reported::add);
        // From off, setToggleOn reports true to the new listener.
        button.setToggleOn();
        assertEquals(Arrays.asList(true, false, true), reported);
    }

    @Test
    public void knobSitsRightOnGreenWhenOnAndLeftOnGreyWhenOff() {
        int w = button.getWidth();
        int h = button.getHeight();
        Bitmap on = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        button.setToggle(true);
        button.draw(new Canvas(on));
        Bitmap off = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        button.setToggle(false);
        button.draw(new Canvas(off));

        // Track samples sit a quarter of the height from the centre on the side the knob is not:
        // with w 100 and h 40, x is 40 when on (knob centre 80) and 60 when off (knob centre 20).
        int leftOfCentre = w / 2 - h / 4;
        int rightOfCentre = w / 2 + h / 4;
        // The knob is white at its centre, half the height in from the right edge when on and from
        // the left edge when off.
        assertEquals(Color.WHITE, on.getPixel(w - h / 2, h / 2));
        assertEquals(Color.WHITE, off.getPixel(h / 2, h / 2));
        int onTrack = on.getPixel(leftOfCentre, h / 2);
        int offTrack = off.getPixel(rightOfCentre, h / 2);
        assertNotEquals(Color.WHITE, onTrack);
        assertNotEquals(Color.WHITE, offTrack);
        // Clearly different: green dominates when on, grey (no dominant channel) when off.
        assertEquals(true, Color.green(onTrack) > Color.red(onTrack) + 60);
        assertEquals(true, Math.abs(Color.green(offTrack) - Color.red(offTrack)) < 10);
    }
}
