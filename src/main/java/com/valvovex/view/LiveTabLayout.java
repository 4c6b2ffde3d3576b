/*
 * A TabLayout whose tabs each get an inflated custom view, coloured by theme. A tab's view is
 * painted with the selected colour when the tab is selected and the unselected colour when it is
 * deselected. Both colours come from ThemeManager and are reloaded on theme changes while the
 * layout is attached. The layout listens to its own tabs, and when bound to a ViewPager it wraps
 * the pager's listener so that page switching and recolouring both happen.
 */
package com.valvovex.view;

import android.content.Context;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import com.valvovex.common.view.RefreshableView;
import com.valvovex.largelauncher.R;
import com.valvovex.theme.ThemeManager;
import com.valvovex.theme.ThemeRefresher;

/**
 * Tab layout whose tab backgrounds follow the current theme colors.
 */
public class LiveTabLayout extends TabLayout implements
        TabLayout.OnTabSelectedListener, RefreshableView {


    private ThemeRefresher themeHelper;
    /**
     * Both colours are filled in by refreshTheme before any tab is created, because init calls it
     * from every constructor.
     */
    private int selectedColor;
    private int unselectedColor;

    public LiveTabLayout(Context context) {
        super(context);
        init();
    }

    public LiveTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LiveTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        themeHelper = new ThemeRefresher(this);
        // refreshTheme must run before tabs are created, because newTab reads unselectedColor.
        refreshTheme();

        // setupWithViewPager replaces this listener with one that still forwards to onTabSelected and onTabUnselected.
        setOnTabSelectedListener(this);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        themeHelper.subscribeToThemeChanges();
    }

    @Override
    protected void onDetachedFromWindow() {
        themeHelper.unsubscribe();
        super.onDetachedFromWindow();
    }

    @Override
    public Tab newTab() {
        Tab tab = super.newTab();

        // Hack, replace tab content directly.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.view_tab_layout_tab, this, false);
        // A new tab starts unselected.
        view.setBackgroundColor(unselectedColor);
        tab.setCustomView(view);
        return tab;
    }

    @Override
    public void setupWithViewPager(final ViewPager viewPager) {
        // The base call puts in its own tab listener, so the one set below has to be installed
        // after it to take effect.
        super.setupWithViewPager(viewPager);

        setOnTabSelectedListener(new ViewPagerOnTabSelectedListener(viewPager) {
            @Override
            public void onTabSelected(Tab tab) {
                super.onTabSelected(tab);
                LiveTabLayout.this.onTabSelected(tab);
            }

            @Override
            public void onTabUnselected(Tab tab) {
                super.onTabUnselected(tab);
                LiveTabLayout.this.onTabUnselected(tab);
            }
        });
    }

    @Override
    public void refreshTheme() {
        // Loads both colours, which are then used by new tabs and by later selection changes.
        selectedColor = ThemeManager.getInstance().getSelectedCcTabBackground();
        unselectedColor = ThemeManager.getInstance().getUnselectedCcTabBackground();
        // Tab views that already exist keep their colors until onTabSelected or onTabUnselected repaints them. Invalidating
        // does not reset them.
        postInvalidate();
    }

    @Override
    public void onTabSelected(Tab tab) {
        // Tabs made by newTab always have a custom view. The check covers tabs whose custom view
        // has been removed.
        if (tab.getCustomView() != null) {
            tab.getCustomView().setBackgroundColor(selectedColor);
        }
    }

    @Override
    public void onTabUnselected(Tab tab) {
        if (tab.getCustomView() != null) {
            tab.getCustomView().setBackgroundColor(unselectedColor);
        }
    }

    /**
     * Reselecting a tab does not change its colour.
     */
    @Override
    public void onTabReselected(Tab tab) {
    }
}
