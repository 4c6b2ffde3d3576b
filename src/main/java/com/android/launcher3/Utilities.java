package com.android.launcher3;

import android.content.Context;
import android.graphics.Bitmap;

public class Utilities {

    /**
     * A new bitmap of the source scaled so its shorter side is the launcher's icon size, or null
     * when it already is (the caller then keeps the source).
     */
    public static Bitmap createIconBitmap(Bitmap src, Context context) {
        int size = LauncherAppState.getInstance().getInvariantDeviceProfile().getDeviceProfile().iconSizePx;
        int shorter = Math.min(src.getWidth(), src.getHeight());
        if (shorter == size) {
            return null;
        }
        return Bitmap.createScaledBitmap(src, src.getWidth() * size / shorter, src.getHeight() * size / shorter, true);
    }
}
