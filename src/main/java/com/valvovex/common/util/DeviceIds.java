package com.valvovex.common.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * An id for this install of the app: a random UUID made on first use and kept in the app's own
 * preferences, so it stays the same until the app's data is cleared.
 */
public class DeviceIds {
    private static final String PREFS_NAME = "device_ids";
    private static final String KEY_INSTALL_ID = "install_id";

    private final SharedPreferences prefs;

    private DeviceIds(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static DeviceIds forContext(Context context) {
        return new DeviceIds(context);
    }

    /**
     * The same UUID on every call. The first call stores it with commit, so the id is on disk
     * before anything derived from it (the auto-registered account) is sent anywhere.
     */
    public synchronized UUID id() {
        String stored = prefs.getString(KEY_INSTALL_ID, null);
        if (stored == null) {
            stored = UUID.randomUUID().toString();
            prefs.edit().putString(KEY_INSTALL_ID, stored).commit();
        }
        return UUID.fromString(stored);
    }
}
