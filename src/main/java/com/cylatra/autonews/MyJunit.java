/*
 * Test case whose setUp takes a writable database from the shared DBHelper singleton, so each test
 * starts with that handle in sdb.
 */
package com.cylatra.autonews;

import android.database.sqlite.SQLiteDatabase;
import android.test.AndroidTestCase;

import com.cylatra.autonews.db.DBHelper;
import com.cylatra.autonews.utils.MyLogUtil;

public class MyJunit extends AndroidTestCase{
	private SQLiteDatabase sdb;
	
	@Override
	protected void setUp() throws Exception {
		MyLogUtil.e("setUp");

		sdb = DBHelper.getInstance().getWritableDatabase();
		super.setUp();
	}
	
	/**
	 * Opens a database file directly, creating it when missing and skipping localized collators;
	 * the two flags are combined with bitwise OR.
	 */
	private static SQLiteDatabase openDB(String path){
		int flags = 0;
		flags |= SQLiteDatabase.CREATE_IF_NECESSARY;
		flags |= SQLiteDatabase.NO_LOCALIZED_COLLATORS;
		return SQLiteDatabase.openDatabase(path, null, flags);
	}

}
