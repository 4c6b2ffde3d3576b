/*
 * Stores AppCustomizedInfo objects in APP_CUSTOMIZED_INFO for greenDAO, keyed by the component
 * name text rather than a generated row id. Four places must list the same six columns in the same
 * order: createTable, the Properties ordinals, the statement parameters 1 to 6 in bindValues, and
 * the cursor offsets 0 to 5 in both readEntity methods. Booleans are stored as INTEGER 0 or 1. A
 * null field is written as NULL and read back as null, so each Boolean column can hold true, false
 * or null.
 */
package com.valvovex.database.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.valvovex.database.entity.AppCustomizedInfo;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

public class AppCustomizedInfoDao extends AbstractDao<AppCustomizedInfo, String> {

    public static final String TABLENAME = "APP_CUSTOMIZED_INFO";

    /**
     * Properties of entity AppCustomizedInfo.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals must match the column order in createTable and the cursor offsets in readEntity(...).
         */
        public final static Property componentName = new Property(0, String.class, "componentName", true, "COMPONENT_NAME");
        public final static Property title = new Property(1, String.class, "title", false, "TITLE");
        public final static Property icon = new Property(2, byte[].class, "icon", false, "ICON");
        public final static Property iconUrl = new Property(3, String.class, "iconUrl", false, "ICON_URL");
        public final static Property enableTitle = new Property(4, Boolean.class, "enableTitle", false, "ENABLE_TITLE");
        public final static Property enableIcon = new Property(5, Boolean.class, "enableIcon", false, "ENABLE_ICON");
    }


    public AppCustomizedInfoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With true, which onUpgrade passes, an existing table is left as it is instead of failing
        // the statement.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'APP_CUSTOMIZED_INFO' (" + //
                "'COMPONENT_NAME' TEXT PRIMARY KEY NOT NULL ," + // 0: componentName
                "'TITLE' TEXT," + // 1: title
                "'ICON' BLOB," + // 2: icon
                "'ICON_URL' TEXT," + // 3: iconUrl
                "'ENABLE_TITLE' INTEGER," + // 4: enableTitle
                "'ENABLE_ICON' INTEGER);"); // 5: enableIcon
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, AppCustomizedInfo entity) {
        // greenDAO reuses compiled statements. Clearing first means a null field is bound as NULL
        // instead of keeping the previous entity's value.
        stmt.clearBindings();

        String componentName = entity.getComponentName();
        if (componentName != null) {
            stmt.bindString(1, componentName);
        }
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(2, title);
        }
 
        byte[] icon = entity.getIcon();
        if (icon != null) {
            stmt.bindBlob(3, icon);
        }
 
        String iconUrl = entity.getIconUrl();
        if (iconUrl != null) {
            stmt.bindString(4, iconUrl);
        }
 
        Boolean enableTitle = entity.getEnableTitle();
        if (enableTitle != null) {
            // true is stored as 1 and false as 0. A null Boolean stays unbound and is stored as
            // NULL.
            stmt.bindLong(5, enableTitle ? 1L: 0L);
        }
 
        Boolean enableIcon = entity.getEnableIcon();
        if (enableIcon != null) {
            stmt.bindLong(6, enableIcon ? 1L: 0L);
        }
    }

    /** Reads the key column at the given offset. */
    @Override
    public String readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns begin in the cursor row, so the key is at offset +
        // 0.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }    

    /** Reads the entity whose columns start at the given offset. */
    @Override
    public AppCustomizedInfo readEntity(Cursor cursor, int offset) {
        AppCustomizedInfo entity = new AppCustomizedInfo( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // componentName
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // title
            cursor.isNull(offset + 2) ? null : cursor.getBlob(offset + 2), // icon
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // iconUrl
            cursor.isNull(offset + 4) ? null : cursor.getShort(offset + 4) != 0, // enableTitle
            cursor.isNull(offset + 5) ? null : cursor.getShort(offset + 5) != 0 // enableIcon
        );
        return entity;
    }
    
    /** Reads the columns starting at the given offset into an existing entity. */
    @Override
    public void readEntity(Cursor cursor, AppCustomizedInfo entity, int offset) {
        // Overwrites every field of an existing instance, including null columns, so no stale
        // values survive a refresh.
        entity.setComponentName(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setTitle(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setIcon(cursor.isNull(offset + 2) ? null : cursor.getBlob(offset + 2));
        entity.setIconUrl(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setEnableTitle(cursor.isNull(offset + 4) ? null : cursor.getShort(offset + 4) != 0);
        entity.setEnableIcon(cursor.isNull(offset + 5) ? null : cursor.getShort(offset + 5) != 0);
    }
    
    /** @inheritdoc */
    @Override
    protected String updateKeyAfterInsert(AppCustomizedInfo entity, long rowId) {
        // The key is the component name the entity already carries, so the SQLite rowId is ignored
        // and nothing is written back.
        return entity.getComponentName();
    }
    
    /** Returns the key of the given entity, or null. */
    @Override
    public String getKey(AppCustomizedInfo entity) {
        // A null entity yields a null key.
        if(entity != null) {
            return entity.getComponentName();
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
