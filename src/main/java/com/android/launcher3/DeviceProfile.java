package com.android.launcher3;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import com.valvovex.largelauncher.R;

/**
 * Pixel sizes of the home screen on this display for the chosen grid: the workspace takes the
 * screen above the page indicator and the hotseat, split into the grid's cells.
 */
public class DeviceProfile {

    public final int cellHeightPx;
    public final int iconSizePx;
    public final int iconTextSizePx;

    DeviceProfile(Context context, InvariantDeviceProfile grid) {
        Resources res = context.getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        int workspaceHeight = dm.heightPixels - res.getDimensionPixelSize(R.dimen.hotseat_height)
                - res.getDimensionPixelSize(R.dimen.page_indicator_height);
        int cellWidthPx = dm.widthPixels / grid.numColumns;
        cellHeightPx = workspaceHeight / grid.numRows;
        // Example: 360x640dp with grid 9 gives cells of 120x166dp and icons of 72dp.
        iconSizePx = Math.min(cellWidthPx, cellHeightPx) * 3 / 5;
        iconTextSizePx = res.getDimensionPixelSize(grid.numColumns == 2
                ? R.dimen.icon_text_size_large : R.dimen.icon_text_size);
    }
}
