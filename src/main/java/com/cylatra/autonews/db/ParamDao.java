package com.cylatra.autonews.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.cylatra.autonews.domain.DataBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 通用网络访问中网络请求参数缓存 </ br> : static getInstance 单例 </ br> : long save(DataBean
 * bean)保存 </ br> : long saveList(List<DataBean> bList)保存 </ br> :
 * void delete(String urlPath)根据urlPath删除数据 </ br> : void deleteAll()删除所有数据 </ br> :
 * DataBean getByUrl(String urlPath)根据urlPath得到缓存 </ br> : List<DataBean>
 * getListByUrl(String urlPath)根据urlPath得到缓存集合 </ br> : List<DataBean>
 * getAll()返回所有缓存 </ br>
 * 
 */
public class ParamDao {
	/**
	 * 表名 </ br>
	 */
	public static final String TABLE_NAME = "parambean";
	/**
	 * 锁 </ br>
	 */
	private static Object mDBLock = new Object();
	/**
	 * 操作对象 </ br>
	 */
	private static SQLiteDatabase sdb;
	/**
	 * 实例 </ br>
	 */
	private static ParamDao mInstance;

	/**
	 * 单例 </ br>
	 */
	public static ParamDao getInstance() {
		// Fetches the writable database again on every call and shares it through the static
		// field.
		sdb = DBHelper.getInstance().getWritableDatabase();
		if (mInstance == null) {
			mInstance = new ParamDao();
		}
		return mInstance;
	}

	/**
	 * 保存缓存 </ br>
	 * 
	 * @param bean
	 *            </ br>
	 */
	public long save(DataBean bean) {
		// A plain insert. Saving the same urlPath twice keeps both rows. Returns the new row id,
		// or -1 if the insert fails.
		synchronized (mDBLock) {
			ContentValues cv = new ContentValues();
			cv.put("urlPath", bean.getUrlPath());
			cv.put("jsonstr", bean.getJsonstr());
			cv.put("name", bean.getName());
			cv.put("datetime", bean.getDatetime());
			return sdb.insert(TABLE_NAME, null, cv);
		}
	}

	/**
	 * 保存集合缓存 </ br>
	 * 
	 * @param bList
	 *            </ br>
	 */
	public long saveList(List<DataBean> bList) {
		// Returns only the last row id inserted, and 0 for an empty list. The lock is held for the
		// whole loop, but the inserts do not share a transaction.
		long res = 0;
		synchronized (mDBLock) {
			for (DataBean b : bList) {
				ContentValues cv = new ContentValues();
				cv.put("urlPath", b.getUrlPath());
				cv.put("jsonstr", b.getJsonstr());
				cv.put("name", b.getName());
				cv.put("datetime", b.getDatetime());
				res = sdb.insert(TABLE_NAME, null, cv);
			}
			return res;
		}
	}

	/**
	 * 根据urlPath删除缓存 </ br>
	 * 
	 * @param urlPath
	 *            </ br>
	 */
	public void delete(String urlPath) {
		synchronized (mDBLock) {
			sdb.execSQL("delete from " + TABLE_NAME + " where urlPath=?",
					new Object[] { urlPath });
		}
	}

	/**
	 * 删除所有缓存 </ br>
	 */
	public void deleteAll() {
		synchronized (mDBLock) {
			sdb.execSQL("delete from " + TABLE_NAME, new Object[0]);
		}

	}

	/**
	 * 根据urlPath得到缓存 </ br>
	 * 
	 * @param urlPath
	 * @return returns 某个缓存 </ br>
	 */
	public DataBean getByUrl(String urlPath) {
		synchronized (mDBLock) {
			Cursor c = sdb.rawQuery("select * from " + TABLE_NAME
					+ " where urlPath=?", new String[] { urlPath });
			DataBean b = null;
			// Only the first matching row is read. Returns null when there is no match.
			if (c.moveToNext()) {
				b = cursorToBean(c);
			}
			c.close();
			return b;
		}
	}

	/**
	 * 根据urlPath得到缓存集合 </ br>
	 * 
	 * @param urlPath
	 * @return
	 */
	public List<DataBean> getListByUrl(String urlPath) {
		synchronized (mDBLock) {
			Cursor c = sdb.rawQuery("select * from " + TABLE_NAME
					+ " where urlPath=?", new String[] { urlPath });
			List<DataBean> list = new ArrayList<DataBean>();
			// Collects every row stored under urlPath, in query order. The list is empty when
			// nothing matches.
			while (c.moveToNext()) {
				DataBean b = cursorToBean(c);
				list.add(b);
			}
			c.close();
			return list;
		}
	}

	/**
	 * 返回所有缓存 </ br>
	 * 
	 * @return
	 */
	public List<DataBean> getAll() {
		synchronized (mDBLock) {
			Cursor c = sdb.rawQuery("select * from " + TABLE_NAME,
					new String[] {});
			List<DataBean> list = new ArrayList<DataBean>();
			while (c.moveToNext()) {
				DataBean b = cursorToBean(c);
				list.add(b);
			}
			c.close();
			return list;
		}
	}

	/**
	 * 游标转实体 </ br>
	 * 
	 * @param c
	 * @return
	 */
	private DataBean cursorToBean(Cursor c) {
		// Reads four columns in constructor order: urlPath, jsonstr, name, datetime.
		return new DataBean(c.getString(c.getColumnIndex("urlPath")),
				c.getString(c.getColumnIndex("jsonstr")),
				c.getString(c.getColumnIndex("name")),
				c.getLong(c.getColumnIndex("datetime")));
	}
}
