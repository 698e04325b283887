/*
 * Maps PostItem to POSTITEM, a table of three nullable columns with POST_ID as the key.
 * ArchiveItemDao uses the same binding and reading. bindValues serves inserts and updates. readKey
 * and readEntity serve loading, and updateKeyAfterInsert copies the new key back after an insert.
 */
package com.quarorix.uapp.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

// Written in the form greenDAO 1.3 generates.
/** 
 * DAO for table POSTITEM: the posts cached for the post pager.
*/
public class PostItemDao extends AbstractDao<PostItem, Long> {

    public static final String TABLENAME = "POSTITEM";

    /**
     * Each ordinal is the column's position, which the methods below rely on. The key property is
     * named postId, while the entity field is id.
     */
    public static class Properties {
        public final static Property PostId = new Property(0, Long.class, "postId", true, "POST_ID");
        public final static Property ItemJson = new Property(1, String.class, "itemJson", false, "ITEM_JSON");
        public final static Property Date = new Property(2, Long.class, "date", false, "DATE");
    };

    public PostItemDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // POST_ID as INTEGER PRIMARY KEY is an alias for SQLite's rowid, so insertOrReplace with
        // an existing post id overwrites that row.
        db.execSQL("CREATE TABLE " + constraint + "'POSTITEM' (" + //
                "'POST_ID' INTEGER PRIMARY KEY ," +
                "'ITEM_JSON' TEXT," +
                "'DATE' INTEGER);");
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, PostItem entity) {
        // Cleared first because the statement is reused. A null field leaves its slot unbound,
        // which SQLite stores as NULL.
        stmt.clearBindings();
        Long postId = entity.getId();
        if (postId != null) {
            // Bind indexes start at 1: 1 is POST_ID, 2 is ITEM_JSON, 3 is DATE.
            stmt.bindLong(1, postId);
        }
        String itemJson = entity.getItemJson();
        if (itemJson != null) {
            stmt.bindString(2, itemJson);
        }
        Long date = entity.getDate();
        if (date != null) {
            stmt.bindLong(3, date);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor, so column n is at offset + n.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public PostItem readEntity(Cursor cursor, int offset) {
        PostItem entity = new PostItem( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // postId
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // itemJson
            cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2) // date
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, PostItem entity, int offset) {
        // Refills an existing entity in place; it reads the same positions as the constructor
        // form.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setItemJson(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setDate(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
    }

    @Override
    protected Long updateKeyAfterInsert(PostItem entity, long rowId) {
        // With a null id, SQLite assigns the rowid, which here is POST_ID itself; it is copied
        // back to the entity.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(PostItem entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }
}
