/*
 * Fixed paths for a hidden .valvovex folder on external storage and its subfolders.
 */
package com.valvovex.utils;

import android.os.Environment;

public class StoragePaths {
    /**
     * Computed once when the class loads, from the external storage directory reported at that
     * moment.
     */
    public static final String rootDir = Environment.getExternalStorageDirectory() + "/.valvovex";
    public static final String dataDir = rootDir + "/data";
    public static final String imageDir = rootDir + "/image";

    public static final String themeDir = rootDir + "/theme";
    public static final String chameleonDir = rootDir + "/chameleon";
    public static int counter = 0;

}
