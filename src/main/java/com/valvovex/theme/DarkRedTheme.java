/*
 * Changes two things from BaseTheme, a solid-color wallpaper and its own preview resource, and
 * keeps the inherited workspace backgrounds, hotseat icons and text colors.
 */
package com.valvovex.theme;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import com.valvovex.largelauncher.R;

public class DarkRedTheme extends BaseTheme {

  public DarkRedTheme(Context context, ThemeInfo info) {
    super(context, info);
  }

  @Override
  public Drawable getWallpaper() {
    return new ColorDrawable(0xffb34b4c);
  }

  @Override
  public Drawable getPreview() {
    return resources.getDrawable(R.drawable.dark_red_wallpaper_preview);
  }
}
