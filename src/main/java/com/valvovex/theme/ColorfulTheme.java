/*
 * Gives the colorful theme its own wallpaper color, preview and workspace backgrounds, and a
 * separate solid color for the fallback wallpaper; everything else comes from BaseTheme.
 */
package com.valvovex.theme;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import com.valvovex.largelauncher.R;

public class ColorfulTheme extends BaseTheme {

  /**
   * Built once per theme, so every getFallbackWallpaper call returns this same instance.
   */
  private Drawable solidBackground = new ColorDrawable(0xff3698a8);

  public ColorfulTheme(Context context, ThemeInfo info) {
    super(context, info);
  }

  @Override
  public Drawable getWallpaper() {
    return new ColorDrawable(0xff3e7598);
  }

  @Override
  public Drawable getPreview() {
    return resources.getDrawable(R.drawable.colorful_theme_preview);
  }

  @Override
  public Drawable getWorkspaceBackground() {
    if (largeGrid) {
      return resources.getDrawable(R.drawable.colorful_workspace_screen_large_bg);
    }
    return resources.getDrawable(R.drawable.colorful_workspace_screen_bg);
  }

  @Override
  public Drawable getFallbackWallpaper() {
    return solidBackground;
  }
}
