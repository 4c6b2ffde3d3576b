/*
 * Applies one set of WebView settings. Text is enlarged and zoom is turned off, JavaScript, DOM
 * storage and file access are turned on, and pages are cached in the app's cache directory.
 */
package com.valvovex.utils;

import android.webkit.WebSettings;
import android.webkit.WebView;

import com.facebook.FacebookSdk;

public class WebViewConfig {
    public static void configure(WebView webView) {
        WebSettings webSetting = webView.getSettings();

        // Text is rendered at 150% of normal size. Because zoom is switched off just below, users
        // cannot change it.
        webSetting.setTextZoom(150);
        webSetting.setSupportZoom(false);
        // Lets pages that declare a viewport meta tag lay out at their declared width.
        webSetting.setUseWideViewPort(true);
        webSetting.setSaveFormData(true);

        // Control image
        webSetting.setLoadsImagesAutomatically(true);
        webSetting.setBlockNetworkImage(false);

        // JavaScript and DOM storage
        webSetting.setJavaScriptCanOpenWindowsAutomatically(false);
        webSetting.setJavaScriptEnabled(true);
        webSetting.setDomStorageEnabled(true);

        // Cache JS/HTML
        webSetting.setAppCacheMaxSize(1024 * 1024 * 8);
        // The context comes from the Facebook SDK, so the SDK must be initialised before this
        // runs.
        String appCacheDir = FacebookSdk.getApplicationContext().getCacheDir().getAbsolutePath();
        webSetting.setAppCachePath(appCacheDir);
        webSetting.setAppCacheEnabled(true);
        // LOAD_DEFAULT uses a cached copy while it is still valid and goes to the network
        // otherwise.
        webSetting.setCacheMode(WebSettings.LOAD_DEFAULT);

        // Allow file access
        webSetting.setAllowFileAccess(true);
    }

}
