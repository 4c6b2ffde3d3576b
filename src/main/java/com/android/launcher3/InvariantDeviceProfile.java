package com.android.launcher3;

import android.content.Context;

import com.valvovex.settings.PreferenceSettings;
import com.valvovex.settings.SettingsManager;

/**
 * The grid the settings chose, fixed for the life of the process: grid type 0 ("9") is 3 by 3,
 * grid type 1 ("6") the large 2 by 3. Each grid keeps its items in its own database file.
 */
public class InvariantDeviceProfile {

    public final int numColumns;
    public final int numRows = 3;
    /** launcher.db for grid 9, grid6_launcher.db for grid 6 (ChameleonManager backs up both). */
    public final String dbFile;
    private final DeviceProfile deviceProfile;

    InvariantDeviceProfile(Context context) {
        boolean largeGrid = SettingsManager.getInstance().getLauncherGridType() == PreferenceSettings.GRID_TYPE_6;
        numColumns = largeGrid ? 2 : 3;
        dbFile = largeGrid ? "grid6_launcher.db" : "launcher.db";
        deviceProfile = new DeviceProfile(context, this);
    }

    public DeviceProfile getDeviceProfile() {
        return deviceProfile;
    }
}
