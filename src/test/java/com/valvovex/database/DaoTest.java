/*
 * Opens the greenDAO schema on a writable SQLite database before each test and closes it after.
 * Each check writes through one session and reads through a second, fresh one. The first test
 * shows that insertOrReplace keeps one row per key and that nullable and blob columns round-trip.
 * The second replays the timeline paging query: newest first, limited, and bounded by the previous
 * page's oldest publish time.
 */
package com.valvovex.database;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.database.sqlite.SQLiteDatabase;

import com.valvovex.database.dao.AppCustomizedInfoDao;
import com.valvovex.database.dao.DaoSession;
import com.valvovex.database.dao.DatabaseSchema;
import com.valvovex.database.dao.TimelineFeedDao;
import com.valvovex.database.entity.AppCustomizedInfo;
import com.valvovex.database.entity.TimelineFeed;
import com.valvovex.database.entity.WidgetContact;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import de.greenrobot.dao.query.QueryBuilder;

/**
 * The greenDAO schema on Robolectric's SQLite, opened as AppDatabase opens it.
 */
@RunWith(RobolectricTestRunner.class)
public class DaoTest {

    private SQLiteDatabase db;

    @Before
    public void open() {
        // The anonymous subclass gives onUpgrade an empty body; these tests only need the tables
        // the helper creates.
        db = new DatabaseSchema.SchemaHelper(RuntimeEnvironment.getApplication(), "LargeLauncher.db", null) {
            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        }.getWritableDatabase();
    }

    @After
    public void close() {
        db.close();
    }

    /** A fresh session has an empty identity scope, so what it loads comes from the table. */
    private DaoSession session() {
        return new DatabaseSchema(db).newSession();
    }

    @Test
    public void widgetContactIsReplacedAndAppCustomizedInfoRoundTrips() {
        DaoSession session = session();
        // Restore and widget re-configuration save the same app widget id again.
        session.getWidgetContactDao().insertOrReplace(new WidgetContact(7L, "content://contacts/1"));
        // Same key 7 both times: the second row replaces the first, leaving one row that points at
        // contacts/2.
        session.getWidgetContactDao().insertOrReplace(new WidgetContact(7L, "content://contacts/2"));

        // The last byte, 0xff cast to byte, is -1, so the blob check also covers a negative byte.
        byte[] icon = {1, 2, 3, (byte) 0xff};
        AppCustomizedInfoDao infoDao = session.getAppCustomizedInfoDao();
        infoDao.insertOrReplace(new AppCustomizedInfo("a/.Main", "Mail", icon, "http://h/i.png", true, false));
        // Every column except the key is null, checking that nulls are stored as null and not as
        // defaults.
        infoDao.insertOrReplace(new AppCustomizedInfo("b/.Main", null, null, null, null, null));

        DaoSession reread = session();
        List<WidgetContact> contacts = reread.getWidgetContactDao().loadAll();
        assertEquals(1, contacts.size());
        assertEquals(Long.valueOf(7L), contacts.get(0).getAppWidgetId());
        assertEquals("content://contacts/2", contacts.get(0).getLookupUri());

        AppCustomizedInfo info = reread.getAppCustomizedInfoDao().load("a/.Main");
        assertEquals("Mail", info.getTitle());
        assertArrayEquals(icon, info.getIcon());
        assertEquals("http://h/i.png", info.getIconUrl());
        // The flags are Boolean objects, so true, false and null (checked below) stay three
        // distinct values.
        assertEquals(Boolean.TRUE, info.getEnableTitle());
        assertEquals(Boolean.FALSE, info.getEnableIcon());
        AppCustomizedInfo empty = reread.getAppCustomizedInfoDao().load("b/.Main");
        assertNull(empty.getTitle());
        assertNull(empty.getIcon());
        assertNull(empty.getEnableTitle());
        assertNull(empty.getEnableIcon());
        // The two keys give two rows; insertOrReplace did not merge them.
        assertEquals(2, reread.getAppCustomizedInfoDao().loadAll().size());
    }

    @Test
    public void timelineFeedsPageNewestFirstBeforeTheQueryTime() {
        TimelineFeedDao dao = session().getTimelineFeedDao();
        // Feeds are inserted out of publish order and with null ids, so the order must come from
        // the query and the ids from the table.
        for (long t : new long[]{300, 100, 500, 200, 400}) {
            dao.insert(new TimelineFeed(null, "{\"t\":" + t + "}", t, false));
        }

        // The first page (no time yet), then the next page before the last page's oldest feed.
        List<TimelineFeed> first = timelineFeeds(dao, 0, 2);
        assertEquals(Long.valueOf(500), first.get(0).getPublishTime());
        assertEquals(Long.valueOf(400), first.get(1).getPublishTime());
        assertEquals(2, first.size());
        List<TimelineFeed> next = timelineFeeds(dao, first.get(1).getPublishTime(), 2);
        assertEquals(Long.valueOf(300), next.get(0).getPublishTime());
        assertEquals(Long.valueOf(200), next.get(1).getPublishTime());
        assertEquals(2, next.size());
        List<TimelineFeed> last = timelineFeeds(dao, next.get(1).getPublishTime(), 2);
        assertEquals(1, last.size());
        assertEquals("{\"t\":100}", last.get(0).getContent());
        // The id the table assigned on insert is loaded back with the row.
        assertNotNull(last.get(0).getId());
    }

    /** The query of AppDatabase.getTimelineFeeds, which stays out of the build until the launcher cache lands. */
    private static List<TimelineFeed> timelineFeeds(TimelineFeedDao dao, long queryTime, int limit) {
        QueryBuilder<TimelineFeed> queryBuilder = dao.queryBuilder();
        // A query time of zero or less means first page, with no bound. The strict less-than keeps
        // the previous page's oldest feed from repeating.
        if (queryTime > 0) {
            queryBuilder.where(TimelineFeedDao.Properties.publishTime.lt(queryTime));
        }
        return queryBuilder.orderDesc(TimelineFeedDao.Properties.publishTime)
                .limit(limit).build().forCurrentThread().list();
    }
}
