/*
 * Stores advertisement rows tagged by channel in the ad table and reads them back as AdBean lists.
 * It is a singleton whose getInstance re-reads the shared static database handle from DBHelper on
 * each call, so getInstance must run before any method touches sdb. Each read and write
 * synchronizes on one static lock object.
 */
package com.cylatra.autonews.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.cylatra.autonews.domain.AdBean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class AdDao {
	
	public static final String TABLE = "ad";
	/**
	 * Static lock shared by all callers; statements serialize on it rather than on the instance.
	 */
	private static Object mDBLock = new Object();
	
	private static SQLiteDatabase sdb;
	private static AdDao mInstance;
	
	public synchronized static AdDao getInstance(){
		// Reassigned on each call, so a new helper created after DBHelper.setNull is picked up.
		sdb = DBHelper.getInstance().getWritableDatabase();
		if(mInstance==null){
			mInstance = new AdDao();
		}
		return mInstance;
	}
	
	/**
	 * Executed by DBHelper.onCreate. The table has no key, so saving the same ad twice stores two
	 * rows.
	 */
	public static String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE + " ("
			+"channelId varchar(100), "					//所属频道标识
			+"docId varchar(100), "						//新闻ID
			+"imgsrc varchar(500), "					//广告图片
			+"template varchar(100), "					//广告类型
			+"url varchar(100), "						//广告地址
			+"title varchar(100))";						//广告标题
	
	public void delete(){
		synchronized (mDBLock) {
			sdb.execSQL("delete from " + TABLE, new Object[]{});
		}
	}
	
	public void deleteById(String channelId){
		synchronized (mDBLock) {
			sdb.execSQL("delete from ad where channelId=?", new String[]{channelId});
		}
	}
	
	/**
	 * The column list in the SQL and the argument array must stay in the same order.
	 */
	public void save(AdBean news, String channelId){
		synchronized (mDBLock) {
			sdb.execSQL("insert into " + TABLE + " (channelId, docId, imgsrc, template, url,title) values(?,?,?,?,?,?)", 
					new Object[]{channelId, news.docId, news.imgsrc, news.template, 
					news.url,news.title,});
		}
		
	}
	
	public void save(List<AdBean> newslits, String channelId){
		// A null or empty list does nothing. Each item takes the lock separately, so the rows are
		// not written as one transaction.
		if(newslits!=null && newslits.size()>0){
			for(AdBean news: newslits){
				save(news, channelId);
			}
		}
	}

	private AdBean cursorToBean(Cursor cursor) throws JSONException{
		return new AdBean(
				cursor.getString(cursor.getColumnIndex("docId")), 
				cursor.getString(cursor.getColumnIndex("imgsrc")), 
				cursor.getString(cursor.getColumnIndex("template")),
				cursor.getString(cursor.getColumnIndex("url")), 
				cursor.getString(cursor.getColumnIndex("title")));
	}
	
	/**
	 * Returns an empty list, never null, when no row matches the channel.
	 */
	public ArrayList<AdBean> getNewsItemsByChannelId(String channelId) throws JSONException{
		ArrayList<AdBean> newslist = new ArrayList<AdBean>();
		synchronized (mDBLock) {
			Cursor cursor = sdb.rawQuery("select * from " + TABLE + " where channelId=?", new String[]{channelId});
			if(cursor==null || cursor.getCount()==0){
				if(cursor!=null){
					cursor.close();
				}
				return newslist;
			}else{
				cursor.moveToFirst();
			}
			// The loop is entered only after the count check above has confirmed at least one row;
			// it stops once the cursor reports its last row.
			while(true){
				AdBean newsItemBean = cursorToBean(cursor);
				newslist.add(newsItemBean);
				if(cursor.isLast()){
					break;
				}else{
					cursor.moveToNext();
				}
			}
			cursor.close();
		}
		return newslist;
	}
}
