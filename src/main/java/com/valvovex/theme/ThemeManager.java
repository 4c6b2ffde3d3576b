package com.valvovex.theme;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;

import com.valvovex.LauncherApplication;
import com.valvovex.common.util.JsonUtil;
import com.valvovex.model.RxBus;
import com.valvovex.model.ThemeHolder;

/**
 * Process-wide holder of the current theme. It is itself a ThemeSpec and answers every getter from
 * the current theme object. The applied ThemeInfo is saved as JSON, so it survives a restart.
 */
public class ThemeManager implements ThemeSpec {

  private static final String PREFERENCES_NAME = "theme";
  private static final String KEY_THEME_INFO = "theme_info";

  private static ThemeManager instance;

  private ThemeInfo themeInfo;
  private ThemeSpec theme;

  /**
   * The shared instance reads the saved theme once here, ThemeInfo.DEFAULT when none is saved.
   */
  private ThemeManager(Context context) {
    String json = getPreferences(context).getString(KEY_THEME_INFO, null);
    ThemeInfo saved = json != null ? JsonUtil.fromJson(json, ThemeInfo.class) : null;
    themeInfo = saved != null ? saved : ThemeInfo.DEFAULT;
    theme = createTheme(context, themeInfo);
  }

  public static ThemeManager getInstance() {
    if (instance == null) {
      synchronized (ThemeManager.class) {
        if (instance == null) {
          instance = new ThemeManager(LauncherApplication.getInstance());
        }
      }
    }
    return instance;
  }

  /**
   * The theme in force, never null.
   */
  public ThemeInfo loadTheme() {
    return themeInfo;
  }

  /**
   * Saves the theme and puts it in force. The caller tells the app about the change itself, as
   * ThemePreviewFragment does before calling this.
   */
  public void applyTheme(Context context, ThemeInfo info) {
    applyThemeOptions(context, info, true, false);
  }

  /**
   * Puts the theme in force. With save it is also kept for the next start; with notify a
   * ThemeHolder is posted on the RxBus and ACTION_THEME_CHANGED is broadcast afterwards.
   */
  public void applyThemeOptions(Context context, ThemeInfo info, boolean save, boolean notify) {
    theme = createTheme(context, info);
    themeInfo = info;
    if (save) {
      getPreferences(context).edit().putString(KEY_THEME_INFO, JsonUtil.toJson(info)).commit();
    }
    if (notify) {
      RxBus.getInstance().post(new ThemeHolder(info));
      context.sendBroadcast(new Intent("com.valvovex.newlargelauncher.ACTION_THEME_CHANGED"));
    }
  }

  private static SharedPreferences getPreferences(Context context) {
    return context.getApplicationContext().getSharedPreferences(PREFERENCES_NAME,
        Context.MODE_PRIVATE);
  }

  /**
   * Maps themeResName to its class. "DynamicTheme" is a theme read from files; a name with no
   * class, "LauncherTheme" included, gives the default dark gray BaseTheme.
   */
  private static ThemeSpec createTheme(Context context, ThemeInfo info) {
    switch (info.themeResName) {
      case "DynamicTheme":
        return new CustomTheme(context, info);
      case "ColorfulTheme":
        return new ColorfulTheme(context, info);
      case "DarkBlueTheme":
        return new DarkBlueTheme(context, info);
      case "DarkRedLauncherTheme":
        return new DarkRedTheme(context, info);
      case "DarkYellowLauncherTheme":
        return new DarkYellowTheme(context, info);
      case "LightBlueLauncherTheme":
        return new LightBlueTheme(context, info);
      case "LightPinkLauncherTheme":
        return new LightPinkTheme(context, info);
      case "RoseRedLauncherTheme":
        return new RoseRedTheme(context, info);
      default:
        return new BaseTheme(context, info);
    }
  }

  @Override
  public Drawable getWallpaper() {
    return theme.getWallpaper();
  }

  @Override
  public Drawable getPreview() {
    return theme.getPreview();
  }

  @Override
  public Drawable getWorkspaceBackground() {
    return theme.getWorkspaceBackground();
  }

  @Override
  public Drawable getFallbackWallpaper() {
    return theme.getFallbackWallpaper();
  }

  @Override
  public Drawable getConfirmButton() {
    return theme.getConfirmButton();
  }

  @Override
  public Drawable getExtraDrawable() {
    return theme.getExtraDrawable();
  }

  @Override
  public int getWorkspaceIconTextColor() {
    return theme.getWorkspaceIconTextColor();
  }

  @Override
  public int getWorkspaceIconTextShadowColor() {
    return theme.getWorkspaceIconTextShadowColor();
  }

  @Override
  public float getWorkspaceIconTextShadowRadius() {
    return theme.getWorkspaceIconTextShadowRadius();
  }

  @Override
  public int getAppsIconTextShadowColor() {
    return theme.getAppsIconTextShadowColor();
  }

  @Override
  public float getAppsIconTextShadowRadius() {
    return theme.getAppsIconTextShadowRadius();
  }

  @Override
  public int getSelectedCcTabBackground() {
    return theme.getSelectedCcTabBackground();
  }

  @Override
  public int getUnselectedCcTabBackground() {
    return theme.getUnselectedCcTabBackground();
  }

  @Override
  public Drawable getPageIndicatorCurrent() {
    return theme.getPageIndicatorCurrent();
  }

  @Override
  public Drawable getPageIndicatorDefault() {
    return theme.getPageIndicatorDefault();
  }

  @Override
  public Drawable getHotseatPhoneButton() {
    return theme.getHotseatPhoneButton();
  }

  @Override
  public Drawable getHotseatMessageButton() {
    return theme.getHotseatMessageButton();
  }

  @Override
  public Drawable getHotseatAppsButton() {
    return theme.getHotseatAppsButton();
  }

  @Override
  public Drawable getSosIcon() {
    return theme.getSosIcon();
  }

  @Override
  public Drawable getContactIcon() {
    return theme.getContactIcon();
  }

  @Override
  public int getDesktopContactBorderColor() {
    return theme.getDesktopContactBorderColor();
  }

  @Override
  public int getDateAndWeatherTimeTextColor() {
    return theme.getDateAndWeatherTimeTextColor();
  }

  @Override
  public int getDateAndWeatherWeekTextColor() {
    return theme.getDateAndWeatherWeekTextColor();
  }

  @Override
  public int getDateAndWeatherDateTextColor() {
    return theme.getDateAndWeatherDateTextColor();
  }
}
