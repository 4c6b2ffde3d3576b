/*
 * Defines schema version 2 and registers the four DAO classes, so that AbstractDaoMaster prepares
 * a DaoConfig for each. newSession passes those configs to a DaoSession. SchemaHelper opens the
 * named file at version 2 and, on a new file, creates all four tables. Subclasses such as
 * UpgradeHelper must supply onUpgrade for older files.
 */
package com.valvovex.database.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import de.greenrobot.dao.AbstractDaoMaster;
import de.greenrobot.dao.identityscope.IdentityScopeType;

public class DatabaseSchema extends AbstractDaoMaster {
    /**
     * SQLiteOpenHelper compares this value with the version stored in the file to choose between
     * onCreate and onUpgrade.
     */
    public static final int SCHEMA_VERSION = 2;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(SQLiteDatabase db, boolean ifNotExists) {
        WidgetContactDao.createTable(db, ifNotExists);
        AppCustomizedInfoDao.createTable(db, ifNotExists);
        ShareRecordDao.createTable(db, ifNotExists);
        TimelineFeedDao.createTable(db, ifNotExists);
    }
    
    public static abstract class SchemaHelper extends SQLiteOpenHelper {

        public SchemaHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        /** 
         * Builds up a schema
         */            
        @Override
        public void onCreate(SQLiteDatabase db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            // false is used because onCreate runs only on a new, empty file, where no table can
            // exist yet.
            createAllTables(db, false);
        }
    }
    
    public DatabaseSchema(SQLiteDatabase db) {
        super(db, SCHEMA_VERSION);
        registerDaoClass(WidgetContactDao.class);
        registerDaoClass(AppCustomizedInfoDao.class);
        registerDaoClass(ShareRecordDao.class);
        registerDaoClass(TimelineFeedDao.class);
    }
    
    public DaoSession newSession() {
        // The session shares this master's connection and config map; each DaoSession clones the
        // configs it uses.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }
    
    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }
    
}
