package com.valvovex.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.cache.DiskCache;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class AppIconModuleTest {

    @Before
    @After
    public void forgetGlide() {
        // Glide keeps one instance per process; each test builds its own from its own application.
        ReflectionHelpers.callStaticMethod(Glide.class, "tearDown");
    }

    @Test
    public void glideFindsTheModuleInTheManifestAndCachesInImages() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Glide glide = Glide.get(context);
        // The disk cache is built from the builder's factory when first used; Glide wants that off
        // the main thread.
        Thread worker = new Thread(glide::clearDiskCache);
        worker.start();
        worker.join();
        assertTrue(new File(context.getCacheDir(), "images").isDirectory());
        assertFalse(new File(context.getCacheDir(), DiskCache.Factory.DEFAULT_DISK_CACHE_DIR).exists());
    }
}
