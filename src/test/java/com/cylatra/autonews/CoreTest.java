/*
 * Checks the SQLite layer and small utilities under Robolectric. Each DAO's table must exist, the
 * areas must be seeded under the root, search history must drop repeats, and news saves must leave
 * no resource unclosed. Copying from a nonexistent file must return false, and GET query values
 * must survive URL encoding.
 */
package com.cylatra.autonews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCloseGuard;

import android.database.Cursor;
import android.net.Uri;

import com.cylatra.autonews.db.*;
import com.cylatra.autonews.domain.City;
import com.cylatra.autonews.domain.Histry;
import com.cylatra.autonews.domain.NewStoreBean;
import com.cylatra.autonews.utils.ConstantNetUtil;
import com.cylatra.autonews.utils.FileUtil;

/** The database and utilities the jobs rest on: every DAO's table, the seeded areas, the search history's rule, closed cursors, file copies and GET queries. */
public class CoreTest extends AppTest {

	@Test
	public void databaseHasEveryDaoTableSeedsTheAreasAndKeepsHistoryUnique() {
		// DBHelper.setNull resets the helper singleton, so the getInstance calls below start from
		// a reset helper.
		DBHelper.setNull();
		String[] tables = { UserDao.TABLE, AreaDao.TABLE, BrandBeanDao.TABLE_NAME, PicDao.TABLE_NAME,
				ParamDao.TABLE_NAME, CarDao.TABLE_NAME, HistryDao.TABLE_NAME, NewsLookedDao.TABLE, NewsDao.TABLE,
				NewsStoreDao.TABLE, AdDao.TABLE };
		for (String table : tables) {
			// sqlite_master lists each table by name, and moveToFirst is false when no table of
			// that name exists.
			Cursor c = DBHelper.getInstance().getReadableDatabase()
					.rawQuery("select name from sqlite_master where type='table' and name=?", new String[] { table });
			assertTrue(table, c.moveToFirst());
			c.close();
		}
		// A province under ROOT_PID must have children of its own, which shows that at least two
		// levels are seeded.
		List<City> provinces = AreaDao.getInstance().getArea(City.ROOT_PID);
		assertFalse(provinces.isEmpty());
		assertFalse(AreaDao.getInstance().getArea(provinces.get(0).get_id()).isEmpty());

		HistryDao history = HistryDao.getInstance();
		history.save("宝马");
		history.save("奥迪");
		// Three saves with one repeat must give two entries, with the repeated term ahead of the
		// other.
		history.save("宝马");
		List<Histry> all = history.getAll();
		assertEquals(2, all.size());
		assertEquals("宝马", all.get(0).getContent());
		assertEquals("奥迪", all.get(1).getContent());
	}

	@Test
	public void newNewsAreReadAndStoredWithEveryCursorClosed() throws Exception {
		NewsLookedDao looked = NewsLookedDao.getInstance();
		NewsStoreDao store = NewsStoreDao.getInstance();
		// reset clears errors left by earlier work, so only the saves below are checked for
		// unclosed resources.
		ShadowCloseGuard.reset();
		looked.save(1001, NewsLookedDao.TYPE_LIST);
		store.save(new NewStoreBean(1001, 1717900000L, "一汽-大众新款速腾正式上市 售价13.18万起", "", 0));
		// Comparing with an empty list puts any recorded errors into the failure message.
		assertEquals(new ArrayList<Throwable>(), ShadowCloseGuard.getErrors());
		assertTrue(looked.getLooked(NewsLookedDao.TYPE_LIST).contains(1001));
		assertTrue(store.hasStored(1001));
	}

	@Test
	public void copyingAMissingFileFails() {
		File target = new File(RuntimeEnvironment.getApplication().getCacheDir(), "copy");
		// Source and target share the cache directory, and the source file is never created, so
		// copyFile must return false.
		assertFalse(FileUtil.copyFile(new File(target.getParent(), "missing").getPath(), target.getPath()));
	}

	@Test
	public void queryValuesReachTheServerUnchanged() {
		// The keyword holds a space and the characters &, = and +, which would split or change the
		// query unless encoded.
		String keyword = "宝马 3系&X5=新款+";
		String url = ConstantNetUtil.parseGetUrl("http://api.example/v1.1/",
				Arrays.asList(new BasicNameValuePair("keyword", keyword), new BasicNameValuePair("len", "20")));
		// getQueryParameter decodes the value, so getting the exact keyword back shows each
		// character was encoded.
		assertEquals(keyword, Uri.parse(url).getQueryParameter("keyword"));
		assertEquals("20", Uri.parse(url).getQueryParameter("len"));
	}
}
