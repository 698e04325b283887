/*
 * Gives the archive list its own table with POSTITEM's columns. It reuses PostItemDao's binding
 * and reading and declares only its own table name, properties and creation SQL.
 */
package com.quarorix.uapp.dao;

import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

// Written in the form greenDAO 1.3 generates; the entity and its binding are PostItemDao's.
/** 
 * DAO for table ARCHIVEITEM: the posts cached for the archive list, and (id 0, date 0) its month counts.
*/
public class ArchiveItemDao extends PostItemDao {

    /**
     * Hides PostItemDao.TABLENAME, so code that names ArchiveItemDao.TABLENAME gets ARCHIVEITEM.
     */
    public static final String TABLENAME = "ARCHIVEITEM";

    /**
     * Same columns in the same order as PostItemDao.Properties, which the inherited bindValues and
     * readEntity rely on.
     */
    public static class Properties {
        public final static Property PostId = new Property(0, Long.class, "postId", true, "POST_ID");
        public final static Property ItemJson = new Property(1, String.class, "itemJson", false, "ITEM_JSON");
        public final static Property Date = new Property(2, Long.class, "date", false, "DATE");
    };

    public ArchiveItemDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Must match POSTITEM column for column, since the inherited statements bind and read by
        // position.
        db.execSQL("CREATE TABLE " + constraint + "'ARCHIVEITEM' (" + //
                "'POST_ID' INTEGER PRIMARY KEY ," +
                "'ITEM_JSON' TEXT," +
                "'DATE' INTEGER);");
    }
}
