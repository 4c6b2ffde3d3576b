/*
 * Fetches news from NewsRepository against a local server and hands the results to an inflated
 * HomeNewsView, checking its title and type labels. ServiceFactory's region decides which feed the
 * repository asks; the test switches it mid-test, and stopServer sets it back to "en" so later
 * tests start in that region. An empty list clears both labels.
 */
package com.valvovex.view;

import static org.junit.Assert.assertEquals;

import android.view.LayoutInflater;
import android.widget.TextView;

import com.valvovex.largelauncher.R;
import com.valvovex.network.ServiceFactory;
import com.valvovex.news.StandIn;
import com.valvovex.server.NewsRepository;
import com.valvovex.server.entity.NewsItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.List;

/**
 * The home screen's news view, fed by NewsRepository from the app server's stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeNewsViewTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Base URL returned by StandIn.start; the expected article and image URLs begin with it.
     */
    private String server;

    @Before
    public void startServer() throws Exception {
        server = StandIn.start(tmp);
    }

    @After
    public void stopServer() {
        ServiceFactory.setRegion("en");
        StandIn.stop();
    }

    @Test
    public void showsTheItemItIsGivenFromEitherFeed() {
        HomeNewsView view = (HomeNewsView) LayoutInflater.from(RuntimeEnvironment.getApplication())
                .inflate(R.layout.view_home_news, null);
        TextView title = view.findViewById(R.id.title);
        TextView type = view.findViewById(R.id.type);

        // English: the Hubii feed; the newest item of all.
        List<NewsItem> hot = NewsRepository.getInstance().fetchNews(null, 1, 0, true).toBlocking().single();
        // toBlocking().single() above waits for the one list the observable emits; in this region
        // the item's URL carries a client query parameter.
        assertEquals(1, hot.size());
        assertEquals(server + "article/wor-1?client=largelauncher", hot.get(0).url);
        view.setNews(hot);
        assertEquals("Leaders agree on new river clean-up plan", title.getText().toString());
        assertEquals("News", type.getText().toString());

        // Chinese regions: the KaiJia feed, here the second sports item.
        ServiceFactory.setRegion("tw");
        List<NewsItem> sports = NewsRepository.getInstance().fetchNews("sports", 1, 1, false).toBlocking().single();
        // In this region the article URL has no client parameter, and the image sits under
        // files/news on the same server.
        assertEquals(server + "article/spo-2", sports.get(0).url);
        assertEquals(server + "files/news/sports.png", sports.get(0).image.url);
        view.setNews(sports);
        assertEquals("Walking football gains new players", title.getText().toString());

        // An empty list blanks both labels instead of keeping the previous item.
        view.setNews(Collections.emptyList());
        assertEquals("", title.getText().toString());
        assertEquals("", type.getText().toString());
    }
}
