package com.valvovex.user;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.valvovex.database.AppDatabase;
import com.valvovex.database.dao.DatabaseSchema;
import com.valvovex.database.entity.TimelineFeed;
import com.valvovex.largelauncher.R;
import com.valvovex.news.NewsActivity;
import com.valvovex.news.StandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * The timeline's screen: the feeds stored in TIMELINE_FEED (nothing in the app writes them, so the
 * test does), under the hot news item from the app server's stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class TimelineActivityTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Before
    public void startServer() throws Exception {
        StandIn.start(tmp);
    }

    @After
    public void stopServer() {
        StandIn.stop();
        AppDatabase.getInstance().close();
    }

    /** Stores a feed row as the table holds them: its content is a FeedRecord in JSON. */
    private static void store(String friendName, String content, long publishTime) {
        SQLiteDatabase db = new DatabaseSchema.SchemaHelper(RuntimeEnvironment.getApplication(), "LargeLauncher.db", null) {
            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        }.getWritableDatabase();
        String json = "{\"friendName\":\"" + friendName + "\",\"content\":\"" + content + "\"}";
        new DatabaseSchema(db).newSession().getTimelineFeedDao()
                .insert(new TimelineFeed(null, json, publishTime, false));
        db.close();
    }

    private static String text(RecyclerView list, int position, int id) {
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        return ((TextView) list.getLayoutManager().findViewByPosition(position).findViewById(id))
                .getText().toString();
    }

    @Test
    public void storedFeedsShowUnderThePinnedHotNewsAndRefreshEveryTwoHours() throws Exception {
        long now = System.currentTimeMillis();
        for (int i = 1; i <= 6; i++) {
            store("Friend " + i, "Message " + i, now - i * 60000L);
        }
        TimelineActivity activity = Robolectric.buildActivity(TimelineActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.list);
        StandIn.waitFor(() -> list.getAdapter().getItemCount() > 0);

        // The hot news on top, then the newest four feeds, then the loading row.
        assertEquals(1 + 4 + 1, list.getAdapter().getItemCount());
        assertEquals("News", text(list, 0, R.id.friend_name));
        assertEquals("Leaders agree on new river clean-up plan", text(list, 0, R.id.share_link_title));
        assertEquals("Friend 1", text(list, 1, R.id.friend_name));
        assertEquals("Message 1", text(list, 1, R.id.feed_content));
        assertEquals("Friend 4", text(list, 4, R.id.friend_name));

        // Scrolled to the end: the last two feeds.
        list.scrollToPosition(5);
        StandIn.waitFor(() -> list.getAdapter().getItemCount() == 1 + 6);
        assertEquals("Friend 6", text(list, 6, R.id.friend_name));

        // The hot news item's link opens the news screen.
        list.scrollToPosition(0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        list.getLayoutManager().findViewByPosition(0).findViewById(R.id.feed_share_link).performClick();
        assertEquals(NewsActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // Two hours on, the list reloads by itself and shows what was stored meanwhile.
        store("Friend 0", "Just now", now + 1000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(2));
        StandIn.waitFor(() -> list.getAdapter().getItemCount() == 1 + 4 + 1);
        assertEquals("Friend 0", text(list, 1, R.id.friend_name));
        assertEquals("News", text(list, 0, R.id.friend_name));
    }
}
