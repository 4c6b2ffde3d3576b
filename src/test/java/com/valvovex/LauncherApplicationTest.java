/*
 * Checks under Robolectric that the application built from the manifest is the one
 * LauncherApplication.getInstance() returns, and that its package name and app_name string match
 * the build.
 */
package com.valvovex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.valvovex.largelauncher.R;

@RunWith(RobolectricTestRunner.class)
public class LauncherApplicationTest {

    @Test
    public void bootsFromTheManifestWithItsResources() {
        Application app = RuntimeEnvironment.getApplication();
        assertSame(app, LauncherApplication.getInstance());
        assertEquals("com.valvovex.newlargelauncher", app.getPackageName());
        assertEquals("Large Launcher", app.getString(R.string.app_name));
    }
}
