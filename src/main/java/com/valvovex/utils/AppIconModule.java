/*
 * Sets Glide's build options so that image loads are cached on disk in an "images" folder inside
 * the app's internal cache directory. No extra components are registered.
 */
package com.valvovex.utils;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.engine.cache.InternalCacheDiskCacheFactory;
import com.bumptech.glide.module.GlideModule;

public class AppIconModule implements GlideModule {

    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        // 250 * 1024 * 1024 = 262,144,000 bytes (250 MiB), which still fits in an int.
        int cacheSize = 250 * 1024 * 1024;
        builder.setDiskCache(new InternalCacheDiskCacheFactory(context, "images", cacheSize));
    }

    @Override
    public void registerComponents(Context context, Glide glide) {

    }
}
