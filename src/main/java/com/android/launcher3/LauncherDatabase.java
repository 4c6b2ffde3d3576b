package com.android.launcher3;

import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

/**
 * The launcher's own database (one file per grid) with the favorites table of home-screen items.
 * Made with the default layout on first start.
 */
class LauncherDatabase extends SQLiteOpenHelper {

    /** Screens of this app that nothing else starts, placed on the home screen before the apps. */
    private static final String[] OWN_SCREENS = {
            "com.valvovex.contact.ContactListActivity",
            "com.valvovex.news.NewsActivity",
            "com.valvovex.user.TimelineActivity",
            "com.valvovex.apps.FlashlightActivity",
    };

    private final Context context;
    private final InvariantDeviceProfile grid;

    LauncherDatabase(Context context, InvariantDeviceProfile grid) {
        super(context, grid.dbFile, null, 1);
        this.context = context;
        this.grid = grid;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE favorites (_id INTEGER PRIMARY KEY, itemType INTEGER, container INTEGER,"
                + " screen INTEGER, cellX INTEGER, cellY INTEGER, spanX INTEGER, spanY INTEGER, intent TEXT)");
        loadDefaultLayout(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * The first page: the date across the top row, then the SOS tile, then quick-contact cells to
     * the end of the page. The pages after it: this app's screens, then the installed apps.
     */
    private void loadDefaultLayout(SQLiteDatabase db) {
        addItem(db, ItemInfo.ITEM_TYPE_DATE, 0, grid.numColumns, null);
        int cell = grid.numColumns;
        addItem(db, ItemInfo.ITEM_TYPE_SOS, cell++, 1, null);
        while (cell < grid.numColumns * grid.numRows) {
            addItem(db, ItemInfo.ITEM_TYPE_QUICK_CONTACT, cell++, 1, null);
        }
        List<ComponentName> apps = new ArrayList<>();
        for (String screen : OWN_SCREENS) {
            apps.add(new ComponentName(context, screen));
        }
        for (ResolveInfo info : LauncherModel.queryLaunchableApps(context.getPackageManager())) {
            apps.add(new ComponentName(info.activityInfo.packageName, info.activityInfo.name));
        }
        for (ComponentName app : apps) {
            addItem(db, ItemInfo.ITEM_TYPE_APPLICATION, cell++, 1, LauncherModel.makeLaunchIntent(app).toUri(0));
        }
    }

    /** Places an item at the given cell, counting cells page after page, row by row. */
    private void addItem(SQLiteDatabase db, int itemType, int cell, int spanX, String intent) {
        int cellsPerPage = grid.numColumns * grid.numRows;
        ContentValues values = new ContentValues();
        values.put("itemType", itemType);
        values.put("container", ItemInfo.CONTAINER_DESKTOP);
        values.put("screen", cell / cellsPerPage);
        values.put("cellX", cell % cellsPerPage % grid.numColumns);
        values.put("cellY", cell % cellsPerPage / grid.numColumns);
        values.put("spanX", spanX);
        values.put("spanY", 1);
        values.put("intent", intent);
        db.insert("favorites", null, values);
    }

    List<ItemInfo> loadItems() {
        List<ItemInfo> items = new ArrayList<>();
        Cursor c = getReadableDatabase().query("favorites", null, null, null, null, null, "_id");
        while (c.moveToNext()) {
            ItemInfo item = new ItemInfo();
            item.id = c.getLong(c.getColumnIndexOrThrow("_id"));
            item.itemType = c.getInt(c.getColumnIndexOrThrow("itemType"));
            item.container = c.getLong(c.getColumnIndexOrThrow("container"));
            item.screenId = c.getLong(c.getColumnIndexOrThrow("screen"));
            item.cellX = c.getInt(c.getColumnIndexOrThrow("cellX"));
            item.cellY = c.getInt(c.getColumnIndexOrThrow("cellY"));
            item.spanX = c.getInt(c.getColumnIndexOrThrow("spanX"));
            item.spanY = c.getInt(c.getColumnIndexOrThrow("spanY"));
            String intent = c.getString(c.getColumnIndexOrThrow("intent"));
            try {
                item.intent = intent == null ? null : Intent.parseUri(intent, 0);
            } catch (URISyntaxException e) {
                continue;
            }
            items.add(item);
        }
        c.close();
        return items;
    }
}
