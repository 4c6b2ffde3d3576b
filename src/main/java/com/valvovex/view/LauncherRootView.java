/*
 * The launcher's root frame, whose background is the theme's wallpaper. The wallpaper is set when
 * the view is constructed, and a ThemeRefresher subscribed while attached calls refreshTheme again
 * when the theme changes.
 */
package com.valvovex.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.valvovex.common.view.RefreshableView;
import com.valvovex.theme.ThemeManager;
import com.valvovex.theme.ThemeRefresher;

public class LauncherRootView extends FrameLayout implements RefreshableView {

  private ThemeRefresher themeHelper;

  public LauncherRootView(Context context) {
    super(context);
    initTheme();
  }

  public LauncherRootView(Context context, AttributeSet attrs) {
    super(context, attrs);
    initTheme();
  }

  public LauncherRootView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    initTheme();
  }

  /**
   * Every constructor runs this, so the wallpaper is set before the first layout.
   */
  private void initTheme() {
    themeHelper = new ThemeRefresher(this);
    refreshTheme();
  }

  @Override
  protected void onAttachedToWindow() {
    super.onAttachedToWindow();
    themeHelper.subscribeToThemeChanges();
  }

  @Override
  protected void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    themeHelper.unsubscribe();
  }

  @Override
  public void refreshTheme() {
    // The layout editor skips this, since it cannot load the theme wallpaper.
    if (isInEditMode()) {
      return;
    }

    Drawable wallpaper = ThemeManager.getInstance().getWallpaper();
    setBackground(wallpaper);
  }
}
