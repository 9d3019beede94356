package com.cylatra.autonews.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.cylatra.autonews.domain.DataBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 基本网络访问中网络图片缓存 </ br> : static getInstance 单例 </ br> : long save(DataBean
 * bean)保存 </ br> : long saveList(List<DataBean> list)保存 </ br> :
 * void delete(String urlPath)根据urlPath删除数据 </ br> : void deleteAll()删除所有数据 </ br> :
 * DataBean getByUrl(String urlPath)根据urlPath得到缓存 </ br> : List<DataBean>
 * getListByUrl(String urlPath)根据urlPath得到缓存集合 </ br> : List<DataBean>
 * getAll()返回所有缓存 </ br>
 * 
 */
public class PicDao {
	/**
	 * 表名 </ br>
	 */
	public static final String TABLE_NAME = "picdbean";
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
	private static PicDao mInstance;

	/**
	 * 单例 </ br>
	 */
	public static PicDao getInstance() {
		// Fetches the writable database again on every call and shares it through the static
		// field.
		sdb = DBHelper.getInstance().getWritableDatabase();
		if (mInstance == null) {
			mInstance = new PicDao();
		}
		return mInstance;
	}

	/**
	 * 保存缓存 </ br>
	 * 
	 * @param bean
	 */
	public long save(DataBean bean) {
		// There is no name column here, unlike ParamDao. Saving a urlPath twice stores two rows.
		// Returns the row id, or -1 on failure.
		synchronized (mDBLock) {
			ContentValues cv = new ContentValues();
			cv.put("urlPath", bean.getUrlPath());
			cv.put("jsonstr", bean.getJsonstr());
			cv.put("datetime", bean.getDatetime());
			return sdb.insert(TABLE_NAME, null, cv);
		}
	}

	/**
	 * 保存集合缓存 </ br>
	 * 
	 * @param list
	 */
	public long saveList(List<DataBean> list) {
		// Returns only the last row id inserted, and 0 for an empty list. The lock is held for the
		// whole loop, with no transaction.
		long res = 0;
		synchronized (mDBLock) {
			for (DataBean b : list) {
				ContentValues cv = new ContentValues();
				cv.put("urlPath", b.getUrlPath());
				cv.put("jsonstr", b.getJsonstr());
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
	 */
	public void delete(String urlPath) {
		synchronized (mDBLock) {
			sdb.execSQL("delete from " + TABLE_NAME + " where urlPath=?",
					new Object[] { urlPath });
		}
	}

	/**
	 * 删除所有缓存 </ br>
	 * 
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
	 * 
	 * @return
	 */
	public DataBean getByUrl(String urlPath) {
		synchronized (mDBLock) {
			Cursor c = sdb.rawQuery("select * from " + TABLE_NAME
					+ " where urlPath=?", new String[] { urlPath });
			DataBean b = null;
			// Only the first matching row is read. Returns null when nothing matches.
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
	 * 
	 * @return
	 */
	public List<DataBean> getListByUrl(String urlPath) {
		synchronized (mDBLock) {
			Cursor c = sdb.rawQuery("select * from " + TABLE_NAME
					+ " where urlPath=?", new String[] { urlPath });
			List<DataBean> list = new ArrayList<DataBean>();
			// The list is empty when nothing matches urlPath.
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
		// Uses the three-argument DataBean constructor with urlPath, jsonstr and datetime, because
		// this table stores no name.
		return new DataBean(c.getString(c.getColumnIndex("urlPath")),
				c.getString(c.getColumnIndex("jsonstr")),
				c.getLong(c.getColumnIndex("datetime")));
	}
}
