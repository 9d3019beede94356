package com.cylatra.autonews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;

import android.database.Cursor;

import com.cylatra.autonews.db.*;
import com.cylatra.autonews.domain.City;
import com.cylatra.autonews.domain.Histry;

/** The database the jobs rest on: every DAO's table, the seeded areas and the search history's rule. */
public class CoreTest extends AppTest {

	@Test
	public void databaseHasEveryDaoTableSeedsTheAreasAndKeepsHistoryUnique() {
		DBHelper.setNull();
		String[] tables = { UserDao.TABLE, AreaDao.TABLE, BrandBeanDao.TABLE_NAME, PicDao.TABLE_NAME,
				ParamDao.TABLE_NAME, CarDao.TABLE_NAME, HistryDao.TABLE_NAME, NewsLookedDao.TABLE, NewsDao.TABLE,
				NewsStoreDao.TABLE, AdDao.TABLE };
		for (String table : tables) {
			Cursor c = DBHelper.getInstance().getReadableDatabase()
					.rawQuery("select name from sqlite_master where type='table' and name=?", new String[] { table });
			assertTrue(table, c.moveToFirst());
			c.close();
		}
		List<City> provinces = AreaDao.getInstance().getArea(City.ROOT_PID);
		assertFalse(provinces.isEmpty());
		assertFalse(AreaDao.getInstance().getArea(provinces.get(0).get_id()).isEmpty());

		HistryDao history = HistryDao.getInstance();
		history.save("宝马");
		history.save("奥迪");
		history.save("宝马");
		List<Histry> all = history.getAll();
		assertEquals(2, all.size());
		assertEquals("宝马", all.get(0).getContent());
		assertEquals("奥迪", all.get(1).getContent());
	}
}
