/*
 * Records which news ids have been opened, each tagged with where it was opened (TYPE_LIST or
 * TYPE_COMMENT), and returns the ids for one type as a set. getInstance loads the shared database
 * handle into sdb before save or getLooked can run, and both methods run their SQL while holding
 * mDBLock.
 */
package com.cylatra.autonews.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.HashSet;

public class NewsLookedDao {
	/** 列表页面 */
	public static final int TYPE_LIST = 1;

	/** 评论页面 */
	public static final int TYPE_COMMENT = 2;

	public static final String TABLE = "looked";
	public static String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE
			+ " ("
			+ "id integer, " // 表示news的id
			+ "type integer" // 表示是从列表页面点开的,还是从评论页面点开的
			+ ")";

	private static Object mDBLock = new Object();
	private static SQLiteDatabase sdb;

	private static NewsLookedDao mInstance;

	/**
	 * 单例模式,一个接口类只需要一个方法去创建数据库,所以该方法是synchronized的
	 * 
	 * @return
	 */
	public synchronized static NewsLookedDao getInstance() {
		sdb = DBHelper.getInstance().getWritableDatabase();
		if (mInstance == null) {
			mInstance = new NewsLookedDao();
		}

		return mInstance;
	}

	/**
	 * 清空所有数据
	 */
	public void delete() {
		synchronized (mDBLock) {
			sdb.execSQL("delete from " + TABLE, new Object[0]);
		}
	}

	/**
	 * 插入一条数据
	 * 
	 * @param id
	 * @param type
	 */
	public void save(int id, int type) {
		// The duplicate check matches id only, not type: once id 42 is saved as TYPE_LIST,
		// save(42, TYPE_COMMENT) returns without inserting, so getLooked(TYPE_COMMENT) never
		// contains 42.
		synchronized (mDBLock) {
			Cursor c = sdb.rawQuery("select COUNT(*) from " + TABLE
					+ " where id=?", new String[] { id + "" });
			c.moveToFirst();
			int count = c.getInt(0);
			if (count > 0) {
				c.close();
				return;
			}
			c.close();
			sdb.execSQL("insert into " + TABLE
					+ " ("
					+ "id,type"
					+ ") values(?,?)"
					, new Object[] { id, type });
		}
	}

	/**
	 * 获取 根据type获取hashset
	 * 
	 * @param type
	 * @return
	 */
	public HashSet<Integer> getLooked(int type) {
		// Ids come back as a set, so row order is lost; the empty set is returned when no row has
		// this type.
		HashSet<Integer> datas = new HashSet<Integer>();
		synchronized (mDBLock) {
			Cursor cursor = sdb.rawQuery("select * from " + TABLE
					+ " where type=?", new String[] { String.valueOf(type) });
			if (cursor == null || cursor.getCount() == 0) {
				return datas;
			}
			cursor.moveToFirst();
			while (true) {
				int id = cursor.getInt(cursor.getColumnIndex("id"));
				datas.add(id);
				if (!cursor.isLast()) {
					cursor.moveToNext();
				} else {
					break;
				}
			}
			cursor.close();
		}
		return datas;
	}

}
