/*
 * Caches news list entries per channel in the SQLite table news and reads them back as NewsItem
 * objects. getInstance must be called first, because it fetches the writable database from
 * DBHelper into the static sdb that every other method uses. Writes go through save, which spreads
 * up to three image URLs over the ims1 to ims3 columns. Reads go through getNewsItemsByChannelId,
 * which rebuilds each row with cursorToBean. Every statement and query runs while holding mDBLock.
 */
package com.cylatra.autonews.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.cylatra.autonews.domain.NewsItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class NewsDao {
	public static final String TABLE = "news";
	/**
	 * The table has no key or unique column, so inserting the same item twice stores two rows;
	 * deleteById is the way to clear one channel's rows.
	 */
	public static String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS "
			+ TABLE
			+ " ("
			+ "channelId varchar(100), "
			+ "id integer, "
			+ "replyCount integer, "
			+ "layout integer, "
			+ "time integer, "
			+ "title varchar(500), "
			+ "source varchar(100), "
			+ "url_3w varchar(500), "
			+ "url_3g varchar(500), "
			+ "ims1 varchar(500), "
			+ "ims2 varchar(500), "
			+ "ims3 varchar(500), "
			+ "icon varchar(100), "
			+ "docType varchar(100), "
			+ "author varchar(500)"
			+ ")";

	/**
	 * Serializes only this class's statements; the other DAOs lock on their own objects.
	 */
	private static Object mDBLock = new Object();
	private static SQLiteDatabase sdb;

	private static NewsDao mInstance;

	/**
	 * 单例模式,一个接口类只需要一个方法去创建数据库,所以该方法是synchronized的
	 * 
	 * @return
	 */
	public synchronized static NewsDao getInstance() {
		// Runs on every call, not only the first, so sdb is refreshed from DBHelper each time an
		// instance is requested.
		sdb = DBHelper.getInstance().getWritableDatabase();
		if (mInstance == null) {
			mInstance = new NewsDao();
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
	 * Removes every row of one channel and keeps the rows of all other channels.
	 */
	public void deleteById(String channelId){
		synchronized (mDBLock) {
			sdb.execSQL("delete from " + TABLE + " where channelId=?",
					new String[] { channelId });
		}
	}

	/**
	 * 保存数据
	 * 
	 * @param datas
	 */
	public void save(List<NewsItem> datas,String channelId) {
		// A null or empty list writes nothing; otherwise each item is inserted separately, taking
		// the lock once per row.
		if (datas != null && datas.size() > 0) {
			for (NewsItem bean : datas) {
				save(bean, channelId);
			}
		}
	}

	/**
	 * 插入一条数据
	 * 
	 * @param bean
	 */
	public void save(NewsItem bean, String channelId) {
		synchronized (mDBLock) {
			// Images missing from bean.imgs stay as empty strings: with two images, get(2) throws,
			// the catch swallows it, and ims3 remains "".
			String ims1 = "";
			String ims2 = "";
			String ims3 = "";
			try {
				ims1 = bean.imgs.get(0);
			} catch (Exception e) {
			}
			try {
				ims2 = bean.imgs.get(1);
			} catch (Exception e) {
			}

			try {
				ims3 = bean.imgs.get(2);
			} catch (Exception e) {
			}
			// Column names and the value array are matched by position, so author, docType and
			// icon must keep the same order in both.
			sdb.execSQL(
					"insert into " + TABLE + " ("
							+ "channelId, id, replyCount, layout, time, title, source, url_3w, url_3g,"
							+ "ims1,ims2,ims3,author,docType,icon"
							+ ") values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"
					, new Object[] {
					channelId,
							bean.id,
							bean.replyCount,
							bean.layout,
							bean.time,
							bean.title,
							bean.source,
							bean.url_3w,
							bean.url_3g,
							ims1, ims2, ims3, bean.author, bean.docType,bean.icon
					});

		}
	}

	/**
	 * 游标转bean对象
	 * 
	 * @param cursor
	 * @return
	 * @throws JSONException
	 */
	private NewsItem cursorToBean(Cursor cursor) throws JSONException {

		// Arguments are positional and reach the NewsItem constructor in this order: four ints,
		// then the ten strings from title to icon.
		return new NewsItem(cursor.getInt(cursor.getColumnIndex("id")),
				cursor.getInt(cursor.getColumnIndex("replyCount")),
				cursor.getInt(cursor.getColumnIndex("layout")),
				cursor.getInt(cursor.getColumnIndex("time")),

				cursor.getString(cursor.getColumnIndex("title")),
				cursor.getString(cursor.getColumnIndex("source")),
				cursor.getString(cursor.getColumnIndex("url_3w")),

				cursor.getString(cursor.getColumnIndex("url_3g")),
				cursor.getString(cursor.getColumnIndex("ims1")),
				cursor.getString(cursor.getColumnIndex("ims2")),

				cursor.getString(cursor.getColumnIndex("ims3")),
				cursor.getString(cursor.getColumnIndex("author")),
				cursor.getString(cursor.getColumnIndex("docType")),
				cursor.getString(cursor.getColumnIndex("icon")));
	}

	/**
	 * 根据频道id返回数据
	 * 
	 * @param channelId
	 * 
	 * @return
	 * @throws JSONException
	 */
	public ArrayList<NewsItem> getNewsItemsByChannelId(String channelId)
			throws JSONException {
		ArrayList<NewsItem> datas = new ArrayList<NewsItem>();
		synchronized (mDBLock) {
			Cursor cursor = sdb.rawQuery("select * from " + TABLE
					+ " where channelId=?", new String[] { channelId });

			// With no matching rows the empty list is returned at once.
			if (cursor == null || cursor.getCount() == 0) {
				return datas;
			}
			cursor.moveToFirst();

			// Reads the first row and then advances until isLast, so each matching row is
			// converted exactly once, in query order.
			while (true) {
				NewsItem bean = cursorToBean(cursor);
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
