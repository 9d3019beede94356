/*
 * Caches JSON strings in the brandbean table, keyed by request URL path and stamped with a
 * datetime. Rows are only appended by save and removed by delete or deleteAll, so one path can
 * hold several entries. getByUrl takes the first match and getListByUrl returns all matches.
 * getInstance must run first to set the shared handle, and each statement locks on one static
 * object.
 */
package com.cylatra.autonews.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.cylatra.autonews.domain.DataBean;

import java.util.ArrayList;
import java.util.List;

public class BrandBeanDao {
	
	private static Object mDBLock = new Object();
	
	private static SQLiteDatabase sdb;
	private static BrandBeanDao mInstance;
	public static final String TABLE_NAME = "brandbean";
	
	public static BrandBeanDao getInstance(){
		sdb = DBHelper.getInstance().getWritableDatabase();
		if(mInstance==null){
			mInstance = new BrandBeanDao();
		}
		return mInstance;
	}
	
	//添加
	public long save(DataBean bean) {
		// Inserts without removing older rows for the same urlPath. It returns the row id from
		// SQLiteDatabase.insert, or -1 if the insert fails.
		synchronized (mDBLock) {
			ContentValues values = new ContentValues();
			values.put("urlPath", bean.getUrlPath());
			values.put("jsonstr", bean.getJsonstr());
			values.put("datetime", bean.getDatetime());
			return sdb.insert(TABLE_NAME, null, values);
		}
	}

	//删除
	public void delete(String urlPath) {
		synchronized (mDBLock) {
			// Removes every cached row stored under that path.
			sdb.execSQL("delete from brandbean where urlPath=?", new Object[]{urlPath});
		}
	}

	//删除全部
	public void deleteAll() {
		synchronized (mDBLock) {
			sdb.execSQL("delete from brandbean", new Object[] {});
		}
	}

	//根据urlPath查询
	public DataBean getByUrl(String urlPath) {
		synchronized (mDBLock) {
			// When several rows share the path, only the first row the cursor returns is used; the
			// result is null when none exist.
			Cursor c = sdb.rawQuery("select * from brandbean where urlPath=?", new String[]{urlPath});
			DataBean bean = null;
			if (c.moveToNext()) {
				bean = cursorToBean(c);
			}
			c.close();
			return bean;
		}
	}

	public List<DataBean> getListByUrl(String urlPath) {
		synchronized (mDBLock) {
			// Returns all rows for the path, or an empty list.
			Cursor c = sdb.rawQuery("select * from brandbean where urlPath=?", new String[]{urlPath});
			List<DataBean> dataBeans = new ArrayList<DataBean>();
			while (c.moveToNext()) {
				DataBean Item = cursorToBean(c);
				dataBeans.add(Item);
			}
			c.close();
			return dataBeans;
		}
	}
	
	//查询全部
	public List<DataBean> getAll() {
		synchronized (mDBLock) {
			Cursor c = sdb.rawQuery("select * from " + TABLE_NAME, new String[]{});
			List<DataBean> list = new ArrayList<DataBean>();
			while (c.moveToNext()) {
				DataBean bean = cursorToBean(c);
				list.add(bean);
			}
			c.close();
			return list;
		}
	}
	
	/**
	 * Columns are looked up by name, so their order in the table does not matter. datetime is read
	 * as a long.
	 */
	private DataBean cursorToBean(Cursor cursor) {
		return new DataBean(
				cursor.getString(cursor.getColumnIndex("urlPath")), 
				cursor.getString(cursor.getColumnIndex("jsonstr")),
				cursor.getLong(cursor.getColumnIndex("datetime")));
	}

}
