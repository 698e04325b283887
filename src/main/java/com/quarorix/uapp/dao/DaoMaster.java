/*
 * Registers the three DAO classes and creates their tables. OpenHelper creates the tables when the
 * database file is first made. newSession builds a DaoSession over the per-class configurations
 * gathered at registration.
 */
package com.quarorix.uapp.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;

import de.greenrobot.dao.AbstractDaoMaster;
import de.greenrobot.dao.identityscope.IdentityScopeType;

// Written in the form greenDAO 1.3 generates.
/** 
 * Master of DAO (schema version 1): knows all DAOs.
*/
public class DaoMaster extends AbstractDaoMaster {
    /**
     * Passed to SQLiteOpenHelper. Raising it makes the helper call onUpgrade on an existing
     * database.
     */
    public static final int SCHEMA_VERSION = 1;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(SQLiteDatabase db, boolean ifNotExists) {
        PostItemDao.createTable(db, ifNotExists);
        ArchiveItemDao.createTable(db, ifNotExists);
        TagItemDao.createTable(db, ifNotExists);
    }
    
    /**
     * Abstract because SQLiteOpenHelper.onUpgrade is not implemented here, so every subclass must
     * supply it.
     */
    public static abstract class OpenHelper extends SQLiteOpenHelper {

        public OpenHelper(Context context, String name, CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // onCreate runs only for a new database, so plain CREATE TABLE without IF NOT EXISTS
            // is enough.
            createAllTables(db, false);
        }
    }
    
    public DaoMaster(SQLiteDatabase db) {
        super(db, SCHEMA_VERSION);
        registerDaoClass(PostItemDao.class);
        registerDaoClass(ArchiveItemDao.class);
        registerDaoClass(TagItemDao.class);
    }
    
    /**
     * With session scope, loading the same key twice in one session returns the same object.
     */
    public DaoSession newSession() {
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }
    
    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }
    
}
