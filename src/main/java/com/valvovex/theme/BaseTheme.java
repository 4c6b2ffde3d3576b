/*
 * Supplies the default look that every theme here starts from: resource or solid-color drawables
 * for wallpaper, preview, workspace, hotseat and icons, plus fixed text colors and shadow sizes.
 * Subclasses override only the pieces they change and reach the rest through super, as CustomTheme
 * does when a file or value is missing. Each drawable getter builds or loads a new Drawable on
 * every call.
 */
package com.valvovex.theme;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import com.valvovex.largelauncher.R;
import com.valvovex.settings.PreferenceSettings;
import com.valvovex.settings.SettingsManager;

public class BaseTheme implements ThemeSpec {
  protected Context appContext;
  protected Resources resources;
  protected boolean largeGrid = false;

  public BaseTheme(Context context, ThemeInfo info) {
    this.appContext = context.getApplicationContext();
    // Resources come from the passed context rather than appContext, so they follow that context's
    // configuration.
    this.resources = context.getResources();
    // Read once here, where GRID_TYPE_6 selects the large workspace backgrounds. A later grid
    // change needs a new theme instance.
    largeGrid = SettingsManager.getInstance().getSettings().launcherGridType == PreferenceSettings.GRID_TYPE_6;
  }

  @Override
  public Drawable getWallpaper() {
    // A fresh ColorDrawable on each call, so one caller changing its bounds or alpha does not
    // affect another.
    return new ColorDrawable(0xff3b3c42);
  }

  @Override
  public Drawable getPreview() {
    return resources.getDrawable(R.drawable.dark_gray_wallpaper_preview);
  }

  @Override
  public Drawable getConfirmButton() {
    return resources.getDrawable(R.drawable.confirm_button_bg);
  }

  @Override
  public Drawable getWorkspaceBackground() {
    if (largeGrid) {
      return resources.getDrawable(R.drawable.default_workspace_screen_large_bg);
    }
    return resources.getDrawable(R.drawable.default_workspace_screen_bg);
  }

  @Override
  public Drawable getPageIndicatorCurrent() {
    return resources.getDrawable(R.drawable.ic_pageindicator_current);
  }

  @Override
  public Drawable getPageIndicatorDefault() {
    return resources.getDrawable(R.drawable.ic_pageindicator_default);
  }

  @Override
  public Drawable getHotseatPhoneButton() {
    return resources.getDrawable(R.drawable.hotseat_dial_btn_normal);
  }

  @Override
  public Drawable getHotseatMessageButton() {
    return resources.getDrawable(R.drawable.hotseat_message_btn_normal);
  }

  @Override
  public Drawable getHotseatAppsButton() {
    return resources.getDrawable(R.drawable.all_apps_button_icon);
  }

  @Override
  public Drawable getSosIcon() {
    return resources.getDrawable(R.drawable.ic_sos);
  }

  @Override
  public Drawable getContactIcon() {
    return resources.getDrawable(R.drawable.ic_add_contact);
  }

  @Override
  public Drawable getFallbackWallpaper() {
    // Defaults to the wallpaper, which for CustomTheme is its wallpaper.png. ColorfulTheme
    // overrides this.
    return getWallpaper();
  }

  @Override
  public Drawable getExtraDrawable() {
    // No extra drawable by default; callers get null unless a subclass overrides this.
    return null;
  }

  @Override
  public int getWorkspaceIconTextColor() {
    return Color.WHITE;
  }

  @Override
  public int getWorkspaceIconTextShadowColor() {
    // Colors in this class are packed ARGB ints like Color.WHITE; a value without the top alpha
    // byte would draw fully transparent.
    return 0xb0000000;
  }

  @Override
  public float getWorkspaceIconTextShadowRadius() {
    // Workspace label shadows use radius 2, against 4 for the apps list below.
    return 2;
  }

  @Override
  public int getAppsIconTextShadowColor() {
    return 0xff000000;
  }

  @Override
  public float getAppsIconTextShadowRadius() {
    return 4;
  }

  /**
   * Selected and unselected tab backgrounds are separate values, and CustomTheme can override each
   * one on its own.
   */
  @Override
  public int getSelectedCcTabBackground() {
    return 0xff3395d2;
  }

  @Override
  public int getUnselectedCcTabBackground() {
    return 0xff3a5065;
  }

  @Override
  public int getDesktopContactBorderColor() {
    return Color.WHITE;
  }

  @Override
  public int getDateAndWeatherTimeTextColor() {
    return Color.WHITE;
  }

  @Override
  public int getDateAndWeatherWeekTextColor() {
    return 0xfffff150;
  }

  @Override
  public int getDateAndWeatherDateTextColor() {
    return Color.WHITE;
  }
}
