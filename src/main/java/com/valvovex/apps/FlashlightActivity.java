/*
 * Shows a full-screen torch page that turns the camera flash on while the activity is resumed and
 * off when it pauses. onStart opens the camera and starts the preview, onResume sets torch mode,
 * onPause sets flash off, and onStop stops the preview and releases the camera, nulling it so the
 * next onStart opens a fresh one. A partial wake lock is taken each time torch mode is applied and
 * released each time off mode is applied. The toggle button turns the light on, or turns it off
 * and closes the page.
 */
package com.valvovex.apps;

import android.content.Context;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.valvovex.base.BaseActivity;
import com.valvovex.common.util.LogUtil;
import com.valvovex.largelauncher.R;
import com.valvovex.view.ToastHelper;

import java.io.IOException;
import java.util.List;

/**
 * Uses the camera flash as a torch.
 */
public class FlashlightActivity extends BaseActivity implements SurfaceHolder.Callback {

    private static final String TAG = "FlashlightActivity";

    private View flashlightView;
    private View toggleButton;

    private Camera camera;
    private boolean previewing;
    /**
     * Set true by turnOnTorch just after it gets a camera, and read by turnOffTorch and
     * toggleLight.
     */
    private boolean torchOn = false;

    private PowerManager.WakeLock wakeLock;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.flashlightactivity);
        flashlightView = findViewById(R.id.flashlight);
        toggleButton = findViewById(R.id.button);
        // Runs after a 600 ms delay so the flashlight view has been measured; e.g. a 600x1000 view
        // gives a button 87 wide and 125 high, placed 650 from the top and 262 from the left.
        flashlightView.postDelayed(() -> {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) toggleButton
                    .getLayoutParams();
            int height = flashlightView.getHeight();
            int width = flashlightView.getWidth();
            params.height = (int) (0.125F * height);
            params.width = (int) (0.146F * width);
            params.topMargin = (int) (0.65F * height);
            params.leftMargin = (int) (0.438 * width);
            toggleButton.setLayoutParams(params);
        }, 600);
        SurfaceView surface = (SurfaceView) findViewById(R.id.surfaceview);
        SurfaceHolder holder = surface.getHolder();
        holder.addCallback(this);
        // Push buffers is the surface type the old Camera API expects for preview on older
        // devices.
        holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        keepScreenOn();
    }

    private void keepScreenOn() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Opening here pairs with the release in onStop, so the camera is held only while the
        // activity is visible.
        openCamera();
        startPreview();
    }

    @Override
    public void onResume() {
        super.onResume();
        turnOnTorch();
    }


    @Override
    public void onPause() {
        super.onPause();
        turnOffTorch();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Nulling the field lets openCamera open a new camera on the next onStart.
        if (camera != null) {
            stopPreview();
            camera.release();
            camera = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (camera != null) {
            turnOffTorch();
            stopPreview();
            camera.release();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            if (camera != null) {
                camera.setPreviewDisplay(holder);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
        //ignore
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        LogUtil.debug(TAG, "surfaceDestroyed");
    }

    /**
     * Camera.open throws a RuntimeException when the camera is in use or missing; that is logged
     * and camera stays null, which turnOnTorch reports to the user.
     */
    private void openCamera() {
        if (camera == null) {
            try {
                camera = Camera.open();
            } catch (RuntimeException re) {
                LogUtil.info(TAG, "Camera.open() failed: " + re.getMessage());
            }
        }
    }

    /**
     * Click toggle button to turn on or turn off the torch.
     */
    public void toggleLight(View view) {
        if (torchOn) {
            turnOffTorch();
            finish();
        } else {
            turnOnTorch();
        }
    }

    private void turnOnTorch() {
        // Reopens the camera in case this is called before onStart or after the camera was
        // released.
        openCamera();
        if (camera == null) {
            ToastHelper.getInstance().show(getString(R.string.no_camera), this);
            toggleButton.setBackgroundColor(Color.TRANSPARENT);
            return;
        }

        // From here torchOn reads true, so a later turnOffTorch runs its body even if a check
        // below returns early.
        torchOn = true;
        Camera.Parameters parameters = camera.getParameters();
        if (parameters == null) {
            toggleButton.setBackgroundColor(Color.TRANSPARENT);
            return;
        }
        List<String> flashModes = parameters.getSupportedFlashModes();
        // A null list means the camera reports no flash support at all.
        if (flashModes == null) {
            ToastHelper.getInstance().show(getString(R.string.no_flashlight), this);
            toggleButton.setBackgroundColor(Color.TRANSPARENT);
            return;
        }
        String flashMode = parameters.getFlashMode();
        LogUtil.info(TAG, "Flash mode: " + flashMode);
        LogUtil.info(TAG, "Flash modes: " + flashModes);
        // Skips the work when torch mode is already on, so the wake lock is acquired only when the
        // mode actually changes.
        if (!Camera.Parameters.FLASH_MODE_TORCH.equals(flashMode)) {
            if (flashModes.contains(Camera.Parameters.FLASH_MODE_TORCH)) {
                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                camera.setParameters(parameters);
                acquireWakeLock();
            } else {
                ToastHelper.getInstance().show(getString(R.string.no_flashlight), this);
                toggleButton.setBackgroundColor(Color.TRANSPARENT);
                LogUtil.error(TAG, "FLASH_MODE_FLASHLIGHT not supported");
            }
        }
    }

    /**
     * Turns off the torch.
     */
    private void turnOffTorch() {
        if (torchOn) {
            // Alpha 0xCC is 204 of 255, about 80 percent opaque.
            toggleButton.setBackgroundColor(0xcc000000);//set semi-transparent black background

            torchOn = false;
            if (camera == null) {
                return;
            }
            Camera.Parameters parameters = camera.getParameters();
            if (parameters == null) {
                return;
            }
            List<String> flashModes = parameters.getSupportedFlashModes();

            // Check if camera flash exists
            if (flashModes == null) {
                return;
            }
            String flashMode = parameters.getFlashMode();
            LogUtil.info(TAG, "Flash mode: " + flashMode);
            LogUtil.info(TAG, "Flash modes: " + flashModes);
            // Only when the mode actually changes to off is the wake lock released, matching the
            // single acquire made when torch mode was applied.
            if (!Camera.Parameters.FLASH_MODE_OFF.equals(flashMode)) {
                // Turn off the flash
                if (flashModes.contains(Camera.Parameters.FLASH_MODE_OFF)) {
                    parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                    camera.setParameters(parameters);
                    releaseWakeLock();
                } else {
                    LogUtil.error(TAG, "FLASH_MODE_OFF not supported");
                }
            }
        }
    }

    /**
     * The previewing flag keeps startPreview from running twice; a failed start is logged and
     * leaves the flag false.
     */
    private void startPreview() {
        if (!previewing) {
            if (camera != null) {
                try {
                    camera.startPreview();
                    previewing = true;
                } catch (Exception e) {
                    LogUtil.info(TAG, "startPreview() failed: " + e.getMessage());
                }
            }
        }
    }

    private void stopPreview() {
        if (previewing) {
            if (camera != null) {
                camera.stopPreview();
                previewing = false;
            }
        }
    }

    /**
     * The lock is created once and reused; a partial lock keeps the CPU running, and by default
     * each acquire must be matched by one release.
     */
    private void acquireWakeLock() {
        if (wakeLock == null) {
            LogUtil.debug(TAG, "wakeLock is null, getting a new WakeLock");
            PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
            LogUtil.debug(TAG, "PowerManager acquired");
            this.wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "FLASHLIGHT_WAKE_LOCK");
            LogUtil.debug(TAG, "WakeLock set");
        }
        wakeLock.acquire();
        LogUtil.debug(TAG, "WakeLock acquired");
    }

    private void releaseWakeLock() {
        if (wakeLock != null) {
            wakeLock.release();
            LogUtil.debug(TAG, "WakeLock released");
        }
    }
}
