package com.cylatra.autonews.server;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The in-memory store behind {@link LocalServer}: it loads the seed data (stubs/server/data.json) and
 * answers each request code of the app's two JSON APIs from it, in the shapes the client reads.
 * Registrations, logins, profile edits, avatars, comments, likes, favourites, bookings and
 * suggestions change the store. Callers hold the store's lock around {@link #handle}.
 * <p>
 * Filter values (request 1501/1502): a series' {@code level} is a bit mask of the level codes
 * (2 两厢, 4 三厢, 8 SUV ... 2048 新能源), a brand's {@code source} one country code (1..10), a trim's
 * {@code gearType} one gearbox bit; the displacement bit comes from the litres (1: ≤1.0, 2: ≤1.6,
 * 4: ≤2.0, 8: ≤2.5, 16: ≤3.0, 32: ≤4.0, 64: more).
 */
final class Api {

	/** A refused request: the client shows the text (the reply's "data") as the error. */
	static final class Fail extends RuntimeException {
		private static final long serialVersionUID = 1L;
		final int code;

		Fail(int code, String text) {
			super(text);
			this.code = code;
		}
	}

	private final JSONObject seed;
	private final String img;
	private final Map<String, JSONObject> brands = new LinkedHashMap<>();
	private final Map<String, JSONObject> series = new LinkedHashMap<>();
	private final Map<String, JSONObject> cars = new LinkedHashMap<>();
	private final List<JSONObject> news = new ArrayList<>();
	private final Map<String, JSONObject> reviews = new LinkedHashMap<>();
	private final List<JSONObject> users = new ArrayList<>();
	private final List<JSONObject> comments = new ArrayList<>();
	private final Map<Integer, Map<Integer, Long>> favourites = new HashMap<>();
	private final Map<Integer, Set<String>> compared = new HashMap<>();
	/** mobile → {code, purpose} of the last code sent (1004). */
	private final Map<String, String[]> smsCodes = new HashMap<>();
	/** temporary token → {mobile, purpose}, issued by 1005 for one registration or reset. */
	private final Map<String, String[]> tempTokens = new HashMap<>();
	private final List<JSONObject> bookings = new ArrayList<>();
	private final List<JSONObject> suggestions = new ArrayList<>();
	/** Uploaded avatars by URL path. */
	private final Map<String, byte[]> uploads = new HashMap<>();
	private final Random random = new Random();
	private int nextUser;
	private int nextComment;

	Api(JSONObject seed) {
		this.seed = seed;
		img = seed.optString("imageBase");
		for (JSONObject b : objects(seed.optJSONArray("brands"))) {
			brands.put(b.optString("id"), b);
			for (JSONObject s : objects(b.optJSONArray("series"))) {
				set(s, "brandId", b.optString("id"));
				series.put(s.optString("id"), s);
				for (JSONObject c : objects(s.optJSONArray("cars"))) {
					set(c, "seriesId", s.optString("id"));
					cars.put(c.optString("id"), c);
				}
			}
		}
		news.addAll(objects(seed.optJSONArray("news")));
		generateNews(seed.optJSONObject("generatedNews"));
		news.sort(Comparator.comparingLong((JSONObject n) -> n.optLong("time")).reversed());
		for (JSONObject r : objects(seed.optJSONArray("reviews"))) {
			reviews.put(r.optString("id"), r);
		}
		users.addAll(objects(seed.optJSONArray("users")));
		comments.addAll(objects(seed.optJSONArray("comments")));
		for (JSONObject f : objects(seed.optJSONArray("favourites"))) {
			favourites(f.optInt("userId")).put(f.optInt("docId"), f.optLong("time"));
		}
		for (JSONObject c : objects(seed.optJSONArray("compared"))) {
			compared.computeIfAbsent(c.optInt("userId"), k -> new LinkedHashSet<>()).add(c.optString("carId"));
		}
		for (JSONObject u : users) {
			nextUser = Math.max(nextUser, u.optInt("id") + 1);
		}
		for (JSONObject c : comments) {
			nextComment = Math.max(nextComment, c.optInt("id") + 1);
		}
	}

	/** Answers one request; the result becomes the reply's "data". */
	Object handle(JSONObject info, String host, byte[] file) {
		switch (info.optInt("code")) {
		case 1004: return sendCode(info);
		case 1005: return checkCode(info);
		case 1006: return launchAd();
		case 1201: return channelNews(info);
		case 1202: return newsDetail(info);
		case 1211: return postComment(info);
		case 1212: return commentList(info);
		case 1213: return like(info);
		case 1214: return setFavourites(info);
		case 1302:
		case 1303:
		case 1304: return interest(info);
		case 1311: return allBrands();
		case 1312: return brandSeries(info, host);
		case 1313: return seriesDetail(info);
		case 1315: return picturePage(carsOf(series(info.optString("id"))), info);
		case 1316: return dealers(info);
		case 1317: return newsPage(newsOfSeries(series(info.optString("id")).optString("id")), info);
		case 1319: return evaluation(info);
		case 1320: return rating(info);
		case 1321: return ownerReviews(info);
		case 1322: return ownerReview(info);
		case 1330: return carDetail(info);
		case 1331: return obj("params", params(car(info.optString("id")), null, false));
		case 1333: return info.has("categoryId") ? picturePage(List.of(car(info.optString("id"))), info) : trims(info);
		case 1334: return book(info);
		case 1501: return countMatches(info);
		case 1502: return listMatches(info);
		case 1700: return search(info);
		case 2001: return login(info);
		case 2002: return suggest(info);
		case 2011: return avatar(info, file);
		case 2012: return updateProfile(info);
		case 2013: return register(info);
		case 2020: return compareList(info);
		case 2021:
		case 2022: return changeCompareList(info);
		case 2023: return compare(info);
		case 2024:
		case 2025: return myComments(info);
		case 2026: return deleteComment(info);
		case 2027: return favouriteList(info);
		case 2071: return resetPassword(info);
		case 2073: return obj("deviceId", info.optString("deviceId"));
		default: throw new Fail(400, "不支持的请求");
		}
	}

	/** The validation code last sent to this phone, or null. */
	String smsCode(String mobile) {
		String[] sent = smsCodes.get(mobile);
		return sent == null ? null : sent[0];
	}

	/** The stored avatar for this URL path, or null. */
	byte[] upload(String path) {
		return uploads.get(path);
	}

	/** The news template, style or script at this URL path, or null. */
	String staticText(String path) {
		JSONObject texts = seed.optJSONObject("static");
		return texts.has(path) ? texts.optString(path) : null;
	}

	// ---- account ----

	private Object sendCode(JSONObject info) {
		String mobile = info.optString("mobile");
		String tag = info.optString("tag");
		if (!mobile.matches("1\\d{10}")) {
			throw new Fail(400, "手机号格式不正确");
		}
		if ("register".equals(tag)) {
			if (userByMobile(mobile) != null) {
				throw new Fail(409, "该手机号已注册");
			}
		} else if ("reset".equals(tag)) {
			if (userByMobile(mobile) == null) {
				throw new Fail(404, "该手机号未注册");
			}
		} else {
			throw new Fail(400, "请求参数错误");
		}
		String code = String.format(Locale.ROOT, "%06d", random.nextInt(1000000));
		smsCodes.put(mobile, new String[] { code, tag });
		return obj("mobile", mobile, "tag", tag);
	}

	private Object checkCode(JSONObject info) {
		String mobile = info.optString("mobile");
		String[] sent = smsCodes.get(mobile);
		if (sent == null) {
			throw new Fail(400, "请先获取验证码");
		}
		if (!sent[0].equals(info.optString("valiCode").trim())) {
			throw new Fail(400, "验证码错误");
		}
		smsCodes.remove(mobile);
		String token = UUID.randomUUID().toString().replace("-", "");
		tempTokens.put(token, new String[] { mobile, sent[1] });
		return obj("tempToken", token);
	}

	/** Takes the temporary token of 1005 if it was issued for this phone and purpose. */
	private void useTempToken(JSONObject info, String purpose) {
		String[] owner = tempTokens.get(info.optString("tempToken"));
		if (owner == null || !owner[0].equals(info.optString("mobile")) || !owner[1].equals(purpose)) {
			throw new Fail(400, "验证已失效，请重新获取验证码");
		}
		tempTokens.remove(info.optString("tempToken"));
	}

	private Object register(JSONObject info) {
		String mobile = info.optString("mobile");
		if (userByMobile(mobile) != null) {
			throw new Fail(409, "该手机号已注册");
		}
		if (info.optString("nickname").trim().isEmpty() || info.optString("password").isEmpty()) {
			throw new Fail(400, "昵称和密码不能为空");
		}
		useTempToken(info, "register");
		JSONObject u = obj("id", nextUser++, "mobile", mobile, "password", info.optString("password"),
				"nickname", info.optString("nickname").trim(), "gender", -1, "birthday", "null", "provinceId", 0,
				"cityId", 0, "districtId", 0, "face", "", "token", newToken());
		users.add(u);
		return obj("id", u.optInt("id"), "token", u.optString("token"));
	}

	private Object resetPassword(JSONObject info) {
		JSONObject u = userByMobile(info.optString("mobile"));
		if (u == null) {
			throw new Fail(404, "该手机号未注册");
		}
		if (info.optString("newPwd").isEmpty()) {
			throw new Fail(400, "新密码不能为空");
		}
		useTempToken(info, "reset");
		set(u, "password", info.optString("newPwd"));
		return obj("mobile", u.optString("mobile"));
	}

	private Object login(JSONObject info) {
		JSONObject u = userByMobile(info.optString("mobile"));
		if (u == null) {
			throw new Fail(404, "该手机号未注册");
		}
		if (!u.optString("password").equalsIgnoreCase(info.optString("password"))) {
			throw new Fail(400, "密码错误");
		}
		if (u.optString("token").isEmpty()) {
			set(u, "token", newToken());
		}
		return profile(u);
	}

	private Object updateProfile(JSONObject info) {
		JSONObject u = user(info);
		if (info.has("nickname")) {
			if (info.optString("nickname").trim().isEmpty()) {
				throw new Fail(400, "昵称不能为空");
			}
			set(u, "nickname", info.optString("nickname").trim());
		}
		for (String key : new String[] { "gender", "provinceId", "cityId", "districtId" }) {
			if (info.has(key)) {
				set(u, key, info.optInt(key));
			}
		}
		if (info.has("birthday")) {
			set(u, "birthday", info.optString("birthday"));
		}
		return profile(u);
	}

	private Object avatar(JSONObject info, byte[] file) {
		JSONObject u = user(info);
		if (file == null || file.length == 0) {
			throw new Fail(400, "请选择头像图片");
		}
		String path = "/img/face/u" + u.optInt("id") + "-" + (uploads.size() + 1) + ".jpg";
		uploads.put(path, file);
		String url = seed.optString("staticBase") + path;
		set(u, "face", url);
		return url;
	}

	private Object suggest(JSONObject info) {
		String content = info.optString("content").trim();
		if (content.isEmpty()) {
			throw new Fail(400, "请填写反馈内容");
		}
		JSONObject u = byToken(info.optString("token"));
		JSONObject s = obj("id", suggestions.size() + 1, "userId", u == null ? 0 : u.optInt("id"), "content", content,
				"time", now());
		suggestions.add(s);
		return "感谢您的反馈";
	}

	private JSONObject profile(JSONObject u) {
		return obj("id", u.optInt("id"), "token", u.optString("token"), "nickname", u.optString("nickname"),
				"mobile", u.optString("mobile"), "gender", u.optInt("gender"), "birthday", u.optString("birthday"),
				"provinceId", u.optInt("provinceId"), "cityId", u.optInt("cityId"), "districtId", u.optInt("districtId"),
				"face", u.optString("face").isEmpty() ? "" : face(u));
	}

	private JSONObject user(JSONObject info) {
		JSONObject u = byToken(info.optString("token"));
		if (u == null) {
			throw new Fail(401, "登录已失效，请重新登录");
		}
		return u;
	}

	private JSONObject byToken(String token) {
		for (JSONObject u : users) {
			if (!token.isEmpty() && token.equals(u.optString("token"))) {
				return u;
			}
		}
		return null;
	}

	private JSONObject userByMobile(String mobile) {
		for (JSONObject u : users) {
			if (u.optString("mobile").equals(mobile)) {
				return u;
			}
		}
		return null;
	}

	private JSONObject userById(int id) {
		for (JSONObject u : users) {
			if (u.optInt("id") == id) {
				return u;
			}
		}
		return obj("id", id, "nickname", "车友", "face", "");
	}

	private String face(JSONObject u) {
		String face = u.optString("face");
		return face.isEmpty() ? img + "face/default.png" : face.startsWith("http") ? face : img + face;
	}

	private static String newToken() {
		return UUID.randomUUID().toString().replace("-", "");
	}

	// ---- news ----

	private void generateNews(JSONObject g) {
		List<JSONObject> all = new ArrayList<>(series.values());
		JSONArray titles = g.optJSONArray("titles");
		JSONArray text = g.optJSONArray("text");
		int[] layouts = { 1, 0, 3, 1 };
		for (int i = 0; i < g.optInt("count"); i++) {
			JSONObject s = all.get(i % all.size());
			JSONArray paragraphs = new JSONArray();
			for (int p = 0; p < text.length(); p++) {
				paragraphs.put(fill(text.optString(p), s));
			}
			news.add(obj("docId", g.optInt("firstId") + i, "channel", g.optString("channel"), "layout", layouts[i % 4],
					"time", g.optLong("time") - (long) i * g.optInt("step"), "source", g.optString("source"),
					"author", g.optString("author"), "series", new JSONArray().put(s.optString("id")),
					"title", fill(titles.optString(i % titles.length()), s), "text", paragraphs));
		}
	}

	private String fill(String template, JSONObject s) {
		JSONObject first = carsOf(s).get(0);
		return template.replace("{name}", fullName(s)).replace("{brand}", brand(s).optString("name"))
				.replace("{series}", s.optString("name")).replace("{level}", levelName(s))
				.replace("{min}", price(minPrice(s))).replace("{max}", price(maxPrice(s)))
				.replace("{count}", String.valueOf(carsOf(s).size())).replace("{engine}", first.optString("engine"))
				.replace("{gearBox}", first.optString("gearBox"));
	}

	private Object channelNews(JSONObject info) {
		String channel = info.optString("channel");
		List<JSONObject> list = new ArrayList<>();
		for (JSONObject n : news) {
			if (n.optString("channel").equals(channel)) {
				list.add(n);
			}
		}
		JSONObject data = newsPage(list, info);
		if (info.optInt("offset") == 0) {
			JSONArray ads = new JSONArray();
			for (JSONObject n : list) {
				if (n.optBoolean("headline")) {
					ads.put(obj("docId", n.optString("docId"), "imgsrc", newsImages(n).get(0), "template", "news",
							"url", "http://app.news.example/m/news/" + n.optInt("docId") + ".html", "title", n.optString("title")));
				}
			}
			set(data, "ad", ads);
		}
		return data;
	}

	private JSONObject newsPage(List<JSONObject> list, JSONObject info) {
		return page(list, info, this::newsItem);
	}

	private JSONObject newsItem(JSONObject n) {
		int id = n.optInt("docId");
		JSONArray imgs = new JSONArray();
		for (String url : newsImages(n)) {
			imgs.put(obj("imgsrc", url));
		}
		JSONObject item = obj("docId", id, "replyCount", commentsOf(String.valueOf(id)).size(), "layout", n.optInt("layout"),
				"time", n.optLong("time"), "title", n.optString("title"), "author", n.optString("author"),
				"source", n.optString("source"), "url_3w", "http://app.news.example/news/" + id + ".html",
				"url_3g", "http://app.news.example/m/news/" + id + ".html", "docType", "news", "icon", "", "img", imgs);
		if (n.has("tag")) {
			set(item, "tag", n.optString("tag"));
		}
		return item;
	}

	private List<String> newsImages(JSONObject n) {
		List<String> urls = new ArrayList<>();
		// every item carries at least its cover: the client reads the first image of each list row
		for (int i = 0; i < Math.max(1, n.optInt("layout")); i++) {
			urls.add(img + "news/" + n.optInt("docId") + "/" + (i + 1) + ".png");
		}
		return urls;
	}

	private Object newsDetail(JSONObject info) {
		JSONObject n = newsById(info.optString("docId"));
		if (n == null) {
			throw new Fail(404, "文章不存在");
		}
		List<String> urls = newsImages(n);
		JSONArray text = n.optJSONArray("text");
		StringBuilder body = new StringBuilder();
		JSONArray imgs = new JSONArray();
		for (int i = 0; i < Math.max(text.length(), urls.size()); i++) {
			if (i < text.length()) {
				body.append("<p>").append(text.optString(i)).append("</p>");
			}
			if (i < urls.size()) {
				String ref = "<!--IMG#" + i + "-->";
				body.append(ref);
				imgs.put(obj("ref", ref, "src", urls.get(i)));
			}
		}
		JSONArray relative = new JSONArray();
		for (JSONObject other : news) {
			if (other != n && relative.length() < 3 && shareSeries(n, other)) {
				relative.put(obj("title", other.optString("title"), "docId", other.optInt("docId")));
			}
		}
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT);
		format.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));
		String host = seed.optString("staticBase");
		return obj("docId", n.optInt("docId"), "title", n.optString("title"), "source", n.optString("source"),
				"ptime", format.format(new Date(n.optLong("time") * 1000L)), "body", body.toString(),
				"template", host + "/tpl/news.html",
				"head", obj("css", new JSONArray().put(host + "/tpl/news.css"), "js", new JSONArray().put(host + "/tpl/news.js")),
				"replyCount", commentsOf(n.optString("docId")).size(), "description", text.optString(0),
				"newsUrl", "http://app.news.example/m/news/" + n.optInt("docId") + ".html", "img", imgs, "relative", relative);
	}

	private static boolean shareSeries(JSONObject a, JSONObject b) {
		JSONArray x = a.optJSONArray("series");
		JSONArray y = b.optJSONArray("series");
		for (int i = 0; i < x.length(); i++) {
			for (int j = 0; j < y.length(); j++) {
				if (x.optString(i).equals(y.optString(j))) {
					return true;
				}
			}
		}
		return false;
	}

	private JSONObject newsById(String docId) {
		for (JSONObject n : news) {
			if (n.optString("docId").equals(docId)) {
				return n;
			}
		}
		return null;
	}

	private List<JSONObject> newsOfSeries(String seriesId) {
		List<JSONObject> list = new ArrayList<>();
		for (JSONObject n : news) {
			JSONArray ids = n.optJSONArray("series");
			for (int i = 0; i < ids.length(); i++) {
				if (ids.optString(i).equals(seriesId)) {
					list.add(n);
					break;
				}
			}
		}
		return list;
	}

	/** The title of a news item or owner review, by the id that comments use. */
	private String docTitle(String docId) {
		JSONObject n = newsById(docId);
		if (n != null) {
			return n.optString("title");
		}
		JSONObject r = reviews.get(docId);
		return r == null ? "" : r.optString("title");
	}

	// ---- comments and favourites ----

	private Object postComment(JSONObject info) {
		JSONObject u = user(info);
		String docId = info.optString("docId");
		if (newsById(docId) == null && !reviews.containsKey(docId)) {
			throw new Fail(404, "文章不存在");
		}
		String content = info.optString("content").trim();
		if (content.isEmpty()) {
			throw new Fail(400, "评论内容不能为空");
		}
		int parentId = info.optInt("parentId");
		if (parentId != 0 && comment(parentId) == null) {
			throw new Fail(404, "回复的评论不存在");
		}
		JSONObject c = obj("id", nextComment++, "docId", docId, "userId", u.optInt("id"), "parentId", parentId,
				"time", now(), "zan", 0, "content", content);
		comments.add(c);
		return obj("id", c.optInt("id"), "time", c.optLong("time"));
	}

	private Object commentList(JSONObject info) {
		return page(commentsOf(info.optString("docId")), info, c -> {
			JSONObject u = userById(c.optInt("userId"));
			JSONObject item = obj("id", c.optInt("id"), "time", c.optLong("time"), "content", c.optString("content"),
					"headImgUrl", face(u), "nickname", u.optString("nickname"), "zan", c.optInt("zan"));
			JSONObject parent = comment(c.optInt("parentId"));
			if (parent != null) {
				set(item, "reply", new JSONArray().put(obj("nickname", userById(parent.optInt("userId")).optString("nickname"))));
			}
			return item;
		});
	}

	private Object like(JSONObject info) {
		JSONObject c = comment(info.optInt("id"));
		if (c == null) {
			throw new Fail(404, "评论不存在");
		}
		set(c, "zan", c.optInt("zan") + 1);
		return obj("id", c.optInt("id"), "zan", c.optInt("zan"));
	}

	private Object myComments(JSONObject info) {
		JSONObject u = user(info);
		int me = u.optInt("id");
		boolean replies = info.optInt("code") == 2025;
		List<JSONObject> list = new ArrayList<>();
		for (JSONObject c : newestFirst(comments)) {
			JSONObject parent = comment(c.optInt("parentId"));
			boolean mine = c.optInt("userId") == me;
			if (replies ? !mine && parent != null && parent.optInt("userId") == me : mine) {
				list.add(c);
			}
		}
		return page(list, info, c -> {
			JSONObject author = userById(c.optInt("userId"));
			return obj("id", c.optInt("id"), "time", c.optLong("time"), "content", c.optString("content"),
					"docId", c.optInt("docId"), "headImgUrl", face(author), "nickname", author.optString("nickname"),
					"original", docTitle(c.optString("docId")));
		});
	}

	private Object deleteComment(JSONObject info) {
		JSONObject u = user(info);
		JSONObject c = comment(info.optInt("id"));
		if (c == null) {
			throw new Fail(404, "评论不存在");
		}
		if (c.optInt("userId") != u.optInt("id")) {
			throw new Fail(403, "只能删除自己的评论");
		}
		comments.remove(c);
		return obj("id", c.optInt("id"));
	}

	private JSONObject comment(int id) {
		for (JSONObject c : comments) {
			if (id != 0 && c.optInt("id") == id) {
				return c;
			}
		}
		return null;
	}

	private List<JSONObject> commentsOf(String docId) {
		List<JSONObject> list = new ArrayList<>();
		for (JSONObject c : newestFirst(comments)) {
			if (c.optString("docId").equals(docId)) {
				list.add(c);
			}
		}
		return list;
	}

	private static List<JSONObject> newestFirst(List<JSONObject> list) {
		List<JSONObject> sorted = new ArrayList<>(list);
		sorted.sort(Comparator.comparingLong((JSONObject c) -> c.optLong("time")).thenComparingInt(c -> c.optInt("id")).reversed());
		return sorted;
	}

	/** The phone's list ("docId") becomes the user's favourites; without it they stay. */
	private Object setFavourites(JSONObject info) {
		Map<Integer, Long> mine = favourites(user(info).optInt("id"));
		if (info.has("docId")) {
			Map<Integer, Long> kept = new LinkedHashMap<>();
			for (String id : info.optString("docId").split(",")) {
				if (newsById(id.trim()) != null) {
					int docId = Integer.parseInt(id.trim());
					kept.put(docId, mine.getOrDefault(docId, now()));
				}
			}
			mine.clear();
			mine.putAll(kept);
		}
		return obj("count", mine.size());
	}

	private Object favouriteList(JSONObject info) {
		List<JSONObject> list = new ArrayList<>();
		for (Map.Entry<Integer, Long> f : favourites(user(info).optInt("id")).entrySet()) {
			list.add(obj("docId", f.getKey(), "time", f.getValue(), "title", docTitle(String.valueOf(f.getKey()))));
		}
		list.sort(Comparator.comparingLong((JSONObject f) -> f.optLong("time")).reversed());
		return page(list, info, f -> f);
	}

	private Map<Integer, Long> favourites(int userId) {
		return favourites.computeIfAbsent(userId, k -> new LinkedHashMap<>());
	}

	// ---- brands, series and trims ----

	private Object allBrands() {
		JSONArray hot = new JSONArray();
		JSONObject list = new JSONObject();
		for (JSONObject b : brands.values()) {
			JSONObject item = obj("id", b.optString("id"), "logo", img + "brand/" + b.optString("id") + ".png", "name", b.optString("name"));
			if (b.optBoolean("hot")) {
				hot.put(item);
			}
			String letter = b.optString("initial");
			if (!list.has(letter)) {
				set(list, letter, new JSONArray());
			}
			list.optJSONArray(letter).put(item);
		}
		return obj("hot", hot, "list", list);
	}

	/** The api. host asks for a flat list, the others for lists grouped by sub-brand. */
	private Object brandSeries(JSONObject info, String host) {
		JSONObject b = brands.get(info.optString("id"));
		if (b == null) {
			throw new Fail(404, "品牌不存在");
		}
		JSONArray out = new JSONArray();
		Map<String, JSONArray> groups = new LinkedHashMap<>();
		for (JSONObject s : objects(b.optJSONArray("series"))) {
			if (host != null && host.startsWith("api.")) {
				out.put(model(s));
			} else {
				groups.computeIfAbsent(s.optString("subBrand"), k -> new JSONArray()).put(model(s));
			}
		}
		for (Map.Entry<String, JSONArray> g : groups.entrySet()) {
			out.put(obj("subBrand", g.getKey(), "list", g.getValue()));
		}
		return out;
	}

	private JSONObject model(JSONObject s) {
		return obj("id", s.optString("id"), "name", s.optString("name"), "cover", img + "series/" + s.optString("id") + ".png",
				"minPrice", price(minPrice(s)), "maxPrice", price(maxPrice(s)), "count", carsOf(s).size(),
				"score", score(totalScore(s)), "cdate", s.optString("cdate"));
	}

	private Object seriesDetail(JSONObject info) {
		JSONObject s = series(info.optString("id"));
		JSONObject b = brand(s);
		JSONArray carList = new JSONArray();
		Set<String> engines = new LinkedHashSet<>();
		int picCount = 0;
		for (JSONObject c : carsOf(s)) {
			carList.put(carItem(c));
			engines.add(c.optString("engine").split(" ")[0]);
			picCount += pictures(c, null).size();
		}
		double nf = average(nfScores(s));
		return obj("id", s.optString("id"), "name", s.optString("name"), "brand", b.optString("name"),
				"logo", img + "brand/" + b.optString("id") + ".png", "cover", img + "series/" + s.optString("id") + ".png",
				"fctPrice", price(minPrice(s)) + "-" + price(maxPrice(s)) + "万", "picCount", String.valueOf(picCount),
				"displacement", String.join("/", engines), "model", levelName(s),
				"totalScore", (int) Math.round(totalScore(s) * 10), "nfScore", score(nf),
				"expertScore", score(average(expertScores(s))), "carList", carList, "categoryList", categoryList(carsOf(s)));
	}

	private JSONObject carItem(JSONObject c) {
		JSONObject item = obj("id", c.optString("id"), "name", c.optString("name"), "price", c.optString("price"),
				"cover", img + "car/" + c.optString("id") + ".png", "engine", c.optString("engine"));
		List<JSONObject> sellers = dealersOf(c, 0, 0);
		if (!sellers.isEmpty()) {
			set(item, "phone", sellers.get(0).optString("phone"));
		}
		return item;
	}

	private Object carDetail(JSONObject info) {
		JSONObject c = car(info.optString("id"));
		JSONObject s = series.get(c.optString("seriesId"));
		JSONObject b = brand(s);
		JSONObject d = obj("id", c.optString("id"), "name", fullName(s) + " " + c.optString("name"), "brand", b.optString("name"),
				"logo", img + "brand/" + b.optString("id") + ".png", "cover", img + "car/" + c.optString("id") + ".png",
				"fctPrice", c.optString("price") + "万", "picCount", String.valueOf(pictures(c, null).size()),
				"oilWear", c.optString("oilWear"), "rotateSpeed", c.optString("rotateSpeed"), "gearBox", c.optString("gearBox"),
				"params", params(c, null, false), "categoryList", categoryList(List.of(c)));
		double lowest = Double.MAX_VALUE;
		for (JSONObject dealer : dealersOf(c, 0, 0)) {
			lowest = Math.min(lowest, c.optDouble("price") - dealer.optDouble("discount"));
		}
		if (lowest != Double.MAX_VALUE) {
			set(d, "minPrice", price(lowest) + "万");
		}
		return d;
	}

	private Object trims(JSONObject info) {
		JSONArray out = new JSONArray();
		for (JSONObject c : carsOf(series(info.optString("id")))) {
			out.put(obj("id", c.optString("id"), "name", c.optString("name")));
		}
		return out;
	}

	/** The parameter groups of one trim, or of two side by side (value and value2). */
	private JSONArray params(JSONObject first, JSONObject second, boolean two) {
		JSONArray groups = new JSONArray();
		for (JSONObject g : objects(seed.optJSONArray("paramGroups"))) {
			JSONArray list = new JSONArray();
			JSONArray rows = g.optJSONArray("list");
			for (int i = 0; i < rows.length(); i++) {
				String key = rows.optJSONArray(i).optString(1);
				JSONObject row = obj("name", rows.optJSONArray(i).optString(0), "value", paramValue(first, key));
				if (two) {
					set(row, "value2", paramValue(second, key));
				}
				list.put(row);
			}
			groups.put(obj("name", g.optString("name"), "list", list));
		}
		return groups;
	}

	private String paramValue(JSONObject car, String key) {
		if (car == null) {
			return "-";
		}
		JSONObject s = series.get(car.optString("seriesId"));
		if ("level".equals(key)) {
			return levelName(s);
		}
		String value = car.has(key) ? car.optString(key) : s.optString(key);
		return value.isEmpty() ? "-" : value;
	}

	private Object compare(JSONObject info) {
		String[] ids = info.optString("id").split(",", -1);
		JSONObject first = cars.get(ids[0].trim());
		JSONObject second = ids.length > 1 ? cars.get(ids[1].trim()) : null;
		if (first == null && second == null) {
			throw new Fail(400, "请选择要对比的车型");
		}
		return obj("params", params(first, second, true));
	}

	private Object compareList(JSONObject info) {
		JSONArray out = new JSONArray();
		for (String id : compared(user(info))) {
			JSONObject c = cars.get(id);
			JSONObject item = carItem(c);
			set(item, "name", fullName(series.get(c.optString("seriesId"))) + " " + c.optString("name"));
			set(item, "fctPrice", c.optString("price"));
			out.put(item);
		}
		return out;
	}

	private Object changeCompareList(JSONObject info) {
		Set<String> list = compared(user(info));
		String id = car(info.optString("id")).optString("id");
		if (info.optInt("code") == 2021) {
			list.add(id);
		} else {
			list.remove(id);
		}
		return obj("count", list.size());
	}

	private Set<String> compared(JSONObject u) {
		return compared.computeIfAbsent(u.optInt("id"), k -> new LinkedHashSet<>());
	}

	// ---- pictures, dealers, bookings ----

	/** A trim's pictures of one category (all categories for null); counts come from the series or the default. */
	private List<JSONObject> pictures(JSONObject car, String categoryId) {
		JSONObject s = series.get(car.optString("seriesId"));
		JSONArray counts = s.has("pics") ? s.optJSONArray("pics") : seed.optJSONArray("pics");
		List<JSONObject> list = new ArrayList<>();
		List<JSONObject> categories = objects(seed.optJSONArray("categories"));
		for (int i = 0; i < categories.size(); i++) {
			String cid = categories.get(i).optString("id");
			if (categoryId != null && !categoryId.equals(cid)) {
				continue;
			}
			for (int n = 1; n <= counts.optInt(i); n++) {
				list.add(obj("id", car.optString("id") + "-" + cid + "-" + n,
						"picUrl", img + "pic/" + car.optString("id") + "/" + cid + "/" + n + ".png"));
			}
		}
		return list;
	}

	private JSONArray categoryList(List<JSONObject> carList) {
		JSONArray out = new JSONArray();
		for (JSONObject category : objects(seed.optJSONArray("categories"))) {
			List<JSONObject> pics = new ArrayList<>();
			for (JSONObject c : carList) {
				pics.addAll(pictures(c, category.optString("id")));
			}
			if (!pics.isEmpty()) {
				out.put(obj("id", category.optString("id"), "name", category.optString("name"), "cover", pics.get(0).optString("picUrl")));
			}
		}
		return out;
	}

	private Object picturePage(List<JSONObject> carList, JSONObject info) {
		String categoryId = info.optString("categoryId");
		List<JSONObject> pics = new ArrayList<>();
		for (JSONObject c : carList) {
			pics.addAll(pictures(c, categoryId));
		}
		if (pics.isEmpty()) {
			throw new Fail(404, "get data failed");
		}
		JSONObject data = info.has("len") ? page(pics, info, p -> p) : obj("list", new JSONArray(pics), "numFound", pics.size());
		return set(data, "categoryId", categoryId);
	}

	private Object dealers(JSONObject info) {
		String id = info.optString("id");
		JSONObject c = cars.get(id);
		double price;
		if (c != null) {
			price = c.optDouble("price");
		} else {
			JSONObject s = series(id);
			c = carsOf(s).get(0);
			price = minPrice(s);
		}
		JSONArray list = new JSONArray();
		for (JSONObject d : dealersOf(c, info.optInt("province"), info.optInt("city"))) {
			list.put(obj("id", d.optString("id"), "name", d.optString("name"), "type", d.optString("type"),
					"address", d.optString("address"), "latitude", d.optDouble("latitude"), "longitude", d.optDouble("longitude"),
					"phone", d.optString("phone"), "fctPrice", price(price - d.optDouble("discount")) + "万",
					"promotion", d.optJSONArray("promotion")));
		}
		return obj("list", list);
	}

	/** The dealers of the trim's brand in the city, else in the province, else everywhere (0 = not given). */
	private List<JSONObject> dealersOf(JSONObject car, int province, int city) {
		String brandId = series.get(car.optString("seriesId")).optString("brandId");
		List<JSONObject> list = new ArrayList<>();
		for (JSONObject d : objects(seed.optJSONArray("dealers"))) {
			if (d.optString("brandId").equals(brandId)
					&& (city > 0 ? d.optInt("cityId") == city : province <= 0 || d.optInt("provinceId") == province)) {
				list.add(d);
			}
		}
		return list;
	}

	private Object book(JSONObject info) {
		JSONObject c = car(info.optString("id"));
		if (info.optString("name").trim().isEmpty()) {
			throw new Fail(400, "请填写姓名");
		}
		if (!info.optString("mobile").matches("1[3578]\\d{9}")) {
			throw new Fail(400, "手机号格式不正确");
		}
		if (!info.optString("date").matches("\\d{4}-\\d{2}-\\d{2}")) {
			throw new Fail(400, "请选择日期");
		}
		JSONObject b = obj("id", bookings.size() + 1, "carId", c.optString("id"), "name", info.optString("name").trim(),
				"gender", info.optInt("gender"), "mobile", info.optString("mobile"), "date", info.optString("date"),
				"provinceId", info.optString("provinceId"), "cityId", info.optString("cityId"), "time", now());
		bookings.add(b);
		return obj("id", b.optInt("id"));
	}

	// ---- reviews and scores ----

	private Object evaluation(JSONObject info) {
		JSONObject s = series(info.optString("id"));
		JSONObject e = seed.optJSONObject("evaluations").optJSONObject(s.optString("id"));
		JSONArray list = new JSONArray();
		JSONArray slides = e == null ? new JSONArray() : e.optJSONArray("slides");
		for (int i = 0; i < slides.length(); i++) {
			list.put(obj("content", slides.optString(i), "imgsrc", img + "eval/" + s.optString("id") + "/" + (i + 1) + ".png"));
		}
		return obj("title", e == null ? fullName(s) + "深度评测" : e.optString("title"), "list", list);
	}

	private Object rating(JSONObject info) {
		JSONObject s = series(info.optString("id"));
		double[] nf = nfScores(s);
		double[] expert = expertScores(s);
		JSONArray items = seed.optJSONArray("scoreItems");
		int best = 0;
		for (int i = 1; i < expert.length; i++) {
			if (nf[i] + expert[i] > nf[best] + expert[best]) {
				best = i;
			}
		}
		int count = reviewsOf(s).size();
		String comment = String.format(Locale.ROOT, "%s综合评分%s分，%s，%s方面最受好评。", fullName(s),
				score(totalScore(s)), count > 0 ? "共有" + count + "位车主发表了点评" : "暂无车主点评", items.optString(best));
		return obj("comment", comment, "replaycount", count, "nfScore", obj("detailScore", scoreList(nf)),
				"expertScore", obj("detailScore", scoreList(expert)));
	}

	/** Item 0 holds the average, items 1.. the named scores. */
	private JSONArray scoreList(double[] values) {
		JSONArray items = seed.optJSONArray("scoreItems");
		JSONArray list = new JSONArray().put(obj("value", score(average(values))));
		for (int i = 0; i < values.length; i++) {
			list.put(obj("name", items.optString(i), "value", score(values[i])));
		}
		return list;
	}

	private Object ownerReviews(JSONObject info) {
		return page(reviewsOf(series(info.optString("id"))), info, r -> obj("commentId", r.optString("id"),
				"cover", img + "car/" + r.optString("carId") + ".png", "score", score(average(scores(r))),
				"title", r.optString("title"), "date", r.optLong("publicDate")));
	}

	private Object ownerReview(JSONObject info) {
		JSONObject r = reviews.get(info.optString("id"));
		if (r == null) {
			throw new Fail(404, "点评不存在");
		}
		JSONObject c = cars.get(r.optString("carId"));
		JSONObject u = userById(r.optInt("userId"));
		StringBuilder body = new StringBuilder();
		JSONArray text = r.optJSONArray("text");
		for (int i = 0; i < text.length(); i++) {
			body.append("<p>").append(text.optString(i)).append("</p>");
		}
		JSONArray detail = new JSONArray();
		double[] values = scores(r);
		for (int i = 0; i < values.length; i++) {
			detail.put(obj("comment", seed.optJSONArray("scoreItems").optString(i), "value", score(values[i])));
		}
		return obj("title", r.optString("title"), "buyDate", r.optLong("buyDate"), "publicDate", r.optLong("publicDate"),
				"currentMileage", r.optString("currentMileage"), "maintenanceCost", r.optString("maintenanceCost"),
				"oilWear", r.optString("oilWear"), "transactionPrice", r.optString("transactionPrice"),
				"modelName", fullName(series.get(c.optString("seriesId"))) + " " + c.optString("name"),
				"userId", String.valueOf(u.optInt("id")), "userName", u.optString("nickname"), "userPhoto", face(u),
				"comment", body.toString(), "detailScore", detail);
	}

	private List<JSONObject> reviewsOf(JSONObject s) {
		List<JSONObject> list = new ArrayList<>();
		for (JSONObject r : reviews.values()) {
			if (cars.get(r.optString("carId")).optString("seriesId").equals(s.optString("id"))) {
				list.add(r);
			}
		}
		list.sort(Comparator.comparingLong((JSONObject r) -> r.optLong("publicDate")).reversed());
		return list;
	}

	private double[] scores(JSONObject r) {
		JSONArray raw = r.optJSONArray("scores");
		double[] values = new double[raw.length()];
		for (int i = 0; i < values.length; i++) {
			values[i] = raw.optInt(i) / 10.0;
		}
		return values;
	}

	/** Owner scores per item averaged over the series' reviews (zeros without reviews). */
	private double[] nfScores(JSONObject s) {
		double[] sum = new double[seed.optJSONArray("scoreItems").length()];
		List<JSONObject> list = reviewsOf(s);
		for (JSONObject r : list) {
			double[] values = scores(r);
			for (int i = 0; i < sum.length; i++) {
				sum[i] += values[i] / list.size();
			}
		}
		return sum;
	}

	private double[] expertScores(JSONObject s) {
		return scores(obj("scores", s.optJSONArray("expert")));
	}

	private double totalScore(JSONObject s) {
		double nf = average(nfScores(s));
		double expert = average(expertScores(s));
		return nf > 0 ? (nf + expert) / 2 : expert;
	}

	// ---- choosing a car: interest, filters, search ----

	private Object interest(JSONObject info) {
		JSONObject interest = seed.optJSONObject("interest");
		String element;
		String tag;
		int code = info.optInt("code");
		if (code == 1302) {
			Matcher year = Pattern.compile("\\d{4}").matcher(info.optString("birthday"));
			if (!year.find()) {
				throw new Fail(400, "请选择出生日期");
			}
			int y = Integer.parseInt(year.group());
			int stem = Math.floorMod(y - 4, 10);
			element = String.valueOf("木火土金水".charAt(stem / 2));
			tag = "甲乙丙丁戊己庚辛壬癸".charAt(stem) + "" + "子丑寅卯辰巳午未申酉戌亥".charAt(Math.floorMod(y - 4, 12)) + "年生人";
		} else {
			String key = code == 1303 ? "sx" : "constellation";
			tag = info.optString(key);
			element = interest.optJSONObject(key).optString(tag);
			if (element.isEmpty()) {
				throw new Fail(400, code == 1303 ? "请选择生肖" : "请选择星座");
			}
			if (code == 1303) {
				tag = "属" + tag;
			}
		}
		JSONObject trait = interest.optJSONObject("traits").optJSONObject(element);
		List<JSONObject> rows = new ArrayList<>();
		JSONArray picks = trait.optJSONArray("series");
		for (int i = 0; i < picks.length(); i++) {
			JSONObject s = series.get(picks.optJSONArray(i).optString(0));
			JSONObject first = carsOf(s).get(0);
			rows.add(obj("id", s.optString("id"), "name", fullName(s), "reason", picks.optJSONArray(i).optString(1),
					"score", score(totalScore(s)), "zan", String.valueOf(reviewsOf(s).size()),
					"tag", levelName(s) + "," + seed.optJSONObject("sources").optString(brand(s).optString("source"))
							+ "," + first.optString("engine").split(" ")[0]));
		}
		JSONObject data = page(rows, info, r -> r);
		set(data, "tag", tag + "，五行属" + element);
		set(data, "feature", trait.optString("feature"));
		return set(data, "description", trait.optString("description"));
	}

	private Object countMatches(JSONObject info) {
		int carCount = 0;
		List<JSONObject> found = matching(info);
		for (JSONObject s : found) {
			for (JSONObject c : carsOf(s)) {
				if (carMatches(c, info)) {
					carCount++;
				}
			}
		}
		return obj("No", info.optString("No"), "sourceCount", found.size(), "carCount", carCount);
	}

	private Object listMatches(JSONObject info) {
		List<JSONObject> found = matching(info);
		int sort = info.optInt("sort");
		Comparator<JSONObject> order = sort == 4 || sort == 8 ? Comparator.comparingDouble(this::minPrice)
				: Comparator.comparing((JSONObject s) -> s.optString("cdate"));
		found.sort(sort == 1 || sort == 8 ? order.reversed() : order);
		return page(found, info, this::model);
	}

	/** The series passing the level and source filters with at least one trim passing the others. */
	private List<JSONObject> matching(JSONObject info) {
		String level = info.optString("level");
		String source = info.optString("source");
		List<JSONObject> found = new ArrayList<>();
		for (JSONObject s : series.values()) {
			if (!level.isEmpty() && (s.optInt("level") & Integer.parseInt(level)) == 0
					|| !source.isEmpty() && !source.equals(brand(s).optString("source"))) {
				continue;
			}
			for (JSONObject c : carsOf(s)) {
				if (carMatches(c, info)) {
					found.add(s);
					break;
				}
			}
		}
		return found;
	}

	private static boolean carMatches(JSONObject c, JSONObject info) {
		String[] range = info.optString("price").split("-");
		double price = c.optDouble("price");
		if (range.length == 2 && (price < Double.parseDouble(range[0]) || price > Double.parseDouble(range[1]))) {
			return false;
		}
		String displacement = info.optString("displacement");
		if (!displacement.isEmpty() && (displacementBit(c.optDouble("displacement")) & Integer.parseInt(displacement)) == 0) {
			return false;
		}
		String gearbox = info.optString("gearbox");
		return gearbox.isEmpty() || (c.optInt("gearType") & Integer.parseInt(gearbox)) != 0;
	}

	private static int displacementBit(double litres) {
		double[] limits = { 1.0, 1.6, 2.0, 2.5, 3.0, 4.0 };
		for (int i = 0; i < limits.length; i++) {
			if (litres <= limits[i] + 1e-9) {
				return 1 << i;
			}
		}
		return 64;
	}

	private Object search(JSONObject info) {
		String keyword = info.optString("keyword").trim().toLowerCase(Locale.ROOT);
		if (keyword.isEmpty()) {
			throw new Fail(400, "请输入搜索关键词");
		}
		int tag = info.optInt("tag");
		JSONObject data = new JSONObject();
		List<JSONObject> found = new ArrayList<>();
		if (tag != 1) {
			for (JSONObject n : news) {
				if (n.optString("title").toLowerCase(Locale.ROOT).contains(keyword)) {
					found.add(n);
				}
			}
		}
		// A car search gets an empty news page, so the client drops the news of an earlier search.
		JSONObject article = newsPage(found, info);
		set(data, "article", article);
		set(data, "list", article);
		if (tag != 2) {
			JSONArray car = new JSONArray();
			for (JSONObject s : series.values()) {
				if (fullName(s).toLowerCase(Locale.ROOT).contains(keyword) || brand(s).optString("name").contains(keyword)) {
					car.put(model(s));
				}
			}
			set(data, "car", car);
		}
		return data;
	}

	private Object launchAd() {
		JSONObject ad = seed.optJSONObject("launchAd");
		return obj("pic", img + ad.optString("pic"), "time", ad.optLong("time"));
	}

	// ---- lookups and helpers ----

	private JSONObject series(String id) {
		JSONObject s = series.get(id);
		if (s == null) {
			throw new Fail(404, "车系不存在");
		}
		return s;
	}

	private JSONObject car(String id) {
		JSONObject c = cars.get(id);
		if (c == null) {
			throw new Fail(404, "车型不存在");
		}
		return c;
	}

	private JSONObject brand(JSONObject s) {
		return brands.get(s.optString("brandId"));
	}

	private static List<JSONObject> carsOf(JSONObject s) {
		return objects(s.optJSONArray("cars"));
	}

	/** The series name with the brand in front unless it already starts with it (大众速腾, 奥迪A4L). */
	private String fullName(JSONObject s) {
		String brand = brand(s).optString("name");
		return s.optString("name").startsWith(brand) ? s.optString("name") : brand + s.optString("name");
	}

	/** The name of the lowest level bit set in the series' level mask. */
	private String levelName(JSONObject s) {
		JSONObject levels = seed.optJSONObject("levels");
		int mask = s.optInt("level");
		for (int bit = 1; bit <= mask; bit <<= 1) {
			if ((mask & bit) != 0 && levels.has(String.valueOf(bit))) {
				return levels.optString(String.valueOf(bit));
			}
		}
		return "";
	}

	private double minPrice(JSONObject s) {
		double min = Double.MAX_VALUE;
		for (JSONObject c : carsOf(s)) {
			min = Math.min(min, c.optDouble("price"));
		}
		return min;
	}

	private double maxPrice(JSONObject s) {
		double max = 0;
		for (JSONObject c : carsOf(s)) {
			max = Math.max(max, c.optDouble("price"));
		}
		return max;
	}

	private static double average(double[] values) {
		double sum = 0;
		for (double v : values) {
			sum += v;
		}
		return values.length == 0 ? 0 : sum / values.length;
	}

	private static String price(double value) {
		return String.format(Locale.ROOT, "%.2f", value);
	}

	private static String score(double value) {
		return String.format(Locale.ROOT, "%.1f", value);
	}

	private static long now() {
		return System.currentTimeMillis() / 1000;
	}

	/** One page of a list as the client's list replies carry it: offset, len, ltime, numFound (the total) and list. */
	private static JSONObject page(List<JSONObject> all, JSONObject info, Function<JSONObject, JSONObject> item) {
		int offset = Math.max(0, info.optInt("offset"));
		int len = info.optInt("len", 20);
		JSONArray list = new JSONArray();
		for (int i = offset; i < Math.min(all.size(), offset + len); i++) {
			list.put(item.apply(all.get(i)));
		}
		return obj("offset", offset, "len", len, "ltime", info.optInt("ltime"), "numFound", all.size(), "list", list);
	}

	private static List<JSONObject> objects(JSONArray array) {
		List<JSONObject> list = new ArrayList<>();
		for (int i = 0; array != null && i < array.length(); i++) {
			list.add(array.optJSONObject(i));
		}
		return list;
	}

	static JSONObject obj(Object... keysAndValues) {
		JSONObject o = new JSONObject();
		for (int i = 0; i < keysAndValues.length; i += 2) {
			set(o, (String) keysAndValues[i], keysAndValues[i + 1]);
		}
		return o;
	}

	static JSONObject set(JSONObject o, String key, Object value) {
		try {
			return o.put(key, value);
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
	}
}
