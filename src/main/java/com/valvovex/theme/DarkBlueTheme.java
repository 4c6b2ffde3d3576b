/*
 * Variant of BaseTheme that changes only the wallpaper to a fixed solid color and swaps the
 * preview image; every other drawable, color and workspace background is inherited.
 */
package com.valvovex.theme;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import com.valvovex.largelauncher.R;

public class DarkBlueTheme extends BaseTheme {

  public DarkBlueTheme(Context context, ThemeInfo info) {
    super(context, info);
  }

  @Override
  public Drawable getWallpaper() {
    return new ColorDrawable(0xff3474a4);
  }

  @Override
  public Drawable getPreview() {
    return resources.getDrawable(R.drawable.dark_blue_wallpaper_preview);
  }
}
