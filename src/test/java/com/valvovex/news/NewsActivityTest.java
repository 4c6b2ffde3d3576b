/*
 * Runs NewsActivity and NewsFragment against a local news server that StandIn starts in a
 * temporary folder before each test and stops after. StandIn.waitFor holds a test until a
 * condition on the asynchronously loaded lists is met. Lists are found through the fragment tag
 * the pager gives each page. Reading a row forces a 720x1200 layout so the row exists. The tests
 * cover tabs, paging with its header and loading rows, pull to refresh, per-category tabs, opening
 * an article, empty and failed feeds, and parsing of an article's publish time.
 */
package com.valvovex.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.valvovex.base.BaseActivity;
import com.valvovex.largelauncher.R;
import com.valvovex.server.entity.HubiiNewsItem;
import com.valvovex.share.ShareActivity;
import com.valvovex.web.WebViewActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/**
 * NewsActivity's tabs fed by NewsRepository from the app server's stand-in (its data/news.json:
 * 56 items in six categories, newest first; two have no picture and are left out of the lists).
 */
@RunWith(RobolectricTestRunner.class)
public class NewsActivityTest {

    /**
     * An empty BaseActivity subclass, used to host a single NewsFragment outside NewsActivity.
     */
    public static class HostActivity extends BaseActivity {
    }

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * The server's base URL from StandIn.start; expected article URLs are built from it.
     */
    private String server;

    @Before
    public void startServer() throws Exception {
        server = StandIn.start(tmp);
    }

    @After
    public void stopServer() {
        StandIn.stop();
    }

    private static RecyclerView list(NewsActivity activity, int page) {
        // FragmentPagerAdapter tags its fragments android:switcher:<pager id>:<position>, so this
        // finds a page only while its fragment is attached.
        Fragment fragment = activity.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.pager + ":" + page);
        return fragment.getView().findViewById(R.id.list);
    }

    private static String title(RecyclerView list, int position) {
        // The row is scrolled to, then measured and laid out so the layout manager binds the row
        // at that position. Without this, findViewByPosition would return null.
        list.scrollToPosition(position);
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 1200);
        View row = list.getLayoutManager().findViewByPosition(position);
        return ((TextView) row.findViewById(R.id.title)).getText().toString();
    }

    @Test
    public void tabsShowTheirCategoryAndMoreComesOnScrolling() throws Exception {
        NewsActivity activity = Robolectric.buildActivity(NewsActivity.class).setup().get();
        // Seven tabs: the Top feed at position 0 and one tab per category after it.
        assertEquals(7, activity.mTabLayout.getTabCount());
        assertEquals("World", activity.mTabLayout.getTabAt(1).getText().toString());

        // Top, the default feed: the date and weather header, then the first page of 50 items
        // less the two without a picture, then the loading row.
        RecyclerView top = list(activity, 0);
        StandIn.waitFor(() -> top.getAdapter().getItemCount() > 0);
        assertEquals(1 + 48 + 1, top.getAdapter().getItemCount());
        assertEquals(R.layout.item_news_date_weather, top.getAdapter().getItemViewType(0));
        assertEquals("Leaders agree on new river clean-up plan", title(top, 1));
        assertEquals("Eat more beans and greens, experts advise", title(top, 48));

        // Scrolled to the end, the next page (the last six items) comes in after the offset of 50.
        top.scrollToPosition(49);
        StandIn.waitFor(() -> top.getAdapter().getItemCount() > 50);
        // Trace: 1 header + 48 first-page items + 6 new items + 1 loading row = 56.
        assertEquals(1 + 48 + 6 + 1, top.getAdapter().getItemCount());
        assertEquals("Ferry service extended to the northern islands", title(top, 49));
        assertEquals("Hospital adds a helpline for carers", title(top, 54));
        // The page after that is empty: loading more stops, and the loading row goes at the
        // next scroll.
        top.scrollToPosition(55);
        StandIn.waitFor(() -> {
            // Each poll scrolls a little, so the list's scroll handling runs and can drop the
            // loading row. 55 = 1 header + 54 items with no loading row.
            top.scrollBy(0, -10);
            return top.getAdapter().getItemCount() == 55;
        });

        // Pulled down: the first page again, under the header.
        SwipeRefreshLayout.OnRefreshListener pull = ReflectionHelpers.getField(
                ((View) top.getParent()), "mListener");
        pull.onRefresh();
        StandIn.waitFor(() -> top.getAdapter().getItemCount() == 1 + 48 + 1);
        assertEquals("Leaders agree on new river clean-up plan", title(top, 1));

        // World: only its category, newest first.
        activity.mViewPager.setCurrentItem(1);
        RecyclerView world = list(activity, 1);
        StandIn.waitFor(() -> world.getAdapter().getItemCount() > 0);
        // Trace: 1 header + 9 World items + 1 loading row = 11.
        assertEquals(1 + 9 + 1, world.getAdapter().getItemCount());
        assertEquals("Leaders agree on new river clean-up plan", title(world, 1));
        assertEquals("Old bridge reopens after repairs", title(world, 3));
        assertEquals("Ferry service extended to the northern islands", title(world, 9));

        // Back to Top after its page was let go: scrolling on still brings the second page.
        activity.mViewPager.setCurrentItem(3, false);
        activity.mViewPager.setCurrentItem(0, false);
        RecyclerView again = list(activity, 0);
        StandIn.waitFor(() -> again.getAdapter().getItemCount() > 0);
        again.scrollToPosition(49);
        // The rebuilt page still pages on past the first 50 items.
        StandIn.waitFor(() -> again.getAdapter().getItemCount() > 50);
        assertEquals("Ferry service extended to the northern islands", title(again, 49));
    }

    @Test
    public void anArticleOpensInTheWebPageWithItsShareButton() throws Exception {
        NewsActivity activity = Robolectric.buildActivity(NewsActivity.class).setup().get();
        RecyclerView top = list(activity, 0);
        StandIn.waitFor(() -> top.getAdapter().getItemCount() > 0);
        // Called only for its layout, so that the row at position 1 exists and can be clicked.
        title(top, 1);
        top.getLayoutManager().findViewByPosition(1).performClick();

        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        // The article URL is the server base, then the article's path, then the client query
        // parameter. The share text is that same URL.
        String url = server + "article/wor-1?client=largelauncher";
        assertEquals(url, page.getStringExtra("url"));
        ShareActivity.ShareData shareData = page.getParcelableExtra("shareData");
        assertEquals("Leaders agree on new river clean-up plan", shareData.title);
        assertEquals(url, shareData.text);

        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, page).setup().get();
        assertEquals(url, shadowOf((android.webkit.WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());
        // WebViewActivity loads the URL it was given and shows its share button.
        assertEquals(View.VISIBLE, web.findViewById(R.id.share).getVisibility());
    }

    @Test
    public void anEmptyFeedShowsOnlyTheHeaderAndAFailedOneItsErrorText() throws Exception {
        // No item of the stand-in is in this category.
        HostActivity host = Robolectric.buildActivity(HostActivity.class).setup().get();
        NewsFragment empty = NewsFragment.newInstance("weather");
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, empty).commitNow();
        RecyclerView list = empty.getView().findViewById(R.id.list);
        StandIn.waitFor(() -> list.getAdapter().getItemCount() > 0);
        // An empty category still shows its header row and nothing else, with the list visible.
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, empty.getView().findViewById(R.id.refresh_layout).getVisibility());

        // The server is gone: the page shows the error text instead of a list.
        StandIn.stop();
        NewsActivity activity = Robolectric.buildActivity(NewsActivity.class).setup().get();
        View page = activity.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.pager + ":0").getView();
        TextView message = page.findViewById(R.id.message);
        StandIn.waitFor(() -> message.getText().length() > 0);
        assertEquals("Something went wrong. Please try again later.", message.getText().toString());
        // On failure the list's refresh layout is hidden, nothing is started and no loading
        // spinner is left showing.
        assertEquals(View.INVISIBLE, page.findViewById(R.id.refresh_layout).getVisibility());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(page.findViewById(R.id.loading_progress).getVisibility() != View.VISIBLE);
    }

    @Test
    public void anArticlePublishedWithoutMillisecondsIsStillConverted() {
        HubiiNewsItem article = new HubiiNewsItem();
        article.header = "Ferry back in service";
        // A timestamp with no fractional seconds must still parse; a failure to parse would stop
        // toNewsItem from producing the title.
        article.published = "2024-03-01T08:30:00Z";
        assertEquals("Ferry back in service", article.toNewsItem().title);
    }
}
