/*
 * Lists the drawables, colors and shadow sizes a theme supplies; BaseTheme implements them all,
 * and each theme subclass shown overrides a subset.
 */
package com.valvovex.theme;

import android.graphics.drawable.Drawable;

public interface ThemeSpec {
  Drawable getWallpaper();

  Drawable getPreview();

  Drawable getWorkspaceBackground();

  /**
   * BaseTheme returns getWallpaper() here, while ColorfulTheme returns a separate fixed color.
   */
  Drawable getFallbackWallpaper();

  Drawable getConfirmButton();

  /**
   * May return null, as BaseTheme does.
   */
  Drawable getExtraDrawable();

  int getWorkspaceIconTextColor();

  int getWorkspaceIconTextShadowColor();

  float getWorkspaceIconTextShadowRadius();

  int getAppsIconTextShadowColor();

  float getAppsIconTextShadowRadius();

  int getSelectedCcTabBackground();

  int getUnselectedCcTabBackground();

  Drawable getPageIndicatorCurrent();

  Drawable getPageIndicatorDefault();

  Drawable getHotseatPhoneButton();

  Drawable getHotseatMessageButton();

  Drawable getHotseatAppsButton();

  Drawable getSosIcon();

  Drawable getContactIcon();

  int getDesktopContactBorderColor();

  int getDateAndWeatherTimeTextColor();

  int getDateAndWeatherWeekTextColor();

  int getDateAndWeatherDateTextColor();
}
