/*
 * Stand-in server: the app's backend (api.app.example, api.service.example, api.shop.example and
 * api.demo-service.example, one service), WeChat's web API (api.weixin.qq.com) and the avatar
 * upload store of the Qiniu stand-in (upload.qiniu.example, which also serves each upload's bytes
 * at /<key>, as a storage service's download domain does), none of which can be had here. One
 * HTTPS server on 127.0.0.1:443 with the JDK's com.sun.net.httpserver, state in memory, topics
 * and categories from stubs/server/topics.txt. Passwords are read from a form body only. Started
 * once per JVM by ensureStarted(), or alone with main().
 */
package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StubServer {
	private static final String DATA_FILE = "stubs/server/topics.txt";
	private static final String UPLOAD_STORE = "https://upload.qiniu.example/";
	/** The one WeChat user signed in on the device, as WeChat's server knows them. */
	static final String WX_OPENID = "WX0000000000000000000000000001";
	static final String WX_UNIONID = "WXU000000000000000000000000001";

	private static StubServer instance;

	public static class UserRecord {
		public int userId;
		public String userName = "";
		public int userSex;
		public String userBirthday = "";
		public String userAvatar = "";
		public int userScore;
		public String userPhone = "";
		public boolean newPeople = true;
		public String password = "";
		public String token;
		public String qqOpenId;
		public String wxOpenId;
	}

	public static class Topic {
		public int id, categoryId, viewNum, status, commentNum, favoriteNum, shareNum;
		public String title, subTitle, image;
		public boolean featured, recommend;
	}

	public static class Comment {
		public int type, dataId, userId;
		public String userName, userAvatar, content, timestamp, replyUsername;
	}

	static class Favorite {
		int userId, type, dataId;
		String timestamp;
	}

	private final Map<Integer, String[]> categories = new LinkedHashMap<Integer, String[]>();
	private final Map<Integer, Topic> topics = new LinkedHashMap<Integer, Topic>();
	private final List<UserRecord> users = new ArrayList<UserRecord>();
	private final Map<String, String> lastCodes = new HashMap<String, String>();
	private final Set<String> verifiedPhones = new HashSet<String>();
	private final List<String[]> feedbacks = new ArrayList<String[]>();
	/** Newest last; lists are answered newest first. */
	private final List<Favorite> favorites = new ArrayList<Favorite>();
	private final List<Comment> comments = new ArrayList<Comment>();
	private final Map<String, Integer> uploadTokens = new HashMap<String, Integer>();
	private final Map<String, byte[]> uploads = new HashMap<String, byte[]>();
	private final Set<String> wxAccessTokens = new HashSet<String>();
	private final Random random = new Random();

	public static synchronized StubServer ensureStarted() throws Exception {
		if (instance == null) {
			StubServer server = new StubServer();
			server.load(DATA_FILE);
			server.listen();
			instance = server;
		}
		return instance;
	}

	public static void main(String[] args) throws Exception {
		ensureStarted();
		System.out.println("stand-in server on https://127.0.0.1:443");
	}

	private void load(String file) throws IOException {
		for (String line : Files.readAllLines(Paths.get(file), StandardCharsets.UTF_8)) {
			String[] f = line.split("\\|", -1);
			if (line.startsWith("category|")) {
				categories.put(Integer.parseInt(f[1]), new String[] { f[2], f[3] });
			} else if (line.startsWith("topic|")) {
				Topic t = new Topic();
				t.id = Integer.parseInt(f[1]);
				t.categoryId = Integer.parseInt(f[2]);
				t.title = f[3];
				t.subTitle = f[4];
				t.image = f[5];
				t.viewNum = Integer.parseInt(f[6]);
				t.featured = Boolean.parseBoolean(f[7]);
				t.recommend = Boolean.parseBoolean(f[8]);
				t.status = Integer.parseInt(f[9]);
				t.commentNum = Integer.parseInt(f[10]);
				t.favoriteNum = Integer.parseInt(f[11]);
				t.shareNum = Integer.parseInt(f[12]);
				topics.put(t.id, t);
			}
		}
	}

	private void listen() throws Exception {
		String store = System.getProperty("stub.keystore", "target/stub.p12");
		char[] password = "stubpass".toCharArray();
		KeyStore keys = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(store)) {
			keys.load(in, password);
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(keys, password);
		SSLContext tls = SSLContext.getInstance("TLS");
		tls.init(kmf.getKeyManagers(), null, null);
		HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(tls));
		server.createContext("/", this::handle);
		server.start();
	}

	// ---- what tests and the start run read ----

	/** The last text "sent" to that phone. */
	public synchronized String lastCode(String phone) {
		return lastCodes.get(phone);
	}

	public synchronized UserRecord userByPhone(String phone) {
		for (UserRecord u : users) {
			if (phone.equals(u.userPhone)) {
				return u;
			}
		}
		return null;
	}

	public synchronized UserRecord userById(int userId) {
		for (UserRecord u : users) {
			if (u.userId == userId) {
				return u;
			}
		}
		return null;
	}

	/** Each feedback as {userId, content}. */
	public synchronized List<String[]> feedbacks() {
		return new ArrayList<String[]>(feedbacks);
	}

	public synchronized Topic topic(int id) {
		return topics.get(id);
	}

	public synchronized boolean isFavorite(int userId, int dataId) {
		return findFavorite(userId, 2, dataId) != null;
	}

	/** Comments on that item, newest first. */
	public synchronized List<Comment> comments(int type, int dataId) {
		List<Comment> list = new ArrayList<Comment>();
		for (int i = comments.size() - 1; i >= 0; i--) {
			Comment c = comments.get(i);
			if (c.type == type && c.dataId == dataId) {
				list.add(c);
			}
		}
		return list;
	}

	public synchronized byte[] upload(String key) {
		return uploads.get(key);
	}

	/** Answers a request to path with these parameters, as another client of the service would get it. */
	public synchronized String call(String path, Map<String, String> params) {
		return route(path, new HashMap<String, String>(params));
	}

	/** Registers a user with a phone and password, as register.html op=normal does. */
	public synchronized UserRecord addUser(String phone, String password) {
		return newUser(phone, password);
	}

	// ---- the service ----

	private synchronized void handle(HttpExchange ex) throws IOException {
		byte[] body = ex.getRequestBody().readAllBytes();
		String contentType = ex.getRequestHeaders().getFirst("Content-Type");
		String host = ex.getRequestHeaders().getFirst("Host");
		String answer;
		int status = 200;
		try {
			if (host != null && host.startsWith("upload.") && "GET".equals(ex.getRequestMethod())) {
				byte[] stored = uploads.get(ex.getRequestURI().getPath().substring(1));
				if (stored != null) {
					send(ex, 200, "application/octet-stream", stored);
					return;
				}
				status = 404;
				answer = json(map("error", "no such key"));
			} else if (host != null && host.startsWith("upload.")) {
				Map<String, byte[]> parts = parseMultipart(contentType, body);
				answer = storeUpload(parts);
				if (answer == null) {
					status = 401;
					answer = json(map("error", "bad token"));
				}
			} else {
				Map<String, String> p = parseForm(ex.getRequestURI().getRawQuery());
				// Passwords count only in the form body, never in the address, which logs keep.
				p.keySet().removeIf(name -> name.endsWith("Password"));
				if (contentType != null && contentType.startsWith("application/x-www-form-urlencoded")) {
					p.putAll(parseForm(new String(body, StandardCharsets.UTF_8)));
				}
				answer = route(ex.getRequestURI().getPath(), p);
				if (answer == null) {
					status = 404;
					answer = json(map("code", "notFound", "message", "没有这个接口"));
				}
			}
		} catch (RuntimeException e) {
			status = 500;
			answer = json(map("code", "error", "message", String.valueOf(e)));
		}
		send(ex, status, "application/json; charset=utf-8", answer.getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange ex, int status, String type, byte[] out) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, out.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(out);
		}
	}

	private String route(String path, Map<String, String> p) {
		String op = p.getOrDefault("op", "");
		switch (path) {
		case "/verify_mobile.html":
			return verifyMobile(op, p.get("mobile"), p.get("code"));
		case "/register.html":
			return register(op, p);
		case "/login.html":
			return login(p.get("userPhone"), p.get("userPassword"));
		case "/user_info.html":
			return userInfo(op, p);
		case "/feedback.html":
			return feedback(p);
		case "/topic_category_list.html":
			return categoryList();
		case "/topic_list.html":
			return topicList(p);
		case "/topic_detail.html":
			return topicDetail(num(p, "id"), num(p, "userId"));
		case "/counter.html":
			return counter(p);
		case "/favorite.html":
			return favorite(op, p);
		case "/favorite_list.html":
			return favoriteList(p);
		case "/comment_list.html":
			return commentList(p);
		case "/comment.html":
			return comment(p);
		case "/sns/oauth2/access_token":
			return wxAccessToken(p.get("code"));
		case "/sns/userinfo":
			return wxUserInfo(p.get("access_token"), p.get("openid"));
		default:
			return null;
		}
	}

	private String verifyMobile(String op, String mobile, String code) {
		if (empty(mobile)) {
			return fail("请输入手机号码");
		}
		if ("fetch".equals(op)) {
			String fresh = String.format("%06d", random.nextInt(1000000));
			lastCodes.put(mobile, fresh);
			verifiedPhones.remove(mobile);
			System.out.println("[stub server] SMS to " + mobile + ": 验证码 " + fresh);
			return ok("验证码已发送", null);
		}
		if ("verify".equals(op)) {
			if (code == null || !code.equals(lastCodes.get(mobile))) {
				return fail("验证码错误");
			}
			verifiedPhones.add(mobile);
			return ok("验证成功", null);
		}
		return fail("未知操作");
	}

	private String register(String op, Map<String, String> p) {
		if ("normal".equals(op)) {
			String phone = p.get("userPhone");
			String password = p.get("userPassword");
			if (empty(phone) || empty(password) || empty(p.get("repeatPassword"))) {
				return fail("请填写手机号码和密码");
			}
			if (!password.equals(p.get("repeatPassword"))) {
				return fail("两次输入的密码不一致");
			}
			if (userByPhone(phone) != null) {
				return fail("该手机号码已被注册");
			}
			return ok("注册成功", user(newUser(phone, password)));
		}
		if ("qq".equals(op) || "wx".equals(op)) {
			String openId = p.get("qq".equals(op) ? "qqOpenId" : "wxOpenId");
			if (empty(openId) || ("wx".equals(op) && empty(p.get("wxUnionId")))) {
				return fail("缺少第三方账号");
			}
			UserRecord u = null;
			for (UserRecord each : users) {
				if (openId.equals("qq".equals(op) ? each.qqOpenId : each.wxOpenId)) {
					u = each;
				}
			}
			if (u == null) {
				u = newUser("", "");
				u.userName = ("qq".equals(op) ? "QQ用户" : "微信用户") + u.userId;
				if ("qq".equals(op)) {
					u.qqOpenId = openId;
				} else {
					u.wxOpenId = openId;
				}
			} else {
				u.token = newToken();
				u.newPeople = false;
			}
			return ok("登录成功", user(u));
		}
		return fail("未知操作");
	}

	private String login(String phone, String password) {
		UserRecord u = empty(phone) ? null : userByPhone(phone);
		if (u == null || !u.password.equals(password)) {
			return fail("手机号码或密码错误");
		}
		u.token = newToken();
		u.newPeople = false;
		return ok("登录成功", user(u));
	}

	private String userInfo(String op, Map<String, String> p) {
		if ("findPassword".equals(op)) {
			String phone = p.get("userPhone");
			UserRecord u = empty(phone) ? null : userByPhone(phone);
			if (u == null) {
				return fail("该手机号码还没有注册");
			}
			if (!verifiedPhones.remove(phone)) {
				return fail("请先验证手机号码");
			}
			String error = newPasswordError(p);
			if (error != null) {
				return fail(error);
			}
			u.password = p.get("newPassword");
			return ok("密码已重置", null);
		}
		UserRecord u = userById(num(p, "userId"));
		if (u == null || u.token == null || !u.token.equals(p.get("token"))) {
			return fail("登录已失效，请重新登录");
		}
		switch (op) {
		case "fetch":
			return ok("", user(u));
		case "editPassword":
			if (!u.password.equals(p.get("oldPassword"))) {
				return fail("旧密码错误");
			}
			String error = newPasswordError(p);
			if (error != null) {
				return fail(error);
			}
			u.password = p.get("newPassword");
			u.token = null;
			return ok("修改成功", null);
		case "editInfo":
			if (!empty(p.get("userName"))) {
				u.userName = p.get("userName");
			}
			if (!empty(p.get("userSex"))) {
				u.userSex = Integer.parseInt(p.get("userSex"));
			}
			if (!empty(p.get("birthday"))) {
				u.userBirthday = p.get("birthday");
			}
			if (!empty(p.get("userAvatar"))) {
				u.userAvatar = UPLOAD_STORE + p.get("userAvatar");
			}
			if (!empty(p.get("userPhone"))) {
				u.userPhone = p.get("userPhone");
			}
			return ok("修改成功", user(u));
		case "1":
			String uploadToken = newToken();
			uploadTokens.put(uploadToken, u.userId);
			return ok("", uploadToken);
		default:
			return fail("未知操作");
		}
	}

	private static String newPasswordError(Map<String, String> p) {
		String password = p.get("newPassword");
		if (empty(password)) {
			return "请输入新密码";
		}
		return password.equals(p.get("repeatPassword")) ? null : "两次输入的密码不一致";
	}

	private String feedback(Map<String, String> p) {
		if (!"add".equals(p.get("op"))) {
			return fail("未知操作");
		}
		if (empty(p.get("content"))) {
			return fail("请写下您的意见");
		}
		feedbacks.add(new String[] { p.getOrDefault("userId", ""), p.get("content") });
		return ok("反馈成功", null);
	}

	private String categoryList() {
		List<Object> list = new ArrayList<Object>();
		for (Map.Entry<Integer, String[]> c : categories.entrySet()) {
			list.add(map("id", c.getKey(), "name", c.getValue()[0], "image", c.getValue()[1]));
		}
		return ok("", map("categories", list));
	}

	private String topicList(Map<String, String> p) {
		int categoryId = num(p, "categoryId");
		int userId = num(p, "userId");
		List<Object> page = new ArrayList<Object>();
		List<Topic> all = new ArrayList<Topic>();
		for (Topic t : topics.values()) {
			if (t.categoryId == categoryId) {
				all.add(t);
			}
		}
		for (Topic t : page(all, p)) {
			page.add(map("id", t.id, "hasRecommend", t.recommend, "hasFeatured", t.featured,
					"categoryName", categories.get(t.categoryId)[0], "title", t.title, "image", t.image,
					"hasFavorite", isFavorite(userId, t.id), "viewNum", t.viewNum, "categoryId", t.categoryId,
					"subTitle", t.subTitle));
		}
		return ok("", map("topics", page));
	}

	private String topicDetail(int id, int userId) {
		Topic t = topics.get(id);
		if (t == null) {
			return fail("专题不存在");
		}
		Map<String, Object> share = map("title", t.title, "content", t.subTitle, "url",
				"http://m.app.example/#/topicDetail/" + t.id, "image", t.image);
		Map<String, Object> topic = map("id", t.id, "commentNum", t.commentNum, "favoriteNum", t.favoriteNum,
				"shareNum", t.shareNum, "hasFavorite", isFavorite(userId, t.id), "shareInfo", share);
		List<Object> latest = new ArrayList<Object>();
		for (Comment c : comments(2, id)) {
			if (latest.size() < 3) {
				latest.add(comment(c));
			}
		}
		return ok("", map("imageRatio", 2, "topic", topic, "comments", latest));
	}

	private String counter(Map<String, String> p) {
		Topic t = topics.get(num(p, "dataId"));
		if (t == null || num(p, "type") != 2 || num(p, "action") != 2) {
			return fail("无法计数");
		}
		t.shareNum++;
		return ok("", map("shareNum", t.shareNum));
	}

	private Favorite findFavorite(int userId, int type, int dataId) {
		for (Favorite f : favorites) {
			if (f.userId == userId && f.type == type && f.dataId == dataId) {
				return f;
			}
		}
		return null;
	}

	private String favorite(String op, Map<String, String> p) {
		int userId = num(p, "userId");
		Topic t = topics.get(num(p, "dataId"));
		if (userById(userId) == null || t == null || num(p, "type") != 2) {
			return fail("无法收藏");
		}
		Favorite f = findFavorite(userId, 2, t.id);
		if ("add".equals(op)) {
			if (f != null) {
				return fail("已经收藏过了");
			}
			f = new Favorite();
			f.userId = userId;
			f.type = 2;
			f.dataId = t.id;
			f.timestamp = now();
			favorites.add(f);
			t.favoriteNum++;
			return ok("收藏成功", null);
		}
		if ("cancel".equals(op)) {
			if (f == null) {
				return fail("还没有收藏");
			}
			favorites.remove(f);
			t.favoriteNum--;
			return ok("取消收藏成功", null);
		}
		return fail("未知操作");
	}

	private String favoriteList(Map<String, String> p) {
		int userId = num(p, "userId");
		int type = num(p, "type");
		List<Favorite> mine = new ArrayList<Favorite>();
		for (int i = favorites.size() - 1; i >= 0; i--) {
			Favorite f = favorites.get(i);
			if (f.userId == userId && f.type == type) {
				mine.add(f);
			}
		}
		List<Object> list = new ArrayList<Object>();
		for (Favorite f : page(mine, p)) {
			Topic t = topics.get(f.dataId);
			list.add(map("timestamp", f.timestamp, "topic",
					map("id", t.id, "title", t.title, "image", t.image, "status", t.status)));
		}
		return ok("", map("favorites", list));
	}

	private String commentList(Map<String, String> p) {
		List<Object> list = new ArrayList<Object>();
		for (Comment c : page(comments(num(p, "type"), num(p, "dataId")), p)) {
			list.add(comment(c));
		}
		return ok("", map("comments", list));
	}

	private String comment(Map<String, String> p) {
		UserRecord u = userById(num(p, "userId"));
		int type = num(p, "type");
		Topic t = topics.get(num(p, "dataId"));
		if (u == null) {
			return fail("请先登录");
		}
		if (empty(p.get("content"))) {
			return fail("您还没有写评论内容");
		}
		if (type != 1 && type != 2 || type == 2 && t == null) {
			return fail("评论的内容不存在");
		}
		Comment c = new Comment();
		c.type = type;
		c.dataId = num(p, "dataId");
		c.userId = u.userId;
		c.userName = u.userName;
		c.userAvatar = u.userAvatar;
		c.content = p.get("content");
		c.timestamp = now();
		UserRecord replied = empty(p.get("replyId")) ? null : userById(num(p, "replyId"));
		c.replyUsername = replied == null ? null : replied.userName;
		comments.add(c);
		if (t != null && type == 2) {
			t.commentNum++;
		}
		return ok("评论成功", map("comment", comment(c)));
	}

	/** Any code that WeChat's app made stands for its one signed-in user, WX_OPENID. */
	private String wxAccessToken(String code) {
		if (empty(code)) {
			return json(map("errcode", 40029, "errmsg", "invalid code"));
		}
		String token = newToken();
		wxAccessTokens.add(token);
		return json(map("access_token", token, "expires_in", 7200, "openid", WX_OPENID, "scope", "snsapi_userinfo",
				"unionid", WX_UNIONID));
	}

	private String wxUserInfo(String token, String openId) {
		// Tokens here never lapse, though WeChat's expire after the expires_in that wxAccessToken
		// reports (7200 seconds). The answer carries only four fields, where WeChat's also gives
		// sex, province, city, country and privilege.
		if (!wxAccessTokens.contains(token) || !WX_OPENID.equals(openId)) {
			return json(map("errcode", 40001, "errmsg", "invalid credential"));
		}
		return json(map("openid", WX_OPENID, "unionid", WX_UNIONID, "nickname", "微信用户", "headimgurl", ""));
	}

	/** Keeps the file under its key when the token came from user_info op=1; null otherwise. */
	private String storeUpload(Map<String, byte[]> parts) {
		String token = parts.containsKey("token") ? new String(parts.get("token"), StandardCharsets.UTF_8) : null;
		if (token == null || !uploadTokens.containsKey(token) || !parts.containsKey("key") || !parts.containsKey("file")) {
			return null;
		}
		String key = new String(parts.get("key"), StandardCharsets.UTF_8);
		// A key already stored is overwritten without a word, where Qiniu refuses it (code 614)
		// unless the token allows overwriting.
		uploads.put(key, parts.get("file"));
		// Qiniu's answer also carries the stored file's hash; only the key comes back here.
		return json(map("key", key));
	}

	// ---- helpers ----

	private UserRecord newUser(String phone, String password) {
		UserRecord u = new UserRecord();
		u.userId = users.size() + 1;
		u.userPhone = phone;
		u.password = password;
		u.userName = phone.isEmpty() ? "" : "用户" + phone.substring(phone.length() - 4);
		u.token = newToken();
		users.add(u);
		return u;
	}

	private static Map<String, Object> user(UserRecord u) {
		return map("userId", u.userId, "userName", u.userName, "userSex", u.userSex, "userBirthday",
				u.userBirthday, "userAvatar", u.userAvatar, "userScore", u.userScore, "userPhone", u.userPhone,
				"newPeople", u.newPeople, "token", u.token);
	}

	private static Map<String, Object> comment(Comment c) {
		return map("userId", c.userId, "userName", c.userName, "userAvatar", c.userAvatar, "content", c.content,
				"timestamp", c.timestamp, "replyUsername", c.replyUsername);
	}

	private static <T> List<T> page(List<T> all, Map<String, String> p) {
		int limit = Math.max(1, num(p, "limit"));
		int from = (Math.max(1, num(p, "page")) - 1) * limit;
		return from >= all.size() ? new ArrayList<T>() : all.subList(from, Math.min(all.size(), from + limit));
	}

	private static String ok(String message, Object model) {
		return json(map("code", "success", "message", message, "model", model));
	}

	private static String fail(String message) {
		return json(map("code", "fail", "message", message));
	}

	private static String newToken() {
		return UUID.randomUUID().toString().replace("-", "");
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
	}

	private static boolean empty(String s) {
		return s == null || s.isEmpty();
	}

	private static int num(Map<String, String> p, String name) {
		try {
			return Integer.parseInt(p.get(name).trim());
		} catch (RuntimeException e) {
			return 0;
		}
	}

	static Map<String, Object> map(Object... pairs) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		for (int i = 0; i < pairs.length; i += 2) {
			m.put((String) pairs[i], pairs[i + 1]);
		}
		return m;
	}

	static String json(Object value) {
		if (value == null) {
			return "null";
		}
		if (value instanceof Number || value instanceof Boolean) {
			return value.toString();
		}
		if (value instanceof Map) {
			StringBuilder sb = new StringBuilder("{");
			for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
				sb.append(sb.length() > 1 ? "," : "").append(json(e.getKey().toString())).append(':')
						.append(json(e.getValue()));
			}
			return sb.append('}').toString();
		}
		if (value instanceof List) {
			StringBuilder sb = new StringBuilder("[");
			for (Object o : (List<?>) value) {
				sb.append(sb.length() > 1 ? "," : "").append(json(o));
			}
			return sb.append(']').toString();
		}
		StringBuilder sb = new StringBuilder("\"");
		for (char ch : value.toString().toCharArray()) {
			if (ch == '"' || ch == '\\') {
				sb.append('\\').append(ch);
			} else if (ch < 0x20) {
				sb.append(String.format("\\u%04x", (int) ch));
			} else {
				sb.append(ch);
			}
		}
		return sb.append('"').toString();
	}

	static Map<String, String> parseForm(String text) {
		Map<String, String> form = new HashMap<String, String>();
		if (text == null || text.isEmpty()) {
			return form;
		}
		for (String pair : text.split("&")) {
			int eq = pair.indexOf('=');
			String name = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			form.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
		}
		return form;
	}

	/** The parts of a multipart/form-data body by name, each part's bytes as sent. */
	public static Map<String, byte[]> parseMultipart(String contentType, byte[] body) {
		Map<String, byte[]> parts = new LinkedHashMap<String, byte[]>();
		int at = contentType == null ? -1 : contentType.indexOf("boundary=");
		if (at < 0) {
			return parts;
		}
		String boundary = contentType.substring(at + 9).split(";")[0].replace("\"", "").trim();
		byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int start = indexOf(body, delimiter, 0);
		while (start >= 0) {
			int headersStart = start + delimiter.length + 2;
			int next = indexOf(body, delimiter, headersStart);
			if (next < 0) {
				break;
			}
			int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headersStart);
			if (headersEnd > 0 && headersEnd < next) {
				String headers = new String(body, headersStart, headersEnd - headersStart, StandardCharsets.UTF_8);
				int nameAt = headers.indexOf("name=\"");
				if (nameAt >= 0) {
					String name = headers.substring(nameAt + 6, headers.indexOf('"', nameAt + 6));
					byte[] value = new byte[next - 2 - (headersEnd + 4)];
					System.arraycopy(body, headersEnd + 4, value, 0, value.length);
					parts.put(name, value);
				}
			}
			start = next;
		}
		return parts;
	}

	private static int indexOf(byte[] data, byte[] pattern, int from) {
		outer: for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
			for (int j = 0; j < pattern.length; j++) {
				if (data[i + j] != pattern[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}
}
