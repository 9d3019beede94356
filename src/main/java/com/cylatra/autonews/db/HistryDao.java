/*
 * Records history text entries in the histryBean table together with a time. save deletes any row
 * with the same content and then inserts a new one, so content stays unique and a re-saved entry
 * moves to the top of getAll, which orders by _id in descending order. getInstance must run first
 * to set the shared handle, and statements lock on one static object.
 */
package com.cylatra.autonews.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import com.cylatra.autonews.domain.Histry;

import java.util.ArrayList;
import java.util.List;

public class HistryDao {
	
	private static Object mDBLock = new Object();
	
	private static SQLiteDatabase sdb;
	private static HistryDao mInstance;
	public static final String TABLE_NAME = "histryBean";
	public static HistryDao getInstance(){
		sdb = DBHelper.getInstance().getWritableDatabase();
		if(mInstance==null){
			mInstance = new HistryDao();
		}
		return mInstance;
	}
	
	//添加或修改单条数据
	public long save(String content) {
		// Stamps the row with the current system time. The nested deleteByContent re-enters the
		// reentrant lock without blocking.
		synchronized (mDBLock) {
			deleteByContent(content);
			ContentValues values = new ContentValues();
			values.put("content", content);
			values.put("time", System.currentTimeMillis());
			return sdb.insert(TABLE_NAME, null, values);
		}
	}

	//添加或修改多条数据
	public long saveList(List<Histry> beans) {
		// Unlike save, this keeps each bean's own time instead of the current time. It returns the
		// last inserted row id, or 0 for an empty list.
		long l = 0;
		synchronized (mDBLock) {
			for(Histry bean : beans){
				deleteByContent(bean.getContent());
				ContentValues values = new ContentValues();
				values.put("content", bean.getContent());
				values.put("time", bean.getTime());
				l = sdb.insert(TABLE_NAME, null, values);
			}
			return l;
		}
	}

	//根据content单个删除
	public void deleteByContent(String content) {
		synchronized (mDBLock) {
			sdb.execSQL("delete from histryBean where content=?", new Object[]{content});
		}
	}

	//删除全部
	public void deleteAll() {
		synchronized (mDBLock) {
			sdb.execSQL("delete from histryBean", new Object[] {});
		}
	}

	//查询单条
	public Histry getContent(String content) {
		synchronized (mDBLock) {
			// Returns the first row with exactly this content, or null when there is none.
			Cursor c = sdb.rawQuery("select * from histryBean where content=?", new String[]{content});
			Histry bean = null;
			if (c.moveToNext()) {
				bean = cursorToBean(c);
			}
			c.close();
			return bean;
		}
	}
	//查询全部
	public List<Histry> getAll() {
		synchronized (mDBLock) {
			Cursor c = sdb.rawQuery("select * from histryBean order by "+BaseColumns._ID + " desc", new String[]{});
			List<Histry> list = new ArrayList<Histry>();
			while (c.moveToNext()) {
				Histry bean = cursorToBean(c);
				list.add(bean);
			}
			c.close();
			return list;
		}
	}
	
	/**
	 * time is read as a long to match the value stored from System.currentTimeMillis or from the
	 * bean.
	 */
	private Histry cursorToBean(Cursor cursor) {
		return new Histry(
				cursor.getString(cursor.getColumnIndex("content")), 
				cursor.getLong(cursor.getColumnIndex("time")));
	}
}
