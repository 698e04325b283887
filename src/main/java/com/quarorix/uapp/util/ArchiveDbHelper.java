/*
 * Holds the one database and its DAO session in static fields. open must run first; getDatabase
 * and getDaoSession return null until then. open creates or opens the file uapp-db through
 * DaoMaster's helper, and the session built on it serves every DAO. The query helpers pass their
 * SQL straight to the given DAO.
 */
package com.quarorix.uapp.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.quarorix.uapp.dao.DaoMaster;
import com.quarorix.uapp.dao.DaoSession;

import java.util.List;

import de.greenrobot.dao.AbstractDao;

/**
 * The app's one database of cached posts, opened by the application at start.
 */
public class ArchiveDbHelper {
	private static SQLiteDatabase database;
	private static DaoSession daoSession;

	public static void open(Context context) {
		// On the first run, getWritableDatabase creates the schema through DaoMaster.OpenHelper;
		// afterwards it opens the existing file.
		database = new DaoMaster.OpenHelper(context, "uapp-db", null) {
			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
				// schema version 1 is the only one
			}
		}.getWritableDatabase();
		daoSession = new DaoMaster(database).newSession();
	}

	public static SQLiteDatabase getDatabase() {
		return database;
	}

	public static DaoSession getDaoSession() {
		return daoSession;
	}

	public static void deleteAll(AbstractDao dao) {
		dao.deleteAll();
	}

	/** where is the SQL after the SELECT, beginning with " where ". */
	public static List queryWhere(AbstractDao dao, String where) {
		// The text is appended to the DAO's own select, so it may also carry order by or limit
		// clauses after the where part.
		return dao.queryRaw(where);
	}

	public static List queryWhereWithArgs(AbstractDao dao, String where, String[] args) {
		// Each ? in where is bound, in order, to the matching entry of args.
		return dao.queryRaw(where, args);
	}
}
