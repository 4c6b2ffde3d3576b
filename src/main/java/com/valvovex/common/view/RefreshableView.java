package com.valvovex.common.view;

/**
 * A view that redraws itself from the current theme. ThemeRefresher calls it on the main thread
 * after a new theme is in force.
 */
public interface RefreshableView {
    void refreshTheme();
}
