// Stand-in for the app's API server (LURLInterface): run `java stubs/server/StubServer.java <port>`; loopback only, state in memory.

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Answers the app's requests (flat JSON: code, msg and the bean fields) from its seed data in
 * stubs/server/data and from what earlier requests stored. Also serves the pictures, pages and
 * uploads whose URLs it hands out, the stand-in SMS inbox and the centre's "report handled" action.
 */
public class StubServer {

	/**
	 * Every string field starts as "" so answers never carry a null string, except pwd, which
	 * stays null until User/findpwd sets it. Password sign-in refuses such a user. lng and lat
	 * stay null until a position is known, and the map query skips those users.
	 */
	static class User {
		String id, mobile = "", unionid = "", account = "", roles = "", idName = "", idNo = "", avatar = "";
		String pwd, policeNo = "", dep = "", pushid = "", time = "";
		Double lng, lat;
	}

	/**
	 * id is the report's 1-based place in reports, which report() relies on. status "0" is
	 * unhandled and "1" handled; only unhandled reports show on the map. pics and videos hold
	 * upload or static paths, not full URLs.
	 */
	static class Report {
		int id;
		User user;
		String status = "0", time, content, name, address;
		double lng, lat;
		List<String> pics = new ArrayList<>(), videos = new ArrayList<>();
	}

	/**
	 * status is an index into CALL_TXT and starts at "1", queued. room stays 0 until
	 * Alarmcall/get_room connects the call. start and end stay empty until the call is connected
	 * or ended.
	 */
	static class Call {
		int id, room;
		User caller, handler;
		String status = "1", address, requestTime, start = "", end = "";
		double lng, lat;
	}

	/** An answer with an error code and its Chinese message. */
	static class Fail extends RuntimeException {
		/**
		 * Sent as the answer's code: 400 for bad input, 201 for an ended session, 404 for an
		 * unknown endpoint. The HTTP status is still 200.
		 */
		final int code;

		Fail(int code, String msg) {
			super(msg);
			this.code = code;
		}
	}

	/**
	 * One file part of a multipart body: its field name, the client's filename and the raw bytes.
	 */
	static class Part {
		String name, filename;
		byte[] data;
	}

	/** One request: its form fields (query string and body), file parts and the URL base from its Host. */
	static class Req {
		/**
		 * Query-string fields are put first and body fields after, so a body field overwrites a
		 * query field of the same name.
		 */
		Map<String, String> p = new HashMap<>();
		List<Part> files = new ArrayList<>();
		String host, remote;

		/**
		 * Missing keys, the text "null" and blank values all come back as "", so callers test only
		 * isEmpty.
		 */
		String p(String key) {
			String v = p.get(key);
			// A null the app turned into text counts as missing.
			return v == null || v.equals("null") ? "" : v.trim();
		}
	}

	/**
	 * Indexed by a call's status number: 1 is queued, 2 in progress, and 3 and 4 are ended states
	 * that stamp the end time.
	 */
	static final String[] CALL_TXT = {"初始创建", "排队中", "处理中", "已完成", "失效"};
	/**
	 * Draws the SMS codes and the session tokens.
	 */
	static final SecureRandom RND = new SecureRandom();

	static Path data;
	static Properties config = new Properties();
	static Map<String, String> roleNames = new LinkedHashMap<>();
	/**
	 * Rows of the seed files. A units row is id|parent|name, with parent "0" for top-level units.
	 * A news row is id|time|carousel flag|picture|title|body. An address row is
	 * id|name|icon|linkage text.
	 */
	static List<String[]> units, news, address;
	static final List<User> users = new ArrayList<>();
	/**
	 * Nothing is ever removed from these maps, so a token stays valid for the life of the process.
	 * Each sign-in adds one more token.
	 */
	static final Map<String, User> byMobile = new HashMap<>(), byUnion = new HashMap<>(), byToken = new HashMap<>();
	/**
	 * codes keeps the last SMS code per mobile; checking a code does not use it up. anonymous and
	 * anonymousPush hold signed-out clients' data, keyed by IP address.
	 */
	static final Map<String, String> codes = new HashMap<>(), anonymous = new HashMap<>(), anonymousPush = new HashMap<>();
	static final List<Report> reports = new ArrayList<>();
	static final List<Call> calls = new ArrayList<>();
	static final List<String[]> feedback = new ArrayList<>();
	/**
	 * Paths are served as they are by handle. Each name contains uploads.size() at the time of
	 * storing, which keeps the names apart because nothing is removed.
	 */
	static final Map<String, byte[]> uploads = new HashMap<>();
	static int port;

	public static void main(String[] args) throws Exception {
		// With no argument the server listens on 8080.
		port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		data = dataDir();
		load();
		// Bound to the loopback address only. A backlog of 0 lets the system choose.
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		// No executor: requests are handled one at a time, so the state needs no locks.
		server.createContext("/", StubServer::handle);
		server.start();
		System.out.println("StubServer listening on " + port);
	}

	/** -Dstub.data, else stubs/server/data from the working directory, else data beside this source file. */
	static Path dataDir() {
		List<Path> tries = new ArrayList<>();
		if (System.getProperty("stub.data") != null)
			tries.add(Paths.get(System.getProperty("stub.data")));
		tries.add(Paths.get("stubs/server/data"));
		try {
			// The fallback is the folder holding this class's code source, with data resolved
			// beside it. Any failure here only drops this candidate.
			tries.add(Paths.get(StubServer.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getParent().resolve("data"));
		} catch (Exception e) {
		}
		// Candidates are tried in order, and the first existing directory wins.
		for (Path p : tries)
			if (Files.isDirectory(p))
				return p;
		throw new IllegalStateException("no data folder among " + tries);
	}

	static List<String[]> rows(String file) throws IOException {
		List<String[]> out = new ArrayList<>();
		for (String line : Files.readAllLines(data.resolve(file), StandardCharsets.UTF_8)) {
			if (line.isBlank() || line.startsWith("#"))
				continue;
			// The limit -1 keeps trailing empty fields, so "a|b|" gives three fields and a blank
			// last column still exists to index.
			String[] f = line.split("\\|", -1);
			for (int i = 0; i < f.length; i++)
				f[i] = f[i].trim();
			out.add(f);
		}
		return out;
	}

	/**
	 * Users are loaded before reports because report rows find their owner through byMobile. A
	 * report whose mobile matches no user gets a null owner.
	 */
	static void load() throws IOException {
		config.load(new StringReader(Files.readString(data.resolve("config.properties"))));
		for (String[] r : rows("roles.txt"))
			roleNames.put(r[0], r[1]);
		units = rows("units.txt");
		news = rows("news.txt");
		address = rows("address.txt");
		// A users row is mobile|role|name|lng|lat|avatar file. An empty avatar column leaves the
		// avatar "".
		for (String[] r : rows("users.txt")) {
			User u = mobileUser(r[0]);
			u.roles = r[1];
			u.idName = r[2];
			u.lng = Double.parseDouble(r[3]);
			u.lat = Double.parseDouble(r[4]);
			u.avatar = r[5].isEmpty() ? "" : "/static/" + r[5];
		}
		// A reports row is mobile|status|time|place|lng|lat|picture|content. The place column
		// fills both the name and the address.
		for (String[] r : rows("reports.txt")) {
			Report rp = newReport(byMobile.get(r[0]));
			rp.status = r[1];
			rp.time = r[2];
			rp.name = r[3];
			rp.address = r[3];
			rp.lng = Double.parseDouble(r[4]);
			rp.lat = Double.parseDouble(r[5]);
			if (!r[6].isEmpty())
				rp.pics.add("/static/" + r[6]);
			rp.content = r[7];
		}
	}

	static void handle(HttpExchange ex) throws IOException {
		// Taken from the raw target: "//api/..." would otherwise parse as a host named "api".
		String target = ex.getRequestURI().toString(), path = target.replaceAll("[?#].*", "").replaceAll("/+", "/");
		// Any exception other than Fail ends in the catch below with HTTP 500.
		try {
			// Everything after the first '?' is the query string.
			Req r = parse(ex, target.contains("?") ? target.substring(target.indexOf('?') + 1) : null);
			if (path.equals("/api/Help/get_tip") || path.equals("/page/tip")) {
				// Only the digits of id are kept, so id=4 reads tip4.html, and an empty id reads
				// tip.html.
				String tip = file("tip" + r.p("id").replaceAll("[^0-9]", "") + ".html");
				if (tip == null)
					send(ex, 404, "text/html; charset=utf-8", page("提示", "<p>没有该提示</p>"));
				else
					send(ex, 200, "text/html; charset=utf-8", page(r.p("id").equals("4") ? "隐私保护" : "温馨提示", tip));
			} else if (path.startsWith("/api/")) {
				Map<String, Object> answer;
				try {
					// Strips "/api/", so "/api/User/login" dispatches as "User/login".
					answer = api(path.substring(5), r);
				} catch (Fail f) {
					// A Fail becomes an ordinary JSON answer with its code and message, not an
					// HTTP error.
					answer = obj("code", f.code, "msg", f.getMessage());
				}
				System.out.println(ex.getRequestMethod() + " " + path + " -> " + answer.get("code") + " " + answer.get("msg"));
				// API answers always go out with HTTP 200; the app reads success from the code
				// field.
				send(ex, 200, "application/json; charset=utf-8", json(answer));
			} else if (path.equals("/stub/sms")) {
				String code = codes.get(r.p("mobile"));
				send(ex, code == null ? 404 : 200, "text/plain; charset=utf-8", code == null ? "无验证码" : code);
			} else if (path.equals("/stub/report_handled")) {
				// Marking a report handled sets its status to "1", which removes it from the map's
				// events.
				Report rp = report(r.p("id"));
				if (rp != null)
					rp.status = "1";
				send(ex, rp == null ? 404 : 200, "application/json; charset=utf-8",
						json(rp == null ? obj("code", 404, "msg", "事件不存在") : obj("code", 200, "msg", "已办理")));
			} else if (path.equals("/stub/feedback")) {
				// The last feedback stored: user id|time|content.
				send(ex, feedback.isEmpty() ? 404 : 200, "text/plain; charset=utf-8", feedback.isEmpty() ? "无反馈" : String.join("|", feedback.get(feedback.size() - 1)));
			} else if (path.equals("/stub/app_version")) {
				// Sets the newest build's version code (app.version) the update check compares with.
				config.setProperty("app.version", r.p("v"));
				send(ex, 200, "text/plain; charset=utf-8", r.p("v"));
			} else if (path.equals("/stub/app_force")) {
				// Makes the newest build a forced update (app.force=true) or not.
				config.setProperty("app.force", r.p("v"));
				send(ex, 200, "text/plain; charset=utf-8", r.p("v"));
			} else if (path.startsWith("/static/") && !path.contains("..") && Files.isRegularFile(data.resolve("static").resolve(path.substring(8)))) {
				send(ex, 200, type(path), Files.readAllBytes(data.resolve("static").resolve(path.substring(8))));
			} else if (uploads.containsKey(path)) {
				send(ex, 200, type(path), uploads.get(path));
			} else if (path.startsWith("/page/")) {
				// A page name that page() does not know, or a missing id, gives a 404 page.
				String html = page(path.substring(6), r);
				send(ex, html == null ? 404 : 200, "text/html; charset=utf-8", html == null ? page("页面不存在", "") : html);
			} else
				send(ex, 404, "text/plain; charset=utf-8", "not found");
		} catch (Exception e) {
			e.printStackTrace();
			// The body is the exception's toString text.
			send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e));
		}
	}

	static Map<String, Object> api(String name, Req r) {
		switch (name) {
		case "User/get_code": {
			String mobile = need(r, "mobile", "手机号不能为空");
			// The code is zero-padded to six digits, so a draw of 4821 becomes "004821".
			String code = String.format("%06d", RND.nextInt(1000000));
			codes.put(mobile, code);
			System.out.println("短信验证码 " + mobile + ": " + code);
			return ok("验证码已发送");
		}
		case "User/login": {
			User u;
			// The login types are 1 for mobile plus SMS code, 3 for mobile plus password and 6 for
			// a WeChat unionid.
			switch (r.p("type")) {
			case "1":
				checkCode(need(r, "mobile", "手机号不能为空"), need(r, "code", "验证码不能为空"));
				// The first SMS sign-in of a mobile creates its user.
				u = mobileUser(r.p("mobile"));
				break;
			case "3":
				u = byMobile.get(need(r, "mobile", "手机号不能为空"));
				// Only users who set a password through User/findpwd can sign in this way.
				if (u == null || u.pwd == null || !u.pwd.equals(need(r, "code", "密码不能为空")))
					throw new Fail(400, "手机号或密码错误");
				break;
			case "6":
				String unionid = need(r, "unionid", "微信授权失败");
				u = byUnion.get(unionid);
				// A new WeChat user has no mobile and takes the nickname and head image the app
				// passed on.
				if (u == null) {
					u = newUser();
					u.unionid = unionid;
					u.account = r.p("nickname").isEmpty() ? "微信用户" : r.p("nickname");
					u.avatar = r.p("headimgurl");
					byUnion.put(unionid, u);
				}
				break;
			default:
				throw new Fail(400, "登录方式错误");
			}
			// The token is the first 32 hex characters of the SHA-256 of a random long joined with
			// nanoTime.
			String token = hex(RND.nextLong() + "" + System.nanoTime()).substring(0, 32);
			// Earlier tokens of the same user stay valid.
			byToken.put(token, u);
			// isregister is true while the user has no role yet. privateMapKey and usersig are
			// hashes of sdkappid and user id, so one user gets the same pair on every sign-in.
			return ok("登录成功", "isregister", u.roles.isEmpty(), "ROLES_ID", u.roles, "MOBILE_NO", u.mobile,
					"AVATAR_PATH", url(r, u.avatar), "ID_NO", u.idNo, "privateMapKey", "pmk-" + hex("pmk" + sdkappid() + u.id).substring(0, 24),
					"ACCOUNT_NAME", u.account, "USER_ID", u.id, "usersig", "sig-" + hex("sig" + sdkappid() + u.id).substring(0, 24),
					"ID_NAME", u.idName, "token", token, "sdkappid", sdkappid());
		}
		case "User/access_token": {
			// WeChat's sign-in: any code stands for one WeChat account of its own.
			String unionid = "wx" + hex(need(r, "code", "微信授权失败")).substring(0, 16);
			// The unionid is "wx" plus 16 hex characters, 18 in all, so substring(14) adds its
			// last four characters to the nickname. The same code always yields the same account.
			return ok("授权成功", "unionid", unionid, "nickname", "微信用户" + unionid.substring(14), "headimgurl", r.host + "/static/head.png");
		}
		case "User/findpwd": {
			String mobile = need(r, "mobile", "手机号不能为空");
			checkCode(mobile, need(r, "code", "验证码不能为空"));
			// A mobile with no user yet gets one created here, with the new password.
			mobileUser(mobile).pwd = need(r, "pwd", "密码不能为空");
			return ok("密码设置成功，请使用新密码登录");
		}
		case "User/set_roles": {
			User u = user(r, true);
			String role = need(r, "roleid", "角色不能为空");
			if (!roleNames.containsKey(role))
				throw new Fail(400, "角色不存在");
			// Role 4 also needs a police number and a work unit. The unit must be a units row
			// whose parent is not "0", so a top-level unit is refused.
			if (role.equals("4")) {
				u.policeNo = need(r, "police_no", "警号不能为空");
				u.dep = need(r, "dep_type1", "工作单位不能为空");
				if (units.stream().noneMatch(x -> x[0].equals(u.dep) && !x[1].equals("0")))
					throw new Fail(400, "工作单位不存在");
			}
			u.roles = role;
			return ok("设置成功");
		}
		case "User/certification": {
			User u = user(r, true);
			String idName = need(r, "idname", "真实姓名不能为空"), idNo = need(r, "idno", "身份证号码不能为空");
			String mobile = r.p("mobile");
			// A new mobile is taken only when it differs from the current one. It needs a valid
			// SMS code and must not belong to another user.
			if (!mobile.isEmpty() && !mobile.equals(u.mobile)) {
				checkCode(mobile, need(r, "code", "验证码不能为空"));
				if (byMobile.containsKey(mobile))
					throw new Fail(400, "该手机号已绑定其他账号");
				u.mobile = mobile;
				byMobile.put(mobile, u);
			}
			u.idName = idName;
			u.idNo = idNo;
			return ok("认证成功");
		}
		case "User/update_user_avator": {
			User u = user(r, true);
			byte[] img;
			try {
				// The MIME decoder accepts base64 broken into lines. Undecodable input becomes an
				// empty array and then fails the format check.
				img = Base64.getMimeDecoder().decode(need(r, "imgbase64", "图片不能为空"));
			} catch (IllegalArgumentException e) {
				img = new byte[0];
			}
			// Only the first two bytes are checked: 0x89 'P' for PNG, FF D8 for JPEG. The matching
			// extension decides the served content type.
			boolean png = img.length > 1 && img[0] == (byte) 0x89 && img[1] == 'P';
			if (!png && !(img.length > 1 && img[0] == (byte) 0xFF && img[1] == (byte) 0xD8))
				throw new Fail(400, "图片格式错误");
			u.avatar = "/upload/avatar" + u.id + "_" + uploads.size() + (png ? ".png" : ".jpg");
			uploads.put(u.avatar, img);
			return ok("修改头像成功", "path", url(r, u.avatar));
		}
		case "User/set_pushid": {
			User u = user(r, false);
			String pushid = need(r, "pushid", "推送ID不能为空");
			// A signed-out client's push id is kept under its IP address. A later one from the
			// same address replaces it.
			if (u != null)
				u.pushid = pushid;
			else
				anonymousPush.put(r.remote, pushid);
			return ok("提交成功");
		}
		case "Feedback/submit": {
			User u = user(r, false);
			// A stored row is user id (empty when signed out), time, content; /stub/feedback shows
			// the last one.
			feedback.add(new String[] {u == null ? "" : u.id, now("yyyy-MM-dd HH:mm:ss"), need(r, "content", "反馈内容不能为空")});
			return ok("提交成功");
		}
		case "Ssdict/get_data": {
			// Type 0 lists top-level units, and type 1 lists the children of the unit given by id.
			String parent;
			if (r.p("type").equals("0"))
				parent = "0";
			else if (r.p("type").equals("1"))
				parent = need(r, "id", "请先选择单位");
			else
				throw new Fail(400, "参数错误");
			List<Object> list = new ArrayList<>();
			for (String[] x : units)
				if (x[1].equals(parent))
					list.add(obj("ID", x[0], "VALUE", x[2]));
			return ok("获取成功", "list", list);
		}
		case "News/get_list": {
			List<String[]> sorted = new ArrayList<>(news);
			// Newest first by comparing the time strings, which orders correctly for fixed-width
			// timestamps. Equal times put the higher numeric id first.
			sorted.sort((a, b) -> b[1].compareTo(a[1]) != 0 ? b[1].compareTo(a[1]) : Integer.parseInt(b[0]) - Integer.parseInt(a[0]));
			List<Object> list = new ArrayList<>();
			// Pages count from 0 here, 10 items by default.
			for (String[] x : page(sorted, num(r.p("page"), 0), num(r.p("count"), 10)))
				list.add(newsItem(r, x));
			return ok("获取成功", "list", list);
		}
		case "News/get_carousel": {
			// Carousel items are the news rows whose third column is "1", in file order.
			List<Object> list = new ArrayList<>();
			for (String[] x : news)
				if (x[2].equals("1"))
					list.add(newsItem(r, x));
			return ok("获取成功", "list", list);
		}
		case "Address/get_list": {
			List<Object> list = new ArrayList<>();
			// URL is set only for rows that have linkage text, and points at /page/linkage for
			// that row.
			for (String[] x : address)
				list.add(obj("ID", x[0], "NAME", x[1], "ICON", url(r, "/static/" + x[2]), "URL", x[3].isEmpty() ? "" : r.host + "/page/linkage?id=" + x[0]));
			return ok("获取成功", "list", list);
		}
		case "Appmgr/showtop": {
			// Build numbers are compared as integers. With app.version 12, a request with ver=11
			// gets the download URL, and ver=12 gets "already newest". A missing ver counts as 0.
			int newest = num(config.getProperty("app.version"), 0);
			// A missing or unparsable ver counts as 0, so it is offered any build above 0.
			if (num(r.p("ver"), 0) >= newest)
				return ok("已经是最新的版本了", "url", "", "force", false, "content", "");
			return ok("有新版本", "url", r.host + "/static/" + config.getProperty("app.file"),
					"force", Boolean.parseBoolean(config.getProperty("app.force")), "content", config.getProperty("app.content", ""));
		}
		case "Location/submit": {
			User u = user(r, false);
			// Missing, unparsable or infinite coordinates become NaN and are refused.
			double lng = dbl(r.p("lng")), lat = dbl(r.p("lat"));
			if (Double.isNaN(lng) || Double.isNaN(lat))
				throw new Fail(400, "坐标错误");
			// A signed-out client's last position is kept as "lng,lat,time" under its IP address.
			if (u != null) {
				u.lng = lng;
				u.lat = lat;
				u.time = r.p("time");
			} else
				anonymous.put(r.remote, lng + "," + lat + "," + r.p("time"));
			return ok("提交成功");
		}
		case "Location/get_all_filter_data": {
			double lng = dbl(r.p("lng")), lat = dbl(r.p("lat")), zoom = dbl(r.p("zoom"));
			if (Double.isNaN(lng) || Double.isNaN(lat) || Double.isNaN(zoom))
				throw new Fail(400, "坐标错误");
			// The visible span: a map tile (256 px) covers 360 / 2^zoom degrees of longitude, and a
			// phone screen is about two tiles wide, so half the width is 180 / 2^zoom * 2 degrees;
			// the same half-height is used for latitude. Zoom 12 gives about 0.088 degrees.
			double half = 180 / Math.pow(2, zoom) * 2;
			// Requested role ids are comma separated, and blanks are dropped. A user matches only
			// when its single role string equals one of them exactly.
			List<String> roles = new ArrayList<>();
			for (String x : r.p("roles").split(","))
				if (!x.isBlank())
					roles.add(x.trim());
			List<Object> round = new ArrayList<>(), rosecount = new ArrayList<>(), event = new ArrayList<>();
			// Pre-filled so every requested role appears in rosecount, with 0 when no one is near,
			// in the order requested.
			Map<String, Integer> count = new LinkedHashMap<>();
			for (String role : roles)
				count.put(role, 0);
			for (User u : users) {
				// Users and events are kept inside a square of ±half degrees around the centre,
				// not a circle.
				if (u.lng == null || !roles.contains(u.roles) || Math.abs(u.lng - lng) > half || Math.abs(u.lat - lat) > half)
					continue;
				count.merge(u.roles, 1, Integer::sum);
				// Each user is sent both as a 9-character geohash and as raw coordinates.
				round.add(obj("AVATAR_PATH", url(r, u.avatar), "GEOHASH", geohash(u.lat, u.lng), "USER_ID", u.id,
						"ROLES_NAME", roleNames.getOrDefault(u.roles, ""), "ROLES_ID", u.roles, "ACCOUNT_NAME", u.account,
						"MOBILE_NO", u.mobile, "ID_NAME", u.idName, "lng", u.lng, "lat", u.lat));
			}
			count.forEach((k, v) -> rosecount.add(obj("rolesId", k, "count", v)));
			// Every unhandled report inside the square is listed, whoever filed it and whatever
			// roles were asked for.
			for (Report rp : reports)
				if (rp.status.equals("0") && Math.abs(rp.lng - lng) <= half && Math.abs(rp.lat - lat) <= half)
					event.add(obj("eventId", String.valueOf(rp.id), "name", rp.name, "description", rp.content,
							"path", rp.pics.isEmpty() ? "" : url(r, rp.pics.get(0)), "lng", rp.lng, "lat", rp.lat));
			return ok("获取成功", "rosecount", rosecount, "event", event, "round", round);
		}
		case "Eventreport/create": {
			User u = user(r, true);
			String content = need(r, "content", "内容不能为空");
			Report rp = newReport(u);
			rp.content = content;
			// The picked event point is used only when both its coordinates parse. Otherwise each
			// current coordinate is used on its own, and a missing one falls back to 0.
			boolean picked = !Double.isNaN(dbl(r.p("event_lng"))) && !Double.isNaN(dbl(r.p("event_lat")));
			rp.lng = picked ? dbl(r.p("event_lng")) : Double.isNaN(dbl(r.p("curr_lng"))) ? 0 : dbl(r.p("curr_lng"));
			rp.lat = picked ? dbl(r.p("event_lat")) : Double.isNaN(dbl(r.p("curr_lat"))) ? 0 : dbl(r.p("curr_lat"));
			// The name prefers the event's name and the address the event's address. Each falls
			// back through the other event field, then the current place's fields, and ends as "".
			rp.name = first(r.p("event_name"), r.p("event_address"), r.p("curr_name"), r.p("curr_address"));
			rp.address = first(r.p("event_address"), r.p("event_name"), r.p("curr_address"), r.p("curr_name"));
			rp.time = now("yyyy-MM-dd HH:mm:ss");
			// Each file becomes an upload. A part whose field name starts with "video" joins the
			// videos, and all others join the pictures.
			for (Part f : r.files) {
				// The extension is taken from the last dot and lower-cased, so "IMG.JPG" is stored
				// as .jpg and served as image/jpeg.
				String ext = f.filename.contains(".") ? f.filename.substring(f.filename.lastIndexOf('.')).toLowerCase() : "";
				String path = "/upload/report" + rp.id + "_" + uploads.size() + ext;
				uploads.put(path, f.data);
				(f.name.startsWith("video") ? rp.videos : rp.pics).add(path);
			}
			return ok("提交成功");
		}
		case "Eventreport/get_list": {
			User u = user(r, true);
			String status = r.p("status");
			List<Report> mine = new ArrayList<>();
			// Walking backwards lists the newest reports first. Owners are compared by identity,
			// and an empty status filter keeps all.
			for (int i = reports.size() - 1; i >= 0; i--)
				if (reports.get(i).user == u && (status.isEmpty() || reports.get(i).status.equals(status)))
					mine.add(reports.get(i));
			List<Object> list = new ArrayList<>();
			// Pages count from 1; page 0 also means the first page.
			for (Report rp : page(mine, Math.max(num(r.p("page"), 1) - 1, 0), num(r.p("count"), 10)))
				list.add(obj("STATUS_TXT", rp.status.equals("1") ? "已办理" : "未办理", "CREATE_TIME_YMD", rp.time.substring(0, 10),
						"CONTENT", rp.content, "STATUS", rp.status, "EVENT_LOCATION_NAME", rp.name,
						"EVENT_LOCATION_LATITUDE", rp.lat, "EVENT_LOCATION_LONGITUDE", rp.lng, "URL", r.host + "/page/report?id=" + rp.id));
			return ok("获取成功", "list", list);
		}
		case "Alarmcall/create_connection": {
			Call c = new Call();
			c.caller = user(r, true);
			// Call ids are 1-based list positions, which call() relies on.
			c.id = calls.size() + 1;
			c.address = r.p("address");
			// A missing position is stored as 0, 0 rather than refused.
			c.lng = Double.isNaN(dbl(r.p("lng"))) ? 0 : dbl(r.p("lng"));
			c.lat = Double.isNaN(dbl(r.p("lat"))) ? 0 : dbl(r.p("lat"));
			c.requestTime = now("yyyy-MM-dd HH:mm:ss");
			calls.add(c);
			return ok("呼叫已创建", "id", String.valueOf(c.id), "sdkappid", sdkappid());
		}
		case "Alarmcall/get_room": {
			user(r, true);
			Call c = call(r.p("id"));
			// Only a queued call can be connected here. A connected call just returns its room
			// again.
			if (c.status.equals("1")) {
				// Counts the earlier calls still queued. With calls 1 and 2 both queued, polling
				// call 2 answers 300 with queue 1; once call 1 leaves status 1, call 2 is
				// connected.
				long ahead = calls.stream().filter(x -> x.status.equals("1") && x.id < c.id).count();
				if (ahead > 0)
					return obj("code", 300, "msg", "排队中", "queue", ahead);
				// No call is ahead: an operator picks this one up in a room of its own.
				c.status = "2";
				// The room number is 8000 plus the call id, so call 2 gets room 8002.
				c.room = 8000 + c.id;
				c.start = now("HH:mm:ss");
			}
			// A call set to 0, 3 or 4 through change_status cannot be joined.
			if (!c.status.equals("2"))
				throw new Fail(400, "呼叫已结束");
			return ok("已接通", "room", c.room, "queue", 0);
		}
		case "Alarmcall/change_status": {
			user(r, true);
			Call c = call(r.p("id"));
			// The status must be 0 to 4, the indices of CALL_TXT. Setting 3 or 4 stamps the end
			// time once, and a later change keeps the first stamp.
			int status = num(r.p("status"), -1);
			if (status < 0 || status >= CALL_TXT.length)
				throw new Fail(400, "状态错误");
			c.status = String.valueOf(status);
			if (status >= 3 && c.end.isEmpty())
				c.end = now("HH:mm:ss");
			return ok("操作成功");
		}
		case "Alarmcall/get_room_status": {
			User u = user(r, true);
			// Room 0 is excluded because calls that were never connected keep room 0.
			Call c = calls.stream().filter(x -> x.room != 0 && String.valueOf(x.room).equals(r.p("roomid"))).findFirst()
					.orElseThrow(() -> new Fail(400, "房间不存在"));
			if (!c.status.equals("2"))
				throw new Fail(400, "通话已结束");
			// The first signed-in user other than the caller who polls the room becomes the
			// handler, which puts the call on that user's deal list.
			if (u != c.caller && c.handler == null)
				c.handler = u;
			return ok("通话中");
		}
		case "Alarmcall/get_request_list":
		case "Alarmcall/get_deal_list": {
			User u = user(r, true);
			// The deal list holds calls this user handled, and the request list calls this user
			// made. Both list newest first and count pages from 0.
			boolean deal = name.endsWith("deal_list");
			List<Call> mine = new ArrayList<>();
			for (int i = calls.size() - 1; i >= 0; i--)
				if ((deal ? calls.get(i).handler : calls.get(i).caller) == u)
					mine.add(calls.get(i));
			List<Object> list = new ArrayList<>();
			for (Call c : page(mine, num(r.p("page"), 0), num(r.p("count"), 10))) {
				User h = c.handler;
				// The handler's name is sent under both the DEAL_ and POLICE_ keys. They are empty
				// strings while no one has taken the call.
				list.add(obj("REQUEST_TIME", c.requestTime, "STATUS", c.status, "STATUS_TXT", CALL_TXT[Integer.parseInt(c.status)],
						"ID_NAME", c.caller.idName, "MOBILE_NO", c.caller.mobile,
						"DEAL_ACCOUNT_NAME", h == null ? "" : h.account, "DEAL_ID_NAME", h == null ? "" : h.idName,
						"POLICE_ACCOUNT_NAME", h == null ? "" : h.account, "POLICE_ID_NAME", h == null ? "" : h.idName,
						"startEnd", obj("START_TIME", c.start, "END_TIME", c.end)));
			}
			return ok("获取成功", "list", list);
		}
		default:
			// Unknown endpoints answer code 404 inside JSON, still with HTTP 200.
			throw new Fail(404, "接口不存在");
		}
	}

	// ---------------- state helpers ----------------

	static User newUser() {
		User u = new User();
		// Ids run from 10001 in creation order, seeded users first.
		u.id = String.valueOf(10001 + users.size());
		users.add(u);
		return u;
	}

	/** The user of a mobile number, created with that number as its account name on first use. */
	static User mobileUser(String mobile) {
		// Registers the user under the mobile in the same step, so a second call with that mobile
		// returns the same user.
		return byMobile.computeIfAbsent(mobile, m -> {
			User u = newUser();
			u.mobile = m;
			u.account = m;
			return u;
		});
	}

	/** The token's user; null when signed out and none is needed. */
	static User user(Req r, boolean need) {
		// The token's user is looked up before the checks below decide what the result means.
		String token = r.p("token");
		User u = byToken.get(token);
		// The order of checks matters. An empty token where a user is needed gives 400, any
		// unknown token gives 201, and an empty token where none is needed gives null.
		if (token.isEmpty() && need)
			throw new Fail(400, "请先登录");
		// A token the server does not know is an ended session, also where signing in is optional.
		if (u == null && (need || !token.isEmpty()))
			throw new Fail(201, "登录已失效，请重新登录");
		return u;
	}

	static void checkCode(String mobile, String code) {
		// Compares with the last code sent to the mobile. A mobile with no code sent always fails,
		// because the lookup gives null.
		if (!code.equals(codes.get(mobile)))
			throw new Fail(400, "验证码错误");
	}

	static Report newReport(User u) {
		Report rp = new Report();
		// Numbered before adding, so the id equals the new list size.
		rp.id = reports.size() + 1;
		rp.user = u;
		reports.add(rp);
		return rp;
	}

	static Report report(String id) {
		int i = num(id, 0);
		// Ids outside 1..size, and unparsable ids, give null.
		return i >= 1 && i <= reports.size() ? reports.get(i - 1) : null;
	}

	static Call call(String id) {
		int i = num(id, 0);
		if (i < 1 || i > calls.size())
			throw new Fail(400, "呼叫不存在");
		return calls.get(i - 1);
	}

	static int sdkappid() {
		// A missing sdkappid setting gives 0.
		return num(config.getProperty("sdkappid"), 0);
	}

	static Map<String, Object> newsItem(Req r, String[] x) {
		// A news row becomes its id, title, full picture URL, time and the detail page URL.
		return obj("ID", x[0], "TITLE", x[4], "PIC", url(r, "/static/" + x[3]), "CREATE_TIME", x[1], "detailUrl", r.host + "/page/news?id=" + x[0]);
	}

	// ---------------- pages ----------------

	static String page(String name, Req r) throws IOException {
		String id = r.p("id");
		switch (name) {
		case "news":
			// The body's literal "\n" sequences become paragraph breaks.
			for (String[] x : news)
				if (x[0].equals(id))
					return page(x[4], "<p>" + x[1] + "</p><img src=\"/static/" + esc(x[3]) + "\" width=\"100%\"><p>" + esc(x[5]).replace("\\n", "</p><p>") + "</p>");
			return null;
		// Only address rows with linkage text have a page.
		case "linkage":
			for (String[] x : address)
				if (x[0].equals(id) && !x[3].isEmpty())
					return page(x[1], "<p>" + esc(x[3]) + "</p>");
			return null;
		case "report":
			Report rp = report(id);
			if (rp == null)
				return null;
			// The detail page shows the status, time, address and content, then every picture and
			// video of the report.
			StringBuilder b = new StringBuilder("<p>状态：" + (rp.status.equals("1") ? "已办理" : "未办理") + "</p><p>时间：" + rp.time
					+ "</p><p>地点：" + esc(rp.address) + "</p><p>" + esc(rp.content) + "</p>");
			for (String p : rp.pics)
				b.append("<img src=\"").append(p).append("\" width=\"100%\">");
			for (String v : rp.videos)
				b.append("<video src=\"").append(v).append("\" controls width=\"100%\"></video>");
			return page("事件详情", b.toString());
		default:
			return null;
		}
	}

	/**
	 * The title is escaped here, and the body is inserted as HTML as it stands.
	 */
	static String page(String title, String body) {
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width,initial-scale=1\"><title>"
				+ esc(title) + "</title></head><body><h3>" + esc(title) + "</h3>" + body + "</body></html>";
	}

	static String file(String name) throws IOException {
		Path p = data.resolve(name);
		return Files.isRegularFile(p) ? Files.readString(p) : null;
	}

	/**
	 * null escapes to "".
	 */
	static String esc(String s) {
		return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	// ---------------- request parsing ----------------

	static Req parse(HttpExchange ex, String query) throws IOException {
		Req r = new Req();
		String host = ex.getRequestHeaders().getFirst("Host");
		// Without a Host header, URLs use the loopback address and the listening port.
		r.host = "http://" + (host == null ? "127.0.0.1:" + port : host);
		r.remote = ex.getRemoteAddress().getAddress().getHostAddress();
		// Query fields go in first so that body fields override them.
		form(query, r.p);
		byte[] body = ex.getRequestBody().readAllBytes();
		String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
		// The boundary may be quoted or bare, and ends at a quote or semicolon.
		Matcher m = Pattern.compile("boundary=\"?([^\";]+)").matcher(type);
		// The delimiter is "--" plus the boundary. ISO-8859-1 maps each character to one byte so
		// it matches the raw body.
		if (type.toLowerCase().startsWith("multipart/") && m.find())
			multipart(body, ("--" + m.group(1)).getBytes(StandardCharsets.ISO_8859_1), r);
		else
			form(new String(body, StandardCharsets.UTF_8), r.p);
		return r;
	}

	/**
	 * A pair without '=' becomes a key with an empty value. Empty pairs, as from "a=1&&b=2", are
	 * skipped. URLDecoder turns '+' into a space.
	 */
	static void form(String s, Map<String, String> into) {
		if (s == null || s.isEmpty())
			return;
		for (String pair : s.split("&")) {
			int eq = pair.indexOf('=');
			if (pair.isEmpty())
				continue;
			into.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
					eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
		}
	}

	/** Splits a multipart/form-data body at its boundary: text parts become fields, parts with a filename files. */
	static void multipart(byte[] body, byte[] delim, Req r) {
		// Each round starts at a delimiter. "--" right after it marks the end of the body. The
		// headers run to the blank line, and the value runs to two bytes before the next
		// delimiter, dropping the CRLF that precedes it.
		int at = indexOf(body, delim, 0);
		while (at >= 0) {
			int start = at + delim.length;
			// Stops at the closing "--" or when the body ends right after a delimiter.
			if (start + 1 >= body.length || (body[start] == '-' && body[start + 1] == '-'))
				break;
			// Skips the CRLF that follows the delimiter.
			start += 2;
			int next = indexOf(body, delim, start), headEnd = indexOf(body, "\r\n\r\n".getBytes(), start);
			// Stops when there is no further delimiter or the header block would run into the next
			// part.
			if (next < 0 || headEnd < 0 || headEnd > next)
				break;
			String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
			// The ';' required before name= keeps "filename=" from matching as the field name.
			Matcher name = Pattern.compile(";\\s*name=\"([^\"]*)\"").matcher(head), file = Pattern.compile(";\\s*filename=\"([^\"]*)\"").matcher(head);
			// Math.max keeps the range from going backwards when a part is empty.
			byte[] value = Arrays.copyOfRange(body, headEnd + 4, Math.max(headEnd + 4, next - 2));
			if (name.find()) {
				if (file.find()) {
					Part p = new Part();
					p.name = name.group(1);
					p.filename = file.group(1);
					p.data = value;
					r.files.add(p);
				} else
					r.p.put(name.group(1), new String(value, StandardCharsets.UTF_8));
			}
			at = next;
		}
	}

	/**
	 * Plain byte-by-byte search from a start index. The result is -1 when b is not found or is
	 * longer than the rest of a.
	 */
	static int indexOf(byte[] a, byte[] b, int from) {
		outer:
		for (int i = from; i <= a.length - b.length; i++) {
			for (int j = 0; j < b.length; j++)
				if (a[i + j] != b[j])
					continue outer;
			return i;
		}
		return -1;
	}

	// ---------------- answers ----------------

	static Map<String, Object> obj(Object... kv) {
		// Takes key, value pairs, so it needs an even count. The LinkedHashMap keeps the JSON keys
		// in the order given.
		Map<String, Object> m = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2)
			m.put((String) kv[i], kv[i + 1]);
		return m;
	}

	static Map<String, Object> ok(String msg, Object... kv) {
		// code and msg come first. A later "code" key in kv would replace them, as the 300 answer
		// of get_room builds its own map instead.
		Map<String, Object> m = obj("code", 200, "msg", msg);
		m.putAll(obj(kv));
		return m;
	}

	static String need(Req r, String key, String msg) {
		// Tests and returns the trimmed value, so whitespace alone counts as missing.
		if (r.p(key).isEmpty())
			throw new Fail(400, msg);
		return r.p(key);
	}

	static String json(Object v) {
		if (v == null)
			return "null";
		// Numbers and booleans are written bare, so the doubles sent for lng and lat stay numbers.
		if (v instanceof Number || v instanceof Boolean)
			return v.toString();
		if (v instanceof Map<?, ?> m) {
			StringJoiner j = new StringJoiner(",", "{", "}");
			m.forEach((k, x) -> j.add(json(k.toString()) + ":" + json(x)));
			return j.toString();
		}
		if (v instanceof Collection<?> c) {
			StringJoiner j = new StringJoiner(",", "[", "]");
			c.forEach(x -> j.add(json(x)));
			return j.toString();
		}
		StringBuilder b = new StringBuilder("\"");
		for (char ch : v.toString().toCharArray()) {
			if (ch == '"' || ch == '\\')
				b.append('\\').append(ch);
			else if (ch < 0x20)
				b.append(String.format("\\u%04x", (int) ch));
			else
				b.append(ch);
		}
		return b.append('"').toString();
	}

	static void send(HttpExchange ex, int status, String type, String text) throws IOException {
		send(ex, status, type, text.getBytes(StandardCharsets.UTF_8));
	}

	static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		// -1 tells HttpExchange there is no body, while 0 would mean a chunked body.
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		// Closing the body stream completes the exchange.
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	static String type(String path) {
		String p = path.toLowerCase();
		// The content type comes from the extension, and unknown extensions get
		// application/octet-stream.
		return p.endsWith(".png") ? "image/png" : p.endsWith(".jpg") || p.endsWith(".jpeg") ? "image/jpeg"
				: p.endsWith(".mp4") ? "video/mp4" : p.endsWith(".3gp") ? "video/3gpp"
				: p.endsWith(".apk") ? "application/vnd.android.package-archive" : "application/octet-stream";
	}

	// ---------------- small utilities ----------------

	static String url(Req r, String path) {
		return path == null || path.isEmpty() || path.startsWith("http") ? (path == null ? "" : path) : r.host + path;
	}

	static String first(String... values) {
		for (String v : values)
			if (!v.isEmpty())
				return v;
		return "";
	}

	static <T> List<T> page(List<T> all, int page, int count) {
		// A negative page counts as 0 and a count below 1 as 1. Page 1 with count 10 yields items
		// 10 to 19, and a page past the end yields an empty list.
		int from = Math.max(page, 0) * Math.max(count, 1);
		return from >= all.size() ? List.of() : all.subList(from, Math.min(all.size(), from + Math.max(count, 1)));
	}

	static int num(String s, int def) {
		try {
			// Decimals are truncated, so "2.9" gives 2. null or unparsable text gives the default,
			// because the exception is caught.
			return (int) Double.parseDouble(s.trim());
		} catch (Exception e) {
			return def;
		}
	}

	static double dbl(String s) {
		try {
			double d = Double.parseDouble(s.trim());
			// Infinities become NaN, so callers need only one isNaN check.
			return Double.isInfinite(d) ? Double.NaN : d;
		} catch (Exception e) {
			return Double.NaN;
		}
	}

	static String now(String pattern) {
		// Formatted in the server's default time zone.
		return new SimpleDateFormat(pattern).format(new Date());
	}

	static String hex(String s) {
		try {
			StringBuilder b = new StringBuilder();
			// Gives the 64 lower-case hex characters of the SHA-256 of the string's UTF-8 bytes.
			for (byte x : MessageDigest.getInstance("SHA-256").digest(s.getBytes(StandardCharsets.UTF_8)))
				b.append(String.format("%02x", x));
			return b.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** Standard 9-character geohash (base32, longitude bit first). */
	static String geohash(double lat, double lng) {
		String base32 = "0123456789bcdefghjkmnpqrstuvwxyz";
		double[] la = {-90, 90}, lo = {-180, 180};
		StringBuilder b = new StringBuilder();
		boolean even = true;
		// Bits alternate starting with longitude, and five bits make one base32 character. Nine
		// characters take 45 bits.
		for (int bit = 0, ch = 0; b.length() < 9; even = !even) {
			double[] range = even ? lo : la;
			double v = even ? lng : lat, mid = (range[0] + range[1]) / 2;
			// A bit is 1 when the value lies above the middle of its current range. A value
			// exactly on the middle counts as the lower half.
			ch = ch << 1 | (v > mid ? 1 : 0);
			// The range is halved toward the side holding the value. For lng 120 the first step
			// gives bit 1 and narrows the range to 0..180.
			range[v > mid ? 0 : 1] = mid;
			if (++bit == 5) {
				b.append(base32.charAt(ch));
				bit = 0;
				ch = 0;
			}
		}
		return b.toString();
	}
}
