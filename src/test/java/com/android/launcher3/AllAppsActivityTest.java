/*
 * Runs AllAppsActivity under Robolectric with two installed apps and checks the grid's order,
 * column count, tap launch and the hide-app-name setting.
 */
package com.android.launcher3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.widget.GridView;

import com.valvovex.largelauncher.R;
import com.valvovex.settings.SettingsManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AllAppsActivityTest {

    @Before
    public void setUp() throws Exception {
        // Runs before every test, giving each the same starting point that LauncherTestSupport
        // sets up.
        LauncherTestSupport.restart();
    }

    @Test
    public void listsTheInstalledAppsWithTheLabelRulesAndLaunchesOneOnATap() throws Exception {
        ComponentName notes = LauncherTestSupport.installApp(RuntimeEnvironment.getApplication(), "com.example.notes", "Notes");
        LauncherTestSupport.installApp(RuntimeEnvironment.getApplication(), "com.example.clock", "Clock");

        AllAppsActivity activity = Robolectric.buildActivity(AllAppsActivity.class).setup().get();
        // Idling the main looper runs the work the activity posted while starting, so the grid is
        // filled before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        GridView grid = (GridView) activity.findViewById(R.id.apps_grid);
        // In label order (Clock before Notes), three columns for the default grid.
        assertEquals(3, grid.getNumColumns());
        int clock = positionOf(grid, "Clock");
        int notesPosition = positionOf(grid, "Notes");
        // Both positions must exist and Clock must come first; a -1 from positionOf fails the
        // first part.
        assertTrue(clock >= 0 && clock < notesPosition);

        // The view, position and id all use Notes' position, and the started intent must be a MAIN
        // intent for its component.
        grid.performItemClick(grid.getChildAt(notesPosition), notesPosition, notesPosition);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(notes, started.getComponent());
        assertEquals(Intent.ACTION_MAIN, started.getAction());

        // With hide-app-name on, the titles are left out.
        SettingsManager.getInstance().setHideAppName(true);
        // A new activity is built so that it reads the setting while starting.
        activity = Robolectric.buildActivity(AllAppsActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        grid = (GridView) activity.findViewById(R.id.apps_grid);
        assertEquals(-1, positionOf(grid, "Notes"));
        // The first cell's text is empty rather than its label.
        assertEquals("", ((BubbleTextView) grid.getChildAt(0)).getText().toString());
    }

    /** The position of the cell titled so, -1 if none. */
    private static int positionOf(GridView grid, String title) {
        // Only children laid out in the grid are searched, so a cell scrolled off screen counts as
        // absent.
        for (int i = 0; i < grid.getChildCount(); i++) {
            if (title.equals(((BubbleTextView) grid.getChildAt(i)).getText().toString())) {
                return i;
            }
        }
        return -1;
    }
}
