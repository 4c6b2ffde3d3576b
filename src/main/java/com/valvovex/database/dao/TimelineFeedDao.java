/*
 * Stores TimelineFeed objects in TIMELINE_FEED for greenDAO, keyed by the _id column. An entity
 * inserted with a null id gets its id from SQLite, and updateKeyAfterInsert copies that id back
 * into the entity. createTable, the Properties ordinals, the bindValues parameters 1 to 4 and the
 * cursor offsets 0 to 3 must keep the same column order. AppDatabase sorts and filters on
 * PUBLISH_TIME to page through feeds.
 */
package com.valvovex.database.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.valvovex.database.entity.TimelineFeed;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

public class TimelineFeedDao extends AbstractDao<TimelineFeed, Long> {

    public static final String TABLENAME = "TIMELINE_FEED";

    /**
     * Properties of entity TimelineFeed.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property id = new Property(0, Long.class, "id", true, "_id");
        public final static Property content = new Property(1, String.class, "content", false, "CONTENT");
        public final static Property publishTime = new Property(2, Long.class, "publishTime", false, "PUBLISH_TIME");
        public final static Property read = new Property(3, Boolean.class, "read", false, "READ");
    }


    public TimelineFeedDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // With AUTOINCREMENT, SQLite never reuses the id of a deleted row for a new one.
        db.execSQL("CREATE TABLE " + constraint + "'TIMELINE_FEED' (" + //
                "'_id' INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "'CONTENT' TEXT," + // 1: content
                "'PUBLISH_TIME' INTEGER," + // 2: publishTime
                "'READ' INTEGER);"); // 3: read
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, TimelineFeed entity) {
        // Clearing the reused statement keeps a null field from inheriting the previous entity's
        // bound value.
        stmt.clearBindings();

        Long id = entity.getId();
        // A null id leaves _id unbound, so SQLite assigns one. For example, if the largest id ever
        // used is 7, the new row gets 8.
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(2, content);
        }
 
        Long publishTime = entity.getPublishTime();
        if (publishTime != null) {
            stmt.bindLong(3, publishTime);
        }
 
        Boolean read = entity.getRead();
        if (read != null) {
            // true is stored as 1 and false as 0; a null Boolean is stored as NULL.
            stmt.bindLong(4, read ? 1L: 0L);
        }
    }

    /** Reads the key column at the given offset. */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns begin in the cursor row.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** Reads the entity whose columns start at the given offset. */
    @Override
    public TimelineFeed readEntity(Cursor cursor, int offset) {
        TimelineFeed entity = new TimelineFeed( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // content
            cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2), // publishTime
            cursor.isNull(offset + 3) ? null : cursor.getShort(offset + 3) != 0 // read
        );
        return entity;
    }
    
    /** Reads the columns starting at the given offset into an existing entity. */
    @Override
    public void readEntity(Cursor cursor, TimelineFeed entity, int offset) {
        // Overwrites every field of the existing instance, so a refresh leaves no stale values
        // behind.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setContent(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setPublishTime(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
        entity.setRead(cursor.isNull(offset + 3) ? null : cursor.getShort(offset + 3) != 0);
    }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(TimelineFeed entity, long rowId) {
        // Copying the generated row id back lets later update or delete calls with this same
        // object target the new row.
        entity.setId(rowId);
        return rowId;
    }
    
    /** Returns the key of the given entity, or null. */
    @Override
    public Long getKey(TimelineFeed entity) {
        // A null entity yields a null key.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }
    
    /** @inheritdoc */
    @Override
    protected boolean isEntityUpdateable() {
        // Returning true lets greenDAO refresh and update entities of this type.
        return true;
    }
    
}
