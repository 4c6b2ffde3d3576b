/*
 * Shows the home screen's pages, a list of CellLayouts that the ViewPager reads through its
 * adapter, and draws one indicator dot per page, the selected one in the theme's current drawable.
 * addInScreen grows the list up to the requested screen before placing a view on its cells, and
 * removeAllPages empties it. Both then notify the adapter and redraw the dots. setPageIndicator
 * must be called before either of them and before any page change, since the dots are drawn into
 * that group without a check.
 */
package com.android.launcher3;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.valvovex.largelauncher.R;
import com.valvovex.theme.ThemeManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The home screen's pages, one CellLayout each, swiped sideways, with a row of page indicators
 * in the theme's current and default drawables.
 */
public class Workspace extends ViewPager {

    /**
     * The adapter's only data; the order of this list is the page order.
     */
    private final List<CellLayout> pages = new ArrayList<>();
    private ViewGroup pageIndicator;

    public Workspace(Context context, AttributeSet attrs) {
        super(context, attrs);
        setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return pages.size();
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                container.addView(pages.get(position));
                return pages.get(position);
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            // Pages no longer in the list report POSITION_NONE, so after removeAllPages the pager
            // drops their views on notifyDataSetChanged instead of keeping them at old positions.
            @Override
            public int getItemPosition(Object object) {
                int position = pages.indexOf(object);
                return position < 0 ? POSITION_NONE : position;
            }
        });
        addOnPageChangeListener(new SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updatePageIndicator();
            }
        });
    }

    public void setPageIndicator(ViewGroup pageIndicator) {
        this.pageIndicator = pageIndicator;
    }

    void removeAllPages() {
        pages.clear();
        getAdapter().notifyDataSetChanged();
        updatePageIndicator();
    }

    /**
     * Places the view on the cells given, adding pages up to screenId as needed. The workspace is
     * the only container there is.
     */
    public void addInScreen(View child, long container, long screenId, int x, int y, int spanX, int spanY) {
        // Example: with no pages and a screenId of 2, three pages (0, 1 and 2) are inflated before
        // the view goes onto page 2.
        if (pages.size() <= screenId) {
            while (pages.size() <= screenId) {
                pages.add((CellLayout) LayoutInflater.from(getContext()).inflate(R.layout.workspace_screen, this, false));
            }
            // A limit equal to the page count keeps every page instantiated, so the pager does not
            // remove and re-add the CellLayouts as the user swipes.
            setOffscreenPageLimit(pages.size());
            getAdapter().notifyDataSetChanged();
            updatePageIndicator();
        }
        pages.get((int) screenId).addViewToCellLayout(child, new CellLayout.LayoutParams(x, y, spanX, spanY));
    }

    /**
     * Rebuilds every dot each time, so the row matches the list after pages are added or cleared
     * and after each swipe; getCurrentItem picks the highlighted dot.
     */
    private void updatePageIndicator() {
        pageIndicator.removeAllViews();
        for (int i = 0; i < pages.size(); i++) {
            ImageView dot = new ImageView(getContext());
            dot.setImageDrawable(i == getCurrentItem() ? ThemeManager.getInstance().getPageIndicatorCurrent()
                    : ThemeManager.getInstance().getPageIndicatorDefault());
            int padding = getResources().getDimensionPixelSize(R.dimen.page_indicator_padding);
            dot.setPadding(padding, 0, padding, 0);
            pageIndicator.addView(dot);
        }
    }
}
