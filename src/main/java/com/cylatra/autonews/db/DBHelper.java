/*
 * Process-wide SQLiteOpenHelper that builds the app schema. onCreate creates the user, area,
 * cache, favourite and history tables plus the tables whose DDL lives in the DAO classes, then
 * loads the bundled region data into area. onUpgrade adds columns to the store and looked tables
 * when upgrading from version 1. The DAOs get their writable database through getInstance, and
 * setNull drops the singleton so the next getInstance builds a new helper.
 */
package com.cylatra.autonews.db;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.cylatra.autonews.domain.City;
import com.cylatra.autonews.module.GlobalApplication;
import com.cylatra.autonews.utils.ConstantUtil;
import com.cylatra.autonews.utils.MyLogUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DBHelper extends SQLiteOpenHelper {

	public static DBHelper mInstance;
	
	/**
	 * Lazily creates the helper. GlobalApplication.mContext must be set before the first call,
	 * because the constructor passes it to SQLiteOpenHelper.
	 */
	public static DBHelper getInstance() {
		if(mInstance==null){
			mInstance = new DBHelper();
		}
		return mInstance;
	}
	
	/**
	 * Only clears the reference and does not close the current helper. Each DAO reads the handle
	 * again in its own getInstance, so they switch to the new helper on their next getInstance
	 * call.
	 */
	public static void setNull(){
		mInstance=null;
	}
	
	public DBHelper() {
		// The database name and version come from ConstantUtil. Raising the version makes
		// SQLiteOpenHelper call onUpgrade when the database is next opened.
		super(GlobalApplication.mContext, ConstantUtil.DB_NAME, null, ConstantUtil.DB_VERSION);
	}

	/**
	 * Runs only when the database file does not yet exist, inside the transaction SQLiteOpenHelper
	 * opens for creation. Because of CREATE TABLE IF NOT EXISTS, an existing table is skipped
	 * instead of raising an error.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		MyLogUtil.d("DBOpenHelper--->onCreate");
		// 创建表
		// 用户表
		String tab = "CREATE TABLE IF NOT EXISTS user (_id integer, "
				+ "nickname varchar(100), phoneno varchar(100), "
				+ "province integer, city integer, district integer, sex integer, birthday varchar(100), "
				+ "token varchar(100), face varchar(100),isUpload integer)";
		db.execSQL(tab);

		// 地域表
		tab = "CREATE TABLE IF NOT EXISTS area (_id integer, "
				+ "name varchar(100), pid integer)";
		db.execSQL(tab);
		
		//汽车品牌缓存表
		tab = "CREATE TABLE IF NOT EXISTS brandbean (_id integer, "
				+ "urlPath varchar(100), jsonstr varchar(255), datetime long)";
		db.execSQL(tab);

		//图片缓存表
		tab = "CREATE TABLE IF NOT EXISTS picdbean (_id integer, "
				+ "urlPath varchar(100), jsonstr varchar(100), datetime long)";
		db.execSQL(tab);

		//参数缓存表
		tab = "CREATE TABLE IF NOT EXISTS parambean (_id integer, "
				+"urlPath varchar(100), name varchar(100), jsonstr varchar(255), datetime long)";
		db.execSQL(tab);

		//汽车收藏表
		tab = "CREATE TABLE IF NOT EXISTS carbean (_id integer PRIMARY KEY AUTOINCREMENT, "
				+ "carId varchar(100), price varchar(100), name varchar(100), phone varchar(100), cover varchar(100))";
		db.execSQL(tab);
		
		//历史记录表
		tab = "CREATE TABLE IF NOT EXISTS histryBean (_id integer PRIMARY KEY AUTOINCREMENT, "
				+ "content varchar(100), time long )";
		db.execSQL(tab);

		// 浏览表
		db.execSQL(NewsLookedDao.CREATE_TABLE);
		// 新闻表
		db.execSQL(NewsDao.CREATE_TABLE);
		// 收藏表
		db.execSQL(NewsStoreDao.CREATE_TABLE);
		//广告表
		db.execSQL(AdDao.CREATE_TABLE);

		// Area data is loaded last, after all tables exist.
		initArea(db);
	}

	// 从assets中的area.dat读取省市数据写入地域表
	private void initArea(SQLiteDatabase db) {
		// The streams are declared outside the try block so the finally block can close whichever
		// ones were opened.
		InputStream in = null;
		InputStreamReader inputreader = null;
		BufferedReader buffreader = null;
		try {
			in = GlobalApplication.mContext.getResources().getAssets().open("area.dat");
			inputreader = new InputStreamReader(in);
			buffreader = new BufferedReader(inputreader);
			StringBuilder sb = new StringBuilder();
			String line = "";
			// Lines are joined without separators; the newlines in a JSON file are only
			// whitespace, so the parse below is unaffected.
			while ((line = buffreader.readLine()) != null) {
				sb.append(line);
			}
			// Expected shape: a root array of provinces, each with id, name and a city array whose
			// items have id, name and provinceId. For example, a province with id 1 and one city
			// with id 101 produces the rows (101, name, 1) and (1, name, ROOT_PID); cities are
			// inserted before their province.
			JSONObject areas = new JSONObject(sb.toString());
			JSONArray province = areas.getJSONArray("root");
			for (int i = 0; i < province.length(); i++) {
				JSONObject p = province.optJSONObject(i);
				JSONArray city = p.getJSONArray("city");
				for (int j = 0; j < city.length(); j++) {
					JSONObject c = city.optJSONObject(j);
					db.execSQL("insert into area (_id, name, pid) values(?,?,?)", new Object[] { c.getInt("id"), c.getString("name"), c.getInt("provinceId") });
				}
				db.execSQL("insert into area (_id, name, pid) values(?,?,?)", new Object[] { p.getInt("id"), p.getString("name"), City.ROOT_PID });
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		} finally {
			// Closes the outermost reader first. A failure while closing one stream is printed and
			// skips the closes that follow it.
			try {
				if (buffreader != null) {
					buffreader.close();
				}
				if (inputreader != null) {
					inputreader.close();
				}
				if (in != null) {
					in.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		MyLogUtil.d("DBOpenHelper--->onUpgrade");
		if (oldVersion > newVersion) {
			db.setVersion(oldVersion);
		} else {
			// Only databases at version 1 are altered: store gains cover and reply_count, and
			// looked gains type. Other older versions get no changes here.
			if (oldVersion == 1) {
				String tab = "alter table store add cover varchar(100);";
				db.execSQL(tab);
				tab = "alter table store add reply_count integer;";
				db.execSQL(tab);
				tab = "alter table looked add type integer;";
				db.execSQL(tab);
			}
		}
	}
}
