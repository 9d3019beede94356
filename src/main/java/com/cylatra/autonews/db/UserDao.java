/*
 * Keeps a user profile in the table user and reads it back as a User. getInstance loads the shared
 * database handle into sdb and must be called before the other methods. save inserts a row. The
 * two update methods rewrite every column of the row with the same _id and then pass null to
 * CacheUtil.setUser. getUser and getUserById convert a row back through cursorToBean.
 */
package com.cylatra.autonews.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.cylatra.autonews.domain.User;
import com.cylatra.autonews.utils.CacheUtil;
import com.cylatra.autonews.utils.MyLogUtil;

public class UserDao {
	public static final String TABLE = "user";

	private static Object mDBLock = new Object();
	private static SQLiteDatabase sdb;

	private static UserDao mInstance;

	public static UserDao getInstance() {
		sdb = DBHelper.getInstance().getWritableDatabase();
		if (mInstance == null) {
			mInstance = new UserDao();
		}
		return mInstance;
	}

	/**
	 * 插入user信息
	 * 
	 * @param bean
	 */
	public void save(User bean) {
		synchronized (mDBLock) {
			MyLogUtil.e("save");
			// No existence check is made, so calling save twice stores two rows, and getUser then
			// returns whichever row the query yields first.
			sdb.execSQL(
					"insert into " + TABLE + " ("
							+ "_id, nickname, phoneno, province, city, district, sex, birthday, token, face, isUpload"
							+ ") values(?,?,?,?,?,?,?,?,?,?,?)"
					, new Object[] {
							bean.get_id(),
							bean.getNickname(),
							bean.getPhoneno(),
							bean.getProvince(),
							bean.getCity(),
							bean.getDistrict(),
							bean.getSex(),
							bean.getBirthday(),
							bean.getToken(),
							bean.getFace(),
							bean.getIsUpload()
					});

		}
	}

	public void update(User bean) {
		synchronized (mDBLock) {
			// Every column except _id is overwritten from the bean, so the bean must carry the
			// full profile, not just the changed fields.
			sdb.execSQL("update " + TABLE + " set nickname=?, phoneno=?, province=?, city=?, district=?, sex=?, birthday=?, token=?, face=?, isUpload=? "
					+ " where _id=?",
					new Object[] {
							bean.getNickname(),
							bean.getPhoneno(),
							bean.getProvince(),
							bean.getCity(),
							bean.getDistrict(),
							bean.getSex(),
							bean.getBirthday(),
							bean.getToken(),
							bean.getFace(),
							bean.getIsUpload(),
							bean.get_id()
					});
		}
		// Runs after the lock is released, and only if the update statement completed without
		// throwing.
		CacheUtil.setUser(null);
	}

	/**
	 * 更新用户更新的信息
	 * 
	 * @param bean
	 * @param isUpload
	 */
	public void update(User bean, Integer isUpload) {
		// Works like update(User) except that the isUpload column takes the argument instead of
		// bean.getIsUpload(), so a caller can change that flag without editing the bean.
		synchronized (mDBLock) {
			sdb.execSQL("update " + TABLE + " set nickname=?, phoneno=?, province=?, city=?, district=?, sex=?, birthday=?, token=?, face=?, isUpload=? "
					+ " where _id=?",
					new Object[] {
							bean.getNickname(),
							bean.getPhoneno(),
							bean.getProvince(),
							bean.getCity(),
							bean.getDistrict(),
							bean.getSex(),
							bean.getBirthday(),
							bean.getToken(),
							bean.getFace(),
							isUpload,
							bean.get_id()
					});
		}
		CacheUtil.setUser(null);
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
	 * 游标转User对象
	 * 
	 * @param cursor
	 * @return
	 */
	private User cursorToBean(Cursor cursor) {
		// province, city, district, sex and isUpload are read as ints and the other profile fields
		// as strings, in the order the User constructor receives them.
		return new User(
				cursor.getInt(cursor.getColumnIndex("_id")),
				cursor.getString(cursor.getColumnIndex("nickname")),
				cursor.getString(cursor.getColumnIndex("phoneno")),
				cursor.getInt(cursor.getColumnIndex("province")),
				cursor.getInt(cursor.getColumnIndex("city")),
				cursor.getInt(cursor.getColumnIndex("district")),
				cursor.getInt(cursor.getColumnIndex("sex")),
				cursor.getString(cursor.getColumnIndex("birthday")),
				cursor.getString(cursor.getColumnIndex("token")),
				cursor.getString(cursor.getColumnIndex("face")),
				cursor.getInt(cursor.getColumnIndex("isUpload"))
		);
	}

	/**
	 * 返回第一个User对象
	 * 
	 * @return
	 */
	public User getUser() {
		User user = null;
		synchronized (mDBLock) {
			Cursor cursor = sdb.rawQuery("select * from " + TABLE, new String[] {});

			// moveToNext on a fresh cursor lands on the first row; on an empty table it returns
			// false and null is returned.
			if (cursor.moveToNext()) {
				user = cursorToBean(cursor);
			}
			cursor.close();
		}
		return user;
	}

	public User getUserById(Integer _id) {
		User user = null;
		synchronized (mDBLock) {
			Cursor cursor = sdb.rawQuery("select * from " + TABLE + " where _id=?",
					new String[] { _id.toString() });
			if (cursor.moveToNext()) {
				user = cursorToBean(cursor);
			}
			cursor.close();
		}
		return user;
	}

}
