package com.cylatra.autonews;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowNetworkInfo;

import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import com.cylatra.autonews.db.*;
import com.cylatra.autonews.domain.City;
import com.cylatra.autonews.domain.Histry;
import com.cylatra.autonews.module.GlobalApplication;
import com.cylatra.autonews.ui.selectcar.brand.FragmentBrand;
import com.cylatra.autonews.utils.DateUtil;
import com.cylatra.autonews.utils.NetUtil;
import com.cylatra.autonews.utils.ShareUtil;
import com.cylatra.autonews.utils.StringUtil;
import com.sun.net.httpserver.HttpServer;

/** Issue 3's core: requests, stored settings, the database and the text and date rules the screens use. */
public class CoreTest extends AppTest {

	@Test
	public void postSendsTheFormAndGetsTheReplyAndNoNetworkGivesNull() throws Exception {
		final String[] info = new String[1];
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", ex -> {
			String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			info[0] = URLDecoder.decode(body.replaceFirst("^info=", ""), "UTF-8");
			byte[] reply = "{\"code\":200,\"data\":\"好\"}".getBytes(StandardCharsets.UTF_8);
			ex.sendResponseHeaders(ex.getRequestURI().getPath().equals("/fail") ? 500 : 200, reply.length);
			ex.getResponseBody().write(reply);
			ex.close();
		});
		server.start();
		try {
			String url = "http://127.0.0.1:" + server.getAddress().getPort();
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("info", "{\"code\":1700,\"key\":\"宝马 & x=1+2\"}");
			byte[] reply = NetUtil.post(url + "/v1.1/", params);
			assertEquals(params.get("info"), info[0]);
			assertArrayEquals("{\"code\":200,\"data\":\"好\"}".getBytes(StandardCharsets.UTF_8), reply);
			assertArrayEquals(reply, NetUtil.get(url + "/v1.1/?info=x"));
			assertNull(NetUtil.get(url + "/fail"));

			ConnectivityManager cm = (ConnectivityManager) GlobalApplication.mContext
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
					ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
			info[0] = null;
			assertFalse(NetUtil.netIsConnect());
			assertNull(NetUtil.post(url + "/v1.1/", params));
			assertNull(info[0]);
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void storedSettingsComeBackAndUnsetOnesGiveTheDefault() {
		ShareUtil.setBoolean("a1", false);
		ShareUtil.setLong(FragmentBrand.BRANDLOADBRAND, 1234567890123L);
		assertFalse(ShareUtil.getBoolean("a1", true));
		assertEquals(1234567890123L, ShareUtil.getLong(FragmentBrand.BRANDLOADBRAND, 0));
		assertTrue(ShareUtil.getBoolean("never-set", true));
		assertEquals(7L, ShareUtil.getLong("never-set", 7L));
	}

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

	@Test
	public void dateAndTextRulesOfTheScreens() {
		assertEquals("1990-05-12", DateUtil.format_ymd(DateUtil.parse_ymd("1990-05-12")));
		assertNull(DateUtil.parse_ymd("12/05/1990"));
		assertTrue(StringUtil.isBlank(" \t") && !StringUtil.isEmpty(" \t"));
		assertTrue(StringUtil.isBlank(null) && StringUtil.isEmpty(null) && StringUtil.isEmpty(""));
		assertFalse(StringUtil.isBlank(" x "));
		assertEquals("3/12", StringUtil.formatText(2 + 1, 12));

		String url = "http://img.carnews.example/pic/1.jpg";
		File path = new File(StringUtil.formatFilePath(url));
		assertEquals(new File(Environment.getExternalStorageDirectory(), "autonews/download"), path.getParentFile());
		assertTrue(path.getName().endsWith(".jpg"));
		assertEquals(path.getPath(), StringUtil.formatFilePath(url));
		assertNotEquals(path.getPath(), StringUtil.formatFilePath("http://img.carnews.example/pic/2.jpg"));
	}
}
