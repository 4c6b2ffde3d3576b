package com.android.launcher3;

import android.content.Context;

import com.valvovex.LauncherApplication;
import com.valvovex.database.AppDatabase;

/**
 * Process-wide launcher state: the grid and sizes, and the model of the home screen's items. It
 * is made on first use; a grid change needs a new process (LauncherApplication.restartApp).
 */
public class LauncherAppState {

    private static LauncherAppState instance;

    private final InvariantDeviceProfile invariantDeviceProfile;
    private final LauncherModel model;

    private LauncherAppState(Context context) {
        invariantDeviceProfile = new InvariantDeviceProfile(context);
        model = new LauncherModel(context, invariantDeviceProfile);
        WidgetContactCache.load(AppDatabase.getInstance().getWidgetContacts());
    }

    public static LauncherAppState getInstance() {
        if (instance == null) {
            synchronized (LauncherAppState.class) {
                if (instance == null) {
                    instance = new LauncherAppState(LauncherApplication.getInstance());
                }
            }
        }
        return instance;
    }

    /** The launcher's own preferences file, which ChameleonManager also writes to. */
    public static String getSharedPreferencesName() {
        return "com.android.launcher3.prefs";
    }

    public InvariantDeviceProfile getInvariantDeviceProfile() {
        return invariantDeviceProfile;
    }

    public LauncherModel getModel() {
        return model;
    }

    /**
     * Drops the loaded items, so the next bind reads them again with their titles and icons (and
     * the settings' label rules) as they are now.
     */
    public void reloadWorkspace() {
        model.forceReload();
    }
}
