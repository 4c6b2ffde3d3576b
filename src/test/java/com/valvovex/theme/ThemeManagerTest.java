package com.valvovex.theme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.ViewGroup;

import com.valvovex.largelauncher.R;
import com.valvovex.model.RxBus;
import com.valvovex.model.ThemeHolder;
import com.valvovex.view.LauncherRootView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class ThemeManagerTest {

  private Context context;

  @Before
  public void setUp() throws Exception {
    context = RuntimeEnvironment.getApplication();
    restartThemeManager();
  }

  /** Drops the shared instance, as a new process would start without it. */
  private static void restartThemeManager() throws Exception {
    Field instance = ThemeManager.class.getDeclaredField("instance");
    instance.setAccessible(true);
    instance.set(null, null);
  }

  private ThemeInfo theme(String themeResName) {
    return new ThemeInfo(context.getPackageName(), themeResName, "", "dark_gray_wallpaper_preview");
  }

  private static int color(android.graphics.drawable.Drawable drawable) {
    return ((ColorDrawable) drawable).getColor();
  }

  @Test
  public void themeNameSelectsItsThemeClass() throws Exception {
    ThemeSpec spec = ThemeManager.getInstance();
    // The names PickThemeActivity hands on, and the wallpaper colour of each theme class.
    String[] names = {"ColorfulTheme", "DarkBlueTheme", "DarkRedLauncherTheme",
        "DarkYellowLauncherTheme", "LightBlueLauncherTheme", "LightPinkLauncherTheme",
        "RoseRedLauncherTheme", "LauncherTheme", "XmasLauncherTheme"};
    int[] wallpapers = {0xff3e7598, 0xff3474a4, 0xffb34b4c, 0xfff7c76e, 0xffa5bfb1, 0xfff3b2ad,
        0xffff34b3, 0xff3b3c42, 0xff3b3c42};
    for (int i = 0; i < names.length; i++) {
      ThemeManager.getInstance().applyTheme(context, theme(names[i]));
      assertEquals(names[i], wallpapers[i], color(spec.getWallpaper()));
    }
    // The dark red wallpaper comes with the dark red preview the theme list shows.
    ThemeManager.getInstance().applyTheme(context, theme("DarkRedLauncherTheme"));
    assertEquals(R.drawable.dark_red_wallpaper_preview, shadowOf(spec.getPreview()).getCreatedFromResId());

    // "DynamicTheme" reads its values from the theme directory, as a restored backup leaves it.
    ThemeInfo dynamic = new ThemeInfo(context.getPackageName(), "DynamicTheme", "chameleon", null);
    File values = new File(CustomTheme.getThemeDir(context, dynamic), "values.json");
    try (FileWriter writer = new FileWriter(values)) {
      writer.write("{\"workspaceIconTextColor\": " + 0xff00ff00 + "}");
    }
    ThemeManager.getInstance().applyThemeOptions(context, dynamic, true, false);
    assertEquals(0xff00ff00, spec.getWorkspaceIconTextColor());
    // With no wallpaper.png the fallback wallpaper is the base colour, not an indicator dot.
    assertEquals(0xff3b3c42, color(spec.getFallbackWallpaper()));
  }

  @Test
  public void appliedThemeSurvivesRestart() throws Exception {
    assertSame(ThemeInfo.DEFAULT, ThemeManager.getInstance().loadTheme());

    ThemeManager.getInstance().applyTheme(context, theme("RoseRedLauncherTheme"));
    // In force now, but not saved.
    ThemeManager.getInstance().applyThemeOptions(context, theme("DarkBlueTheme"), false, false);
    assertEquals("DarkBlueTheme", ThemeManager.getInstance().loadTheme().themeResName);
    assertEquals(0xff3474a4, color(ThemeManager.getInstance().getWallpaper()));

    restartThemeManager();
    assertEquals("RoseRedLauncherTheme", ThemeManager.getInstance().loadTheme().themeResName);
    assertEquals(0xffff34b3, color(ThemeManager.getInstance().getWallpaper()));
  }

  @Test
  public void themeChangeReachesAttachedViewsAfterTheThemeIsInForce() {
    Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    LauncherRootView root = new LauncherRootView(activity);
    // Attaching subscribes the view through its ThemeRefresher.
    activity.setContentView(root);
    assertEquals(0xff3b3c42, color(root.getBackground()));

    // As ThemePreviewFragment.applyTheme does: the event first, then the theme.
    ThemeInfo pink = theme("LightPinkLauncherTheme");
    RxBus.getInstance().post(new ThemeHolder(pink));
    ThemeManager.getInstance().applyTheme(activity, pink);
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(0xfff3b2ad, color(root.getBackground()));

    // Detaching unsubscribes: the next change no longer reaches the view.
    ((ViewGroup) root.getParent()).removeView(root);
    ThemeInfo blue = theme("DarkBlueTheme");
    RxBus.getInstance().post(new ThemeHolder(blue));
    ThemeManager.getInstance().applyTheme(activity, blue);
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(0xfff3b2ad, color(root.getBackground()));
  }
}
