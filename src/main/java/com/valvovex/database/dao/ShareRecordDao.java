package com.valvovex.database.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.valvovex.database.entity.ShareRecord;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for SHARE_RECORD, keyed by shareId.
 */
public class ShareRecordDao extends AbstractDao<ShareRecord, Long> {

    public static final String TABLENAME = "SHARE_RECORD";

    /**
     * Properties of entity ShareRecord.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property shareId = new Property(0, Long.class, "shareId", true, "SHARE_ID");
        public final static Property shareTime = new Property(1, Long.class, "shareTime", false, "SHARE_TIME");
    }


    public ShareRecordDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'SHARE_RECORD' (" + //
                "'SHARE_ID' INTEGER PRIMARY KEY ," + // 0: shareId
                "'SHARE_TIME' INTEGER);"); // 1: shareTime
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, ShareRecord entity) {
        // Clearing stops a reused statement from keeping the previous entity's values in columns
        // skipped because of null.
        stmt.clearBindings();

        Long shareId = entity.getShareId();
        if (shareId != null) {
            stmt.bindLong(1, shareId);
        }
 
        Long shareTime = entity.getShareTime();
        if (shareTime != null) {
            stmt.bindLong(2, shareTime);
        }
    }

    /** Reads the key column at the given offset. */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** Reads the entity whose columns start at the given offset. */
    @Override
    public ShareRecord readEntity(Cursor cursor, int offset) {
        ShareRecord entity = new ShareRecord( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // shareId
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1) // shareTime
        );
        return entity;
    }
    
    /** Reads the columns starting at the given offset into an existing entity. */
    @Override
    public void readEntity(Cursor cursor, ShareRecord entity, int offset) {
        entity.setShareId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setShareTime(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
    }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(ShareRecord entity, long rowId) {
        // Copies the row id SQLite assigned back into the entity so later updates and deletes find
        // the row.
        entity.setShareId(rowId);
        return rowId;
    }
    
    /** Returns the key of the given entity, or null. */
    @Override
    public Long getKey(ShareRecord entity) {
        if(entity != null) {
            return entity.getShareId();
        } else {
            return null;
        }
    }
    
    /** @inheritdoc */
    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }
    
}
