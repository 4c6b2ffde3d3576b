/*
 * Builds a tabbed news screen whose pages and tab labels are driven by two parallel string arrays
 * read once in onCreate. A FragmentPagerAdapter creates each page on demand, and the tab strip is
 * then linked to the pager.
 */
package com.valvovex.news;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.valvovex.base.BaseActivity;
import com.valvovex.largelauncher.R;

/**
 * News reader: one tab per news category, each page a NewsFragment. The categories come from the
 * arrays news_category_ids and news_category_titles; an empty id is the default feed.
 */
public class NewsActivity extends BaseActivity {

    @BindView(R.id.tabs)
    TabLayout mTabLayout;

    @BindView(R.id.pager)
    ViewPager mViewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news);
        // Binding must follow setContentView, since it looks the views up in the inflated layout.
        ButterKnife.bind(this);

        final String[] categoryIds = getResources().getStringArray(R.array.news_category_ids);
        // Matched to ids by index: titles needs at least as many entries, or getPageTitle throws.
        final String[] categoryTitles = getResources().getStringArray(R.array.news_category_titles);
        mViewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                final String categoryId = categoryIds[position];
                return NewsFragment.newInstance(TextUtils.isEmpty(categoryId) ? null : categoryId);
            }

            @Override
            public int getCount() {
                // The number of tabs follows the ids array alone.
                return categoryIds.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return categoryTitles[position];
            }
        });
        // The adapter must already be set, since tab labels come from getPageTitle.
        mTabLayout.setupWithViewPager(mViewPager);
    }
}
