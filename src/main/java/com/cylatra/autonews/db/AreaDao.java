/*
 * Reads the province and city hierarchy from the area table that DBHelper fills from area.dat.
 * Provinces are rows whose pid is City.ROOT_PID, and cities carry their province id as pid.
 * getInstance refreshes the shared static handle and must be called before querying. Each query
 * runs under one static lock.
 */
package com.cylatra.autonews.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.cylatra.autonews.domain.City;

import java.util.ArrayList;
import java.util.List;

public class AreaDao {

	private static Object mDBLock = new Object();

	private static SQLiteDatabase sdb;
	private static AreaDao mInstance;
	public static final String TABLE = "area";

	public static AreaDao getInstance() {
		sdb = DBHelper.getInstance().getWritableDatabase();
		if (mInstance == null) {
			mInstance = new AreaDao();
		}
		return mInstance;
	}

	private City cursorToBean(Cursor cursor) {
		return new City(
				cursor.getInt(cursor.getColumnIndex("_id")), 
				cursor.getString(cursor.getColumnIndex("name")), 
				cursor.getInt(cursor.getColumnIndex("pid")));
	}

	/**
	 * Returns all children of pid; passing City.ROOT_PID yields the provinces. The result is an
	 * empty list when none match. pid must be non-null because it is turned into text.
	 */
	public List<City> getArea(Integer pid) {
		synchronized (mDBLock) {
			Cursor c = sdb.rawQuery("select * from " + TABLE+ " where pid=?", new String[] { pid.toString() });
			List<City> list = new ArrayList<City>();
			while (c.moveToNext()) {
				City bean = cursorToBean(c);
				list.add(bean);
			}
			c.close();
			return list;
		}
	}

	/**
	 * Looks up a province by id and returns null when it is absent.
	 */
	public City getProvince(Integer id) {
		synchronized (mDBLock) {
			Cursor c = sdb.rawQuery("select * from " + TABLE+ " where pid=? and _id=?", new String[] { City.ROOT_PID.toString(), id.toString() });
			City bean = null;
			if (c.moveToNext()) {
				bean = cursorToBean(c);
			}
			c.close();
			return bean;
		}
	}

	/**
	 * Unlike the id lookup, a missing name yields an empty City from the no-argument constructor
	 * instead of null.
	 */
	public City getProvince(String name) {
		synchronized (mDBLock) {
			Cursor c = sdb.rawQuery("select * from " + TABLE+ " where pid=? and name=?", new String[] { City.ROOT_PID.toString(), name });
			City bean = new City();
			if (c.moveToNext()) {
				bean = cursorToBean(c);
			}
			c.close();
			return bean;
		}
	}

	/**
	 * Finds one city under a given province; returns null when there is no match.
	 */
	public City getCity(Integer pid, Integer id) {
		synchronized (mDBLock) {
			Cursor c = sdb.rawQuery("select * from " + TABLE+ " where pid=? and _id=?", new String[] { pid.toString(), id.toString() });
			City bean = null;
			if (c.moveToNext()) {
				bean = cursorToBean(c);
			}
			c.close();
			return bean;
		}
	}

	/**
	 * A missing name returns an empty City rather than null, matching the province-by-name lookup.
	 */
	public City getCity(Integer pid, String name) {
		synchronized (mDBLock) {
			Cursor c = sdb.rawQuery("select * from " + TABLE+ " where pid=? and name=?", new String[] { pid.toString(), name });
			City bean = new City();
			if (c.moveToNext()) {
				bean = cursorToBean(c);
			}
			c.close();
			return bean;
		}
	}
}
