/*
 * Maps TagItem to TAGITEM, whose key is a separate _id, with POST_ID and DATE required. bindValues
 * always binds the two primitive columns and skips nulls in the others. readEntity reads them back
 * and turns SQL NULL into null only for the nullable columns.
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
 * DAO for table TAGITEM: the posts cached for each tag's list.
*/
public class TagItemDao extends AbstractDao<TagItem, Long> {

    public static final String TABLENAME = "TAGITEM";

    public static class Properties {
        /**
         * Each ordinal is the column's position; Id maps to the _id column.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property PostId = new Property(1, long.class, "postId", false, "POST_ID");
        public final static Property ItemJson = new Property(2, String.class, "itemJson", false, "ITEM_JSON");
        public final static Property Date = new Property(3, long.class, "date", false, "DATE");
        public final static Property Tag = new Property(4, String.class, "tag", false, "TAG");
    };

    public TagItemDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // _id INTEGER PRIMARY KEY is the rowid, and POST_ID with TAG has no unique constraint.
        // Inserting a post again for the same tag therefore adds another row.
        db.execSQL("CREATE TABLE " + constraint + "'TAGITEM' (" + //
                "'_id' INTEGER PRIMARY KEY ," +
                "'POST_ID' INTEGER NOT NULL ," +
                "'ITEM_JSON' TEXT," +
                "'DATE' INTEGER NOT NULL ," +
                "'TAG' TEXT);");
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, TagItem entity) {
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // Always bound, because the column is NOT NULL and the field is a primitive. An unset
        // value is stored as 0.
        stmt.bindLong(2, entity.getPostId());
        String itemJson = entity.getItemJson();
        if (itemJson != null) {
            stmt.bindString(3, itemJson);
        }
        // Same rule as POST_ID: DATE is always bound.
        stmt.bindLong(4, entity.getDate());
        String tag = entity.getTag();
        if (tag != null) {
            stmt.bindString(5, tag);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public TagItem readEntity(Cursor cursor, int offset) {
        // POST_ID and DATE are read without a null check, because the schema forbids NULL there.
        TagItem entity = new TagItem( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0),
            cursor.getLong(offset + 1),
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2),
            cursor.getLong(offset + 3),
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4)
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, TagItem entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        // Same null-free reads for the primitive fields when refilling an entity.
        entity.setPostId(cursor.getLong(offset + 1));
        entity.setItemJson(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setDate(cursor.getLong(offset + 3));
        entity.setTag(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
    }

    @Override
    protected Long updateKeyAfterInsert(TagItem entity, long rowId) {
        // The new _id is written back, so the entity can later be updated or deleted by key.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(TagItem entity) {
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
