/*
 * Stores saved news items in the table store, one row per docId, and reads them back as
 * NewStoreBean objects. getInstance must run first to load the shared database handle into sdb.
 * save and saveNewsStores insert only ids that are not yet present. hasStored and
 * getNewsStoreBeanByDocid look up one id, and getNewsStoreBean lists every row. Every query and
 * statement runs while holding mDBLock.
 */
package com.cylatra.autonews.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.cylatra.autonews.domain.NewStoreBean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class NewsStoreDao {
	public static final String TABLE = "store";
	public static String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE
			+ " ("
			+ "id integer, "
			+ "time integer, "
			+ "title varchar(100), "
			+ "cover varchar(100),"
			+ "reply_count integer"
			+ ")";

	private static Object mDBLock = new Object();
	private static SQLiteDatabase sdb;

	private static NewsStoreDao mInstance;

	/**
	 * 单例模式,一个接口类只需要一个方法去创建数据库,所以该方法是synchronized的
	 * 
	 * @return
	 */
	public synchronized static NewsStoreDao getInstance() {
		sdb = DBHelper.getInstance().getWritableDatabase();
		if (mInstance == null) {
			mInstance = new NewsStoreDao();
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

	public void deleteById(int docId) {
		synchronized (mDBLock) {
			// The id is bound as a string; the integer affinity of the id column still makes the
			// comparison match numerically.
			sdb.execSQL("delete from " + TABLE + " where id=?", new String[] { docId + "" });
		}
	}

	/**
	 * 插入一条数据
	 * 
	 * @param bean
	 */
	public void save(NewStoreBean bean) {
		synchronized (mDBLock) {
			// 首先查询数据库是否有重复的记录,如果有,则不插入
			Cursor c = sdb.rawQuery("select COUNT(*) from " + TABLE + " where id=?", new String[] { bean.docId + "" });
			c.moveToFirst();
			int count = c.getInt(0);
			if (count > 0) {
				c.close();
				return;
			}
			c.close();

			// The reply_count column is filled from bean.visitorCount, and cursorToBean passes it
			// back as the last constructor argument.
			sdb.execSQL(
					"insert into " + TABLE + " ("
							+ "id, time, title, cover, reply_count"
							+ ") values(?,?,?,?,?)"
					, new Object[] { bean.docId,
							bean.time,
							bean.title,
							bean.cover,
							bean.visitorCount
					});

		}
	}
	
	/**
	 * 保存收藏的新闻到数据库
	 * @param datas
	 */
	public void saveNewsStores(List<NewStoreBean> datas){
		// Each bean goes through save, so ids already stored are skipped one by one; a null list
		// throws NullPointerException from the loop.
		for (NewStoreBean news : datas) {
			save(news);
		}
	}

	/**
	 * 游标转bean对象
	 * 
	 * @param cursor
	 * @return
	 * @throws JSONException
	 */
	private NewStoreBean cursorToBean(Cursor cursor) throws JSONException {
		// time is read as a long here, and the five values reach the NewStoreBean constructor in
		// column order: id, time, title, cover, reply_count.
		return new NewStoreBean(cursor.getInt(cursor.getColumnIndex("id")),
				cursor.getLong(cursor.getColumnIndex("time")), cursor.getString(cursor.getColumnIndex("title")),
				cursor.getString(cursor.getColumnIndex("cover")), cursor.getInt(cursor.getColumnIndex("reply_count")));
	}

	/**
	 * 根据新闻的docId返回收藏的数据
	 * 
	 * @param docId
	 *            新闻的docId
	 * @return
	 */
	public NewStoreBean getNewsStoreBeanByDocid(int docId) {
		NewStoreBean item = null;
		synchronized (mDBLock) {
			Cursor cursor = sdb.rawQuery("select * from " + TABLE + " where id = ?",
					new String[] { docId + "" });

			// Returns null when no row has this id; only the first matching row is converted.
			if (cursor == null || cursor.getCount() == 0) {
				return item;
			}
			cursor.moveToFirst();

			// If conversion throws JSONException, the trace is printed and item stays null.
			try {
				item = cursorToBean(cursor);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			cursor.close();
		}
		return item;
	}

	/**
	 * 根据docId判断是否已收藏
	 * 
	 * @param docId
	 * @return
	 */
	public boolean hasStored(int docId) {
		boolean has = false;
		synchronized (mDBLock) {
			Cursor cursor = sdb.rawQuery("select COUNT(*) from " + TABLE + " where id = ?",
					new String[] { docId + "" });
			if(cursor != null){
				cursor.moveToFirst();
			}
			int count = cursor.getInt(0);
			cursor.close();
			// Any non-zero count means stored; for example, one row for the id gives true.
			if (count != 0) {
				has = true;
			}
		}
		return has;
	}

	/**
	 * 获取所有收藏的新闻
	 * 
	 * @return
	 */
	public List<NewStoreBean> getNewsStoreBean() {
		ArrayList<NewStoreBean> datas = new ArrayList<NewStoreBean>();
		synchronized (mDBLock) {
			Cursor cursor = sdb.rawQuery("select * from " + TABLE, new String[] {});
			if (cursor == null || cursor.getCount() == 0) {
				return datas;
			}

			NewStoreBean bean = null;
			cursor.moveToFirst();
			// When cursorToBean throws, bean keeps its previous value, so the previous row's bean,
			// or null on the first row, is added again in that position.
			while (true) {
				try {
					bean = cursorToBean(cursor);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				datas.add(bean);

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
