/*
 * Keeps favourite cars in the carbean table. Saving works as an upsert: rows with the same carId
 * are deleted, then a fresh row is inserted. getAll orders rows by the AUTOINCREMENT _id in
 * descending order, so the most recently saved car comes first. getInstance must be called first
 * to set the shared static handle, and statements lock on one static object.
 */
package com.cylatra.autonews.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import com.cylatra.autonews.domain.Car;

import java.util.ArrayList;
import java.util.List;

public class CarDao {
	
	private static Object mDBLock = new Object();
	
	private static SQLiteDatabase sdb;
	private static CarDao mInstance;
	public static final String TABLE_NAME = "carbean";
	
	public static CarDao getInstance(){
		sdb = DBHelper.getInstance().getWritableDatabase();
		if(mInstance==null){
			mInstance = new CarDao();
		}
		return mInstance;
	}
	
	//添加或修改单条数据
	public long save(Car bean) {
		// deleteByCarId takes mDBLock again; Java monitors are reentrant, so the nested lock does
		// not block. Deleting first keeps one row per carId for cars saved this way.
		synchronized (mDBLock) {
			deleteByCarId(bean.getId());
			ContentValues values = new ContentValues();
			values.put("carId", bean.getId());
			values.put("name", bean.getName());
			values.put("price", bean.getPrice());
			values.put("phone", bean.getPhone());
			values.put("cover", bean.getCover());
			return sdb.insert(TABLE_NAME, null, values);
		}
	}

	//添加或修改多条数据
	public long saveList(List<Car> beans) {
		// l keeps only the row id of the last insert, and stays 0 for an empty list. The whole
		// batch holds the lock but is not wrapped in a database transaction.
		long l = 0;
		synchronized (mDBLock) {
			for(Car bean : beans){
				deleteByCarId(bean.getId());
				ContentValues values = new ContentValues();
				values.put("carId", bean.getId());
				values.put("name", bean.getName());
				values.put("price", bean.getPrice());
				values.put("phone", bean.getPhone());
				values.put("cover", bean.getCover());
				l = sdb.insert(TABLE_NAME, null, values);
			}
			return l;
		}
	}

	//根据Id集体删除
	public void deleteByCarIds(List<String> ids) {
		// Each id takes the lock separately, so other threads can interleave between the
		// deletions.
		for(String carid:ids){
			deleteByCarId(carid);
		}
	}
	
	//根据carId单个删除
	public void deleteByCarId(String CarId) {
		synchronized (mDBLock) {
			sdb.execSQL("delete from carbean where carId=?", new Object[]{CarId});
		}
	}

	//删除全部
	public void deleteAll() {
		synchronized (mDBLock) {
			sdb.execSQL("delete from carbean", new Object[] {});
		}
	}

	//查询单条
	public Car getByCarId(String CarId) {
		synchronized (mDBLock) {
			// Returns the first row for the id, or null when the car is not stored.
			Cursor c = sdb.rawQuery("select * from carbean where carId=?", new String[]{CarId});
			Car bean = null;
			if (c.moveToNext()) {
				bean = cursorToBean(c);
			}
			c.close();
			return bean;
		}
	}
	
	//查询全部
	public List<Car> getAll() {
		synchronized (mDBLock) {
			// Because saving reinserts with a new _id, re-saving a car moves it to the front of
			// this list.
			Cursor c = sdb.rawQuery("select * from carbean order by "+BaseColumns._ID + " desc", new String[]{});
			List<Car> list = new ArrayList<Car>();
			while (c.moveToNext()) {
				Car bean = cursorToBean(c);
				list.add(bean);
			}
			c.close();
			return list;
		}
	}
	
	private Car cursorToBean(Cursor cursor) {
		return new Car(
				cursor.getString(cursor.getColumnIndex("carId")), 
				cursor.getString(cursor.getColumnIndex("name")), 
				cursor.getString(cursor.getColumnIndex("price")),
				cursor.getString(cursor.getColumnIndex("phone")),
				cursor.getString(cursor.getColumnIndex("cover")));
	}
}
