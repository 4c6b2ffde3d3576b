/*
 * Identifies a theme by package and resource name, and carries the storage path and preview
 * resource used with it; @Keep preserves the class and its no-argument constructor from shrinking.
 */
package com.valvovex.theme;

import android.support.annotation.Keep;

@Keep
public class ThemeInfo {

  /**
   * The empty themePath here makes CustomTheme.getThemeDir resolve to the theme parent directory.
   */
  public static final ThemeInfo DEFAULT = new ThemeInfo(
      "com.valvovex.newlargelauncher", "LauncherTheme", "", "dark_gray_wallpaper_preview");

  public String packageName;
  public String themeResName;
  public String themePath;
  public String previewResName;

  public ThemeInfo() {
  }

  public ThemeInfo(String packageName, String themeResName, String themePath, String previewResName) {
    this.packageName = packageName;
    this.themeResName = themeResName;
    this.themePath = themePath;
    this.previewResName = previewResName;
  }

  @Override
  public boolean equals(Object obj) {
    if (obj == this) {
      return true;
    }
    if (obj instanceof ThemeInfo) {
      ThemeInfo info = (ThemeInfo) obj;
      // Only packageName and themeResName count; two infos with different themePath or
      // previewResName are still equal.
      return packageName.equals(info.packageName)
          && themeResName.equals(info.themeResName);
    }
    return false;
  }
}
