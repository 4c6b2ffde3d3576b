package com.valvovex.apps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Camera;
import android.os.PowerManager;

import com.valvovex.largelauncher.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FlashlightActivityTest {

    /**
     * The parameters of Robolectric's back camera; the activity's Camera.open() gets this same object,
     * so setting flash modes here sets up the device and reading the flash mode reads the torch.
     */
    private static Camera.Parameters deviceCamera() {
        return Camera.open().getParameters();
    }

    @Test
    public void torchIsOnWhileShownAndTheButtonTurnsItOffAndCloses() {
        Camera.Parameters device = deviceCamera();
        shadowOf(device).setSupportedFlashModes(Camera.Parameters.FLASH_MODE_OFF, Camera.Parameters.FLASH_MODE_TORCH);

        ActivityController<FlashlightActivity> controller = Robolectric.buildActivity(FlashlightActivity.class).setup();
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, device.getFlashMode());
        PowerManager.WakeLock wakeLock = ShadowPowerManager.getLatestWakeLock();
        assertTrue(wakeLock.isHeld());
        assertNull(ShadowToast.getLatestToast());

        // Off while paused, on again when shown again.
        controller.pause();
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, device.getFlashMode());
        assertFalse(wakeLock.isHeld());
        controller.resume();
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, device.getFlashMode());
        assertTrue(wakeLock.isHeld());

        // The button (android:onClick="toggleLight" in the layout) turns it off and closes the screen.
        FlashlightActivity activity = controller.get();
        activity.findViewById(R.id.button).performClick();
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, device.getFlashMode());
        assertFalse(wakeLock.isHeld());
        assertTrue(activity.isFinishing());
        controller.pause().stop().destroy();
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, device.getFlashMode());
    }

    @Test
    public void aDeviceWithoutFlashGetsTheNoFlashlightToast() {
        String noFlashlight = org.robolectric.RuntimeEnvironment.getApplication().getString(R.string.no_flashlight);

        // A flash with no torch mode (Robolectric's own camera: auto, on, off).
        Camera.Parameters device = deviceCamera();
        shadowOf(device).setSupportedFlashModes(Camera.Parameters.FLASH_MODE_AUTO, Camera.Parameters.FLASH_MODE_ON,
                Camera.Parameters.FLASH_MODE_OFF);
        FlashlightActivity activity = Robolectric.buildActivity(FlashlightActivity.class).setup().get();
        assertEquals(noFlashlight, ShadowToast.getTextOfLatestToast().toString());
        assertFalse(Camera.Parameters.FLASH_MODE_TORCH.equals(device.getFlashMode()));
        // The button still closes the screen.
        activity.findViewById(R.id.button).performClick();
        assertTrue(activity.isFinishing());

        // No flash at all: the camera lists no flash modes (getSupportedFlashModes() is null).
        ShadowToast.reset();
        device.remove("flash-mode-values");
        device.remove("flash-mode");
        Robolectric.buildActivity(FlashlightActivity.class).setup();
        assertEquals(noFlashlight, ShadowToast.getTextOfLatestToast().toString());
    }
}
