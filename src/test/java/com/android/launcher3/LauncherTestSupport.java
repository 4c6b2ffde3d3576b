/*
 * Test helpers for the launcher's tests. restart() nulls the static "instance" field of four
 * classes, so later code can no longer reach the old objects through that field, while the stored
 * files stay. installApp registers an activity with Robolectric's package manager so that
 * launcher-intent queries find it. findAll walks a view tree depth-first and collects every view
 * of a given type.
 */
package com.android.launcher3;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.view.View;
import android.view.ViewGroup;

import com.valvovex.database.AppDatabase;
import com.valvovex.settings.SettingsManager;
import com.valvovex.theme.ThemeManager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** Helpers of the launcher's tests. */
final class LauncherTestSupport {

    private LauncherTestSupport() {
    }

    /** Drops the shared instances, as a process restart does; the stored files stay. */
    static void restart() throws Exception {
        // Each listed class must declare a static field named exactly "instance"; otherwise
        // getDeclaredField throws NoSuchFieldException, which escapes restart() instead of being
        // skipped.
        for (Class<?> type : new Class<?>[] {LauncherAppState.class, SettingsManager.class, ThemeManager.class, AppDatabase.class}) {
            Field field = type.getDeclaredField("instance");
            field.setAccessible(true);
            field.set(null, null);
        }
    }

    /** Installs an app with one launchable activity on Robolectric's package manager. */
    static ComponentName installApp(Context context, String packageName, String label) {
        // The activity name is the package plus ".MainActivity", so installApp(ctx, "a.b", "B")
        // registers component a.b/a.b.MainActivity labelled B.
        ComponentName component = new ComponentName(packageName, packageName + ".MainActivity");
        ActivityInfo activity = shadowOf(context.getPackageManager()).addActivityIfNotPresent(component);
        activity.nonLocalizedLabel = label;
        // The activity matches a launcher query only if the filter has both the MAIN action and
        // the LAUNCHER category.
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(component, filter);
        return component;
    }

    /** The views of the given type under root, in drawing order. */
    static <T extends View> List<T> findAll(View root, Class<T> type) {
        List<T> found = new ArrayList<>();
        // Root is checked before its children, so the list is in pre-order: a matching parent
        // comes before its matching descendants.
        if (type.isInstance(root)) {
            found.add(type.cast(root));
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(findAll(((ViewGroup) root).getChildAt(i), type));
            }
        }
        return found;
    }
}
