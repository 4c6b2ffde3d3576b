/*
 * Keeps one process-wide handle on the launcher's SQLite file, LargeLauncher.db, and exposes the
 * four greenDAO DAOs built from a single session over that connection. getInstance creates the
 * handle lazily. initDaos opens the file through UpgradeHelper, which creates or upgrades the
 * tables before any DAO is used. Widget contact writes go to the table first and then to
 * WidgetContactCache, so the cache follows successful writes. close() shuts the connection and
 * clears the singleton, so the next getInstance reopens the file. replaceDatabase is static and
 * works on files only; it never touches the singleton.
 */
package com.valvovex.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.android.launcher3.WidgetContactCache;
import com.valvovex.LauncherApplication;
import com.valvovex.common.util.CommonUtil;
import com.valvovex.database.entity.AppCustomizedInfo;
import com.valvovex.database.entity.TimelineFeed;
import com.valvovex.database.entity.WidgetContact;
import com.valvovex.database.dao.AppCustomizedInfoDao;
import com.valvovex.database.dao.DaoSession;
import com.valvovex.database.dao.DatabaseSchema;
import com.valvovex.database.dao.ShareRecordDao;
import com.valvovex.database.dao.TimelineFeedDao;
import com.valvovex.database.dao.WidgetContactDao;

import de.greenrobot.dao.query.QueryBuilder;

import java.io.File;
import java.util.List;

public class AppDatabase {
    /**
     * volatile makes the double-checked locking in getInstance publish a fully constructed object
     * to other threads.
     */
    private static volatile AppDatabase instance;
    private WidgetContactDao widgetContactDao;
    private AppCustomizedInfoDao appCustomizedInfoDao;
    private ShareRecordDao shareRecordDao;
    private TimelineFeedDao timelineFeedDao;

    private AppDatabase(SQLiteDatabase db) {
        initDaos(db);
    }

    public static AppDatabase getInstance() {
        // The unlocked check skips synchronization once the instance exists. The second check
        // inside the lock stops two racing threads from both opening the database.
        if (instance == null) {
            synchronized (AppDatabase.class) {
                if (instance == null) {
                    // A null database makes initDaos open the default file itself.
                    instance = new AppDatabase(null);
                }
            }
        }
        return instance;
    }

    private void initDaos(SQLiteDatabase db) {
        // getWritableDatabase runs onCreate for a new file, or onUpgrade when the stored version
        // is below SCHEMA_VERSION 2, before returning the connection.
        if (db == null) {
            UpgradeHelper helper = new UpgradeHelper(LauncherApplication.getInstance(), "LargeLauncher.db", null);
            db = helper.getWritableDatabase();
        }
        DatabaseSchema daoMaster = new DatabaseSchema(db);
        // The no-argument newSession uses IdentityScopeType.Session. Entities loaded twice by the
        // same key in this session come back as the same cached object.
        DaoSession daoSession = daoMaster.newSession();
        widgetContactDao = daoSession.getWidgetContactDao();
        appCustomizedInfoDao = daoSession.getAppCustomizedInfoDao();
        shareRecordDao = daoSession.getShareRecordDao();
        timelineFeedDao = daoSession.getTimelineFeedDao();
    }

    public void close() {
        // All four DAOs share one SQLiteDatabase, so closing it through widgetContactDao closes it
        // for all of them. After this the DAO fields are null, so data calls on this old object
        // throw NullPointerException.
        widgetContactDao.getDatabase().close();
        widgetContactDao = null;
        appCustomizedInfoDao = null;
        shareRecordDao = null;
        timelineFeedDao = null;
        instance = null;
    }

    public void addWidgetContact(WidgetContact widgetContact) {
        // insertOrReplace is keyed by appWidgetId, so adding the same id twice overwrites the row.
        // The cache is updated only after the write returns, so a failed insert leaves the cache
        // unchanged.
        widgetContactDao.insertOrReplace(widgetContact);
        WidgetContactCache.put(widgetContact);
    }

    public void removeWidgetContact(WidgetContact widgetContact) {
        // Deletes by primary key, then drops the same entry from the cache.
        widgetContactDao.delete(widgetContact);
        WidgetContactCache.remove(widgetContact);
    }

    public List<WidgetContact> getWidgetContacts() {
        return widgetContactDao.loadAll();
    }

    public List<AppCustomizedInfo> getAppCustomizedInfos() {
        return appCustomizedInfoDao.loadAll();
    }

    public AppCustomizedInfo getAppCustomizedInfo(String componentName) {
        // Loads by primary key and returns null when no row has this component name.
        return appCustomizedInfoDao.load(componentName);
    }

    public long addAppCustomizedInfo(AppCustomizedInfo info) {
        // Replaces any row with the same component name and returns SQLite's row id.
        return appCustomizedInfoDao.insertOrReplace(info);
    }

    /**
     * Returns the newest feeds first, at most limit rows. When queryTime is above 0, only feeds
     * published strictly before it are returned. For example, passing the oldest publishTime from
     * the previous page fetches the next page; passing 0 fetches the newest page.
     */
    public List<TimelineFeed> getTimelineFeeds(long index, long queryTime, int limit) {
        QueryBuilder<TimelineFeed> queryBuilder = timelineFeedDao.queryBuilder();
        if (queryTime > 0) {
            queryBuilder.where(TimelineFeedDao.Properties.publishTime.lt(queryTime));
        }
        return queryBuilder.orderDesc(TimelineFeedDao.Properties.publishTime)
                .limit(limit).build().forCurrentThread().list();
    }

    /**
     * Does nothing unless the path names an existing regular file. The database name comes from
     * the backup file's own name, so a backup named LargeLauncher.db replaces the launcher's
     * database. deleteDatabase removes the old file before the copy is written to the same path.
     */
    public static void replaceDatabase(Context context, String backupDBPath) {
        File copyFile = new File(backupDBPath);
        if (copyFile.exists() && copyFile.isFile()) {
            String copyName = copyFile.getName();
            context.deleteDatabase(copyName);
            File oldFile = context.getDatabasePath(copyName);
            CommonUtil.copyFile(copyFile, oldFile);
        }
    }

    private static class UpgradeHelper extends DatabaseSchema.SchemaHelper {

        public UpgradeHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            super.onCreate(db);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Version 1 files hold only WIDGET_CONTACT, so they gain the three tables added in
            // version 2 while keeping their existing rows. IF NOT EXISTS avoids an error when a
            // table is already there. Any other oldVersion runs nothing.
            if (oldVersion == 1) {
                AppCustomizedInfoDao.createTable(db, true);
                ShareRecordDao.createTable(db, true);
                TimelineFeedDao.createTable(db, true);
            }
        }
    }
}
