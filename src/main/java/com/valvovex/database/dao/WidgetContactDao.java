package com.valvovex.database.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.valvovex.database.entity.WidgetContact;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for WIDGET_CONTACT, keyed by the app widget id.
 */
public class WidgetContactDao extends AbstractDao<WidgetContact, Long> {

    public static final String TABLENAME = "WIDGET_CONTACT";

    /**
     * Properties of entity WidgetContact.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property appWidgetId = new Property(0, Long.class, "appWidgetId", true, "APP_WIDGET_ID");
        public final static Property lookupUri = new Property(1, String.class, "lookupUri", false, "LOOKUP_URI");
    }


    public WidgetContactDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'WIDGET_CONTACT' (" + //
                "'APP_WIDGET_ID' INTEGER PRIMARY KEY ," + // 0: appWidgetId
                "'LOOKUP_URI' TEXT);"); // 1: lookupUri
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, WidgetContact entity) {
        // Clears the last entity's values, because null fields below are left unbound.
        stmt.clearBindings();

        Long appWidgetId = entity.getAppWidgetId();
        if (appWidgetId != null) {
            stmt.bindLong(1, appWidgetId);
        }
 
        String lookupUri = entity.getLookupUri();
        if (lookupUri != null) {
            stmt.bindString(2, lookupUri);
        }
    }

    /** Reads the key column at the given offset. */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** Reads the entity whose columns start at the given offset. */
    @Override
    public WidgetContact readEntity(Cursor cursor, int offset) {
        WidgetContact entity = new WidgetContact( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // appWidgetId
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1) // lookupUri
        );
        return entity;
    }
    
    /** Reads the columns starting at the given offset into an existing entity. */
    @Override
    public void readEntity(Cursor cursor, WidgetContact entity, int offset) {
        entity.setAppWidgetId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setLookupUri(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
    }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(WidgetContact entity, long rowId) {
        // rowId equals the bound appWidgetId when one was set, so this only changes entities
        // inserted with a null id.
        entity.setAppWidgetId(rowId);
        return rowId;
    }
    
    /** Returns the key of the given entity, or null. */
    @Override
    public Long getKey(WidgetContact entity) {
        if(entity != null) {
            return entity.getAppWidgetId();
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
