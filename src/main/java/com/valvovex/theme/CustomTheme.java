/*
 * Builds a theme from files in a private directory named by ThemeInfo.themePath: PNG images
 * replace drawables, and values.json supplies colors and shadow sizes. The constructor finds the
 * directory and parses values.json once. Each getter then tries its file or value and falls back
 * to BaseTheme when that is absent. If reading values.json throws, values stays null and every
 * value getter uses the defaults, while the image getters still load whatever PNGs exist.
 */
package com.valvovex.theme;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;

import com.valvovex.common.util.JsonUtil;
import com.valvovex.largelauncher.R;

import java.io.File;
import java.io.IOException;

public class CustomTheme extends BaseTheme {

  /**
   * Set by the constructor; loadDrawable resolves every image name against it.
   */
  private File themeDir;
  /**
   * Stays null when values.json could not be read; each value getter checks for that before
   * reading a field.
   */
  private ThemeValues values = null;

  public CustomTheme(Context context, ThemeInfo info) {
    super(context, info);
    try {
      // Also creates the directory if it is missing, so a new theme path gives an empty directory
      // and all the defaults.
      themeDir = getThemeDir(context, info);
      File valuesFile = new File(themeDir, "values.json");
      values = JsonUtil.readJsonFile(valuesFile.getAbsolutePath(), ThemeValues.class);
    } catch (IOException e) {
      e.printStackTrace();
    }
  }

  @Override
  public Drawable getWallpaper() {
    Drawable wallpaper = loadDrawable("wallpaper.png");
    return wallpaper != null ? wallpaper : super.getWallpaper();
  }

  @Override
  public Drawable getPreview() {
    Drawable preview = loadDrawable("preview.png");
    return preview != null ? preview : super.getPreview();
  }

  @Override
  public Drawable getConfirmButton() {
    if (values == null) {
      return super.getConfirmButton();
    }
    Integer normalColor = values.confirmBtnNormalColor;
    Integer pressedColor = values.confirmBtnPressedColor;
    // Both colors must be present; with only one set, the default button is returned.
    if (normalColor != null && pressedColor != null) {
      // All three shapes share one corner radius from block_corner_radius, read as whole pixels.
      float radius = resources.getDimensionPixelOffset(R.dimen.block_corner_radius);
      GradientDrawable pressed = new GradientDrawable();
      pressed.setCornerRadius(radius);
      pressed.setColor(pressedColor);
      GradientDrawable normal = new GradientDrawable();
      normal.setCornerRadius(radius);
      normal.setColor(normalColor);
      GradientDrawable disabled = new GradientDrawable();
      disabled.setCornerRadius(radius);
      disabled.setColor(resources.getColor(R.color.button_bg_disable));

      StateListDrawable drawable = new StateListDrawable();
      // StateListDrawable uses the first matching entry in insertion order, so focused and pressed
      // win over disabled, and the empty set, added last, matches every other state. A focused
      // disabled button therefore shows the pressed color.
      drawable.addState(new int[]{android.R.attr.state_focused}, pressed);
      drawable.addState(new int[]{android.R.attr.state_pressed}, pressed);
      drawable.addState(new int[]{-android.R.attr.state_enabled}, disabled);
      drawable.addState(new int[]{}, normal);
      return drawable;
    }
    return super.getConfirmButton();
  }

  @Override
  public int getWorkspaceIconTextColor() {
    // Each value getter uses the JSON field only when values exists and that field is non-null; a
    // null field keeps BaseTheme's value for that item alone.
    return values != null && values.workspaceIconTextColor != null
        ? values.workspaceIconTextColor
        : super.getWorkspaceIconTextColor();
  }

  @Override
  public int getWorkspaceIconTextShadowColor() {
    return values != null && values.workspaceIconTextShadowColor != null
        ? values.workspaceIconTextShadowColor
        : super.getWorkspaceIconTextShadowColor();
  }

  @Override
  public float getWorkspaceIconTextShadowRadius() {
    return values != null && values.workspaceIconTextShadowRadius != null
        ? values.workspaceIconTextShadowRadius
        : super.getWorkspaceIconTextShadowRadius();
  }

  @Override
  public int getAppsIconTextShadowColor() {
    return values != null && values.appsIconTextShadowColor != null
        ? values.appsIconTextShadowColor
        : super.getAppsIconTextShadowColor();
  }

  @Override
  public float getAppsIconTextShadowRadius() {
    return values != null && values.appsIconTextShadowRadius != null
        ? values.appsIconTextShadowRadius
        : super.getAppsIconTextShadowRadius();
  }

  @Override
  public int getUnselectedCcTabBackground() {
    return values != null && values.unselectedCcTabBackground != null
        ? values.unselectedCcTabBackground
        : super.getUnselectedCcTabBackground();
  }

  @Override
  public int getSelectedCcTabBackground() {
    return values != null && values.selectedCcTabBackground != null
        ? values.selectedCcTabBackground
        : super.getSelectedCcTabBackground();
  }

  @Override
  public Drawable getPageIndicatorCurrent() {
    // The image getters all follow one pattern: a PNG of the given name in themeDir replaces the
    // resource, and BaseTheme's drawable is used otherwise.
    Drawable result = loadDrawable("pageIndicatorMarkerCurrent.png");
    return result != null ? result : super.getPageIndicatorCurrent();
  }

  @Override
  public Drawable getPageIndicatorDefault() {
    Drawable result = loadDrawable("pageIndicatorMarkerDefault.png");
    return result != null ? result : super.getPageIndicatorDefault();
  }

  @Override
  public Drawable getHotseatPhoneButton() {
    Drawable result = loadDrawable("hotseatPhoneBtn.png");
    return result != null ? result : super.getHotseatPhoneButton();
  }

  @Override
  public Drawable getHotseatMessageButton() {
    Drawable result = loadDrawable("hotseatMessageBtn.png");
    return result != null ? result : super.getHotseatMessageButton();
  }

  @Override
  public Drawable getHotseatAppsButton() {
    Drawable result = loadDrawable("hotseatAppsBtn.png");
    return result != null ? result : super.getHotseatAppsButton();
  }

  @Override
  public Drawable getSosIcon() {
    Drawable result = loadDrawable("sosViewIcon.png");
    return result != null ? result : super.getSosIcon();
  }

  @Override
  public Drawable getContactIcon() {
    Drawable result = loadDrawable("desktopContactIcon.png");
    return result != null ? result : super.getContactIcon();
  }

  @Override
  public int getDesktopContactBorderColor() {
    return values != null && values.desktopContactBorderColor != null
        ? values.desktopContactBorderColor
        : super.getDesktopContactBorderColor();
  }

  @Override
  public int getDateAndWeatherTimeTextColor() {
    return values != null && values.dateAndWeatherTimeTextColor != null
        ? values.dateAndWeatherTimeTextColor
        : super.getDateAndWeatherTimeTextColor();
  }

  @Override
  public int getDateAndWeatherWeekTextColor() {
    return values != null && values.dateAndWeatherWeekTextColor != null
        ? values.dateAndWeatherWeekTextColor
        : super.getDateAndWeatherWeekTextColor();
  }

  @Override
  public int getDateAndWeatherDateTextColor() {
    return values != null && values.dateAndWeatherDateTextColor != null
        ? values.dateAndWeatherDateTextColor
        : super.getDateAndWeatherDateTextColor();
  }

  /**
   * Returns null only when the file is absent, which callers treat as the signal to use the
   * default. The bitmap is decoded at full size, again on every call.
   */
  private Drawable loadDrawable(String name) {
    BitmapDrawable drawable = null;
    File file = new File(themeDir, name);
    if (file.exists()) {
      Bitmap icon = BitmapFactory.decodeFile(file.getAbsolutePath());
      drawable = new BitmapDrawable(resources, icon);
    }
    return drawable;
  }

  /**
   * Themes live under the app's private "theme" directory from getDir, in a subdirectory named by
   * themePath, and mkdirs runs only when it is missing. An empty themePath, as in
   * ThemeInfo.DEFAULT, resolves to that parent directory itself.
   */
  public static File getThemeDir(Context context, ThemeInfo info) {
    File parentDir = context.getDir("theme", Context.MODE_PRIVATE);
    File themeDir = new File(parentDir, info.themePath);
    if (!themeDir.exists()) {
      themeDir.mkdirs();
    }
    return themeDir;
  }
}
