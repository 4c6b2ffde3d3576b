/*
 * Answers questions about the device and installed apps: Android version flags fixed when the
 * class loads, network state via ConnectivityManager, external storage state, whether packages,
 * components or a billing service resolve through PackageManager, and dp or sp to pixel
 * conversion. isNetworkConnected is built on getNetworkType, and the availability checks use
 * CommonUtil.isEmptyCollection, so a null and an empty query result both count as absent.
 */
package com.valvovex.common.util;

import android.annotation.TargetApi;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import java.util.List;

/**
 * Lets lint accept calls up to API level 14 in this class without warning.
 */
@TargetApi(14)
public class SystemUtil {

    /**
     * Computed once at class initialization; the fields are not final, so any code can reassign
     * them later.
     */
    public static boolean isIcsOrLater = Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
    public static boolean isHoneycombOrLater = Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    public static boolean isPreHoneycomb = Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB;
    
    public static boolean isNetworkConnected(final Context context) {
        return getNetworkType(context) != 0;
    }
    
    public static boolean isSdCardMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
    
    // 0: no network or other type, 1: wifi, 2: mobile
    public static int getNetworkType(final Context context) {
        final ConnectivityManager connMgr = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        final NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        if (networkInfo == null)
            return 0;
        int type = 0;
        // Only Wi-Fi and mobile get a code; any other active type, such as Ethernet or Bluetooth,
        // keeps 0, so isNetworkConnected reports false for it.
        switch (networkInfo.getType()) {
            case ConnectivityManager.TYPE_WIFI:
                type = 1;
                break;
            case ConnectivityManager.TYPE_MOBILE:
                type = 2;
                break;
        }
        return type;
    }

    public static boolean hasBillingService(final Context context) {
        final PackageManager packageManager = context.getPackageManager();
        final Intent intent = new Intent(
                "com.android.vending.billing.InAppBillingService.BIND");
        // Limiting the intent to that one package means only a service it provides counts.
        intent.setPackage("com.android.vending");
        final List<ResolveInfo> list = packageManager.queryIntentServices(intent,
                0);
        return !(list == null || list.isEmpty());
    }

    public static boolean isComponentAvailable(final Context context, final ComponentName componentName) {
        final Intent intent = new Intent();
        intent.setComponent(componentName);
        return !CommonUtil.isEmptyCollection(context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY));
    }

    public static boolean isPackageAvailable(final Context context, final String packageName) {
        final Intent intent = new Intent();
        intent.setPackage(packageName);
        return !CommonUtil.isEmptyCollection(context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY));
    }

    public static int dipToPx(final float dip, final DisplayMetrics metrics){
        // applyDimension multiplies by the display density and Math.round gives the nearest int,
        // so 3.3 dp at density 1.5 is 4.95, returned as 5.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, metrics));
    }

    public static int spToPx(final float sp, final DisplayMetrics metrics){
        // Same rounding, but scaled by scaledDensity, which follows the user's font size setting.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, metrics));
    }
}
