/*
 * Stand-in backend of this project's client (not the real service): the api.php methods, working on
 * the state loaded from eduapi-data.json. Every record field is sent as a string unless the client
 * reads a number (city coordinates, Money.status, cashinfo totals).
 */
package eduapi;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

/**
 * Holds the whole server state in db and serves every api method through call(). rows() and
 * lastAuthCode() are the other entry points and read the same state. All three are synchronized on
 * this object, so handlers run one at a time and may change rows in place without further locking.
 * Handlers read their parameters through Params and build replies as LinkedHashMaps, so keys keep
 * the order in which they were put.
 */
final class EduApi {

	/** Methods parsed as HasHeadResult: they get a "head" object beside result and msg. */
	private static final Set<String> HAS_HEAD = new HashSet<String>(Arrays.asList("home.getAdList",
			"home.getFeaturedDataList", "school.getFilterDic", "course.getFilterDic", "news.getFilterDic",
			"try_listen.getFilterDic", "school.getListByFilter", "school.getDetailById", "school.getAdList",
			"school.getTeacherListBySid", "teacher.getDetailById", "course.getListByFilter",
			"course.getDetailById", "news.getListByFilter", "news.getDetailById",
			"try_listen.getListByFilter", "try_listen.getDetailById", "user.consultSchool",
			"user.CourseSignIn", "user.praiseShcool", "user.collectSchool", "user.collectCourse",
			"user.reportEarnTuition", "mine.punchCard", "mine.getMyTotalScore", "mine.scoreInfoList",
			"mine.getMyCourseSign", "mine.try_listenSign", "mine.getMyTryListen", "mine.collect",
			"mine.getMyEarnTuition", "mine.getMyQrcodeInfo", "coupon.getCouponList",
			"coupon.unUsedCouponNum", "coupon.getCoupon", "invite.getMyInvite"));

	/** Methods whose data is an array: a failure still carries "data": []. */
	private static final Set<String> LISTS = new HashSet<String>(Arrays.asList("home.getCityList",
			"home.getAdList", "school.getListByFilter", "school.getBrandList", "school.getAdList",
			"school.getCourseListBySid", "school.getTeacherListBySid", "course.getListByFilter",
			"news.getListByFilter", "try_listen.getListByFilter", "mine.scoreInfoList",
			"mine.getMyCourseSign", "mine.getMyTryListen", "mine.collect", "mine.getMyEarnTuition",
			"mine.getBankCardList", "mine.getSalaryList", "mine.getCashList", "user.getBalanceList",
			"coupon.getCouponList", "invite.getMyInviteRecord", "my.getMessageList"));

	/**
	 * now() and today() use this zone, not the host's default. So addtime minutes, punch dates and
	 * the day compared with try_listen enddate are the same wherever the process runs.
	 */
	private static final String TZ = "Asia/Shanghai";

	/**
	 * Table names map to lists of row maps, while keys such as settings, version, common_dict,
	 * sorts, salary_status and coupon_status hold dictionaries. Handlers change these rows in
	 * place, and table() adds a missing table on first use.
	 */
	private final Map<String, Object> db;
	/**
	 * Read once at construction. If db has no settings map, map() gives a new empty map that is
	 * not put back into db, and every setting then reads as "" through s() or 0 through num().
	 */
	private final Map<String, Object> settings;
	/**
	 * Root folder for saved avatars; updateAvatar writes into its avatar subfolder.
	 */
	private final File uploadDir;
	private final SecureRandom random = new SecureRandom();
	/**
	 * Each entry holds phone, type, code, sent and expires (in milliseconds) and a used flag. This
	 * list lives beside db, not in it. Nothing in this class ever removes an entry, so the rate
	 * check and useCode scan every code sent since start-up.
	 */
	private final List<Map<String, Object>> authCodes = new ArrayList<Map<String, Object>>();

	EduApi(Map<String, Object> db, File uploadDir) {
		this.db = db;
		this.settings = map(db.get("settings"));
		this.uploadDir = uploadDir;
	}

	// ------------------------------------------------------------------ entry

	synchronized Map<String, Object> call(String method, Params p) {
		// Runs the handler and turns its map into the reply. A RuntimeException becomes a generic
		// failure, and a null from dispatch means the method name matched no handler. The
		// handler's _page entry is taken out so it never reaches the top level. In the output,
		// result and msg come first, then (for HAS_HEAD methods) a head holding them plus any
		// paging figures, then the handler's remaining keys such as data.
		Map<String, Object> r;
		try {
			r = dispatch(method, p);
		} catch (RuntimeException e) {
			e.printStackTrace();
			r = fail("服务器错误");
		}
		if (r == null) {
			// An empty method name gets its own message; any other unmatched name is echoed back
			// in the failure text.
			r = fail(method.length() == 0 ? "缺少method参数" : "未知的接口：" + method);
		}
		// map() turns a missing _page into an empty map, so a handler that did not page leaves
		// head with only result and msg.
		Map<String, Object> paging = map(r.remove("_page"));
		// List methods that failed, or that never set data, still get an empty array, so data is
		// always present for them.
		if (LISTS.contains(method) && !r.containsKey("data")) {
			r.put("data", new ArrayList<Object>());
		}
		Map<String, Object> out = new LinkedHashMap<String, Object>();
		// result and msg are removed from r so the closing putAll adds only the remaining keys
		// after head.
		out.put("result", r.remove("result"));
		out.put("msg", r.remove("msg"));
		if (HAS_HEAD.contains(method)) {
			Map<String, Object> head = new LinkedHashMap<String, Object>();
			head.put("result", out.get("result"));
			head.put("msg", out.get("msg"));
			head.putAll(paging);
			out.put("head", head);
		}
		out.putAll(r);
		return out;
	}

	/**
	 * Shallow copy: a new list holding the same row maps. Callers can iterate without the table
	 * changing under them, but edits to a row still reach db. A missing table is created on the
	 * way.
	 */
	synchronized List<Map<String, Object>> rows(String name) {
		return new ArrayList<Map<String, Object>>(table(name));
	}

	/**
	 * Scans from the end of authCodes, so it returns the newest code sent to this phone, of any
	 * type and whether or not it was used or has expired. It returns null when none was sent.
	 */
	synchronized String lastAuthCode(String phone) {
		for (int i = authCodes.size() - 1; i >= 0; i--) {
			Map<String, Object> c = authCodes.get(i);
			if (phone.equals(c.get("phone"))) {
				return (String) c.get("code");
			}
		}
		return null;
	}

	/**
	 * Method names are matched exactly, case included, so user.praiseShcool and user.CourseSignIn
	 * must be sent as spelled. Several names share a handler that takes the table or type as an
	 * argument.
	 */
	private Map<String, Object> dispatch(String m, Params p) {
		if (m.equals("common.checkVersion")) {
			return checkVersion(p);
		} else if (m.equals("common.getCommonDict")) {
			// The stored dictionary itself goes into the reply, not a copy.
			return data(ok(""), map(db.get("common_dict")));
		} else if (m.equals("push.sendDeviceInfo")) {
			return sendDeviceInfo(p);
		} else if (m.equals("home.getCityList")) {
			return data(ok(""), cities());
		} else if (m.equals("home.getAdList")) {
			return homeAds(p);
		} else if (m.equals("home.getFeaturedDataList")) {
			return featured(p);
		} else if (m.equals("user.sendAuthcode")) {
			return sendAuthcode(p);
		} else if (m.equals("user.login")) {
			return login(p);
		} else if (m.equals("user.register")) {
			return register(p);
		} else if (m.equals("user.password")) {
			return recoverPassword(p);
		} else if (m.equals("user.changePassword")) {
			return changePassword(p);
		} else if (m.equals("user.updateInfo")) {
			return updateInfo(p);
		} else if (m.equals("user.updateMobile")) {
			return updateMobile(p);
		} else if (m.equals("user.updateAvatar")) {
			return updateAvatar(p);
		} else if (m.equals("user.getAccountInfo")) {
			return accountInfo(p);
		} else if (m.equals("school.getFilterDic")) {
			return filterDic(p, "school");
		} else if (m.equals("course.getFilterDic")) {
			return filterDic(p, "course");
		} else if (m.equals("news.getFilterDic")) {
			return filterDic(p, "news");
		} else if (m.equals("try_listen.getFilterDic")) {
			return filterDic(p, "try_listen");
		} else if (m.equals("school.getListByFilter")) {
			return schoolList(p);
		} else if (m.equals("school.getBrandList")) {
			return brandList(p);
		} else if (m.equals("school.getDetailById")) {
			return schoolDetail(p);
		} else if (m.equals("school.getAdList")) {
			return schoolAds(p);
		} else if (m.equals("school.getCourseListBySid")) {
			return schoolCourses(p);
		} else if (m.equals("school.getTeacherListBySid")) {
			return schoolTeachers(p);
		} else if (m.equals("teacher.getDetailById")) {
			return teacherDetail(p);
		} else if (m.equals("course.getListByFilter")) {
			return courseList(p);
		} else if (m.equals("course.getDetailById")) {
			return courseDetail(p);
		} else if (m.equals("news.getListByFilter")) {
			return newsList(p);
		} else if (m.equals("news.getDetailById")) {
			return newsDetail(p);
		} else if (m.equals("try_listen.getListByFilter")) {
			return tryListenList(p);
		} else if (m.equals("try_listen.getDetailById")) {
			return tryListenDetail(p);
		} else if (m.equals("user.consultSchool")) {
			return consultSchool(p);
		} else if (m.equals("user.CourseSignIn")) {
			return courseSign(p);
		} else if (m.equals("user.praiseShcool")) {
			return praiseSchool(p);
		} else if (m.equals("user.collectSchool")) {
			return collect(p, "school", "schools", "s_id");
		} else if (m.equals("user.collectCourse")) {
			return collect(p, "course", "courses", "c_id");
		} else if (m.equals("user.reportEarnTuition")) {
			return reportEarnTuition(p);
		} else if (m.equals("mine.punchCard")) {
			return punchCard(p);
		} else if (m.equals("mine.getMyTotalScore")) {
			return totalScore(p);
		} else if (m.equals("mine.scoreInfoList")) {
			return scoreList(p);
		} else if (m.equals("mine.getMyCourseSign")) {
			return myCourseSigns(p);
		} else if (m.equals("mine.try_listenSign")) {
			return tryListenSign(p);
		} else if (m.equals("mine.getMyTryListen")) {
			return myTryListen(p);
		} else if (m.equals("mine.collect")) {
			return myCollect(p);
		} else if (m.equals("mine.getMyEarnTuition")) {
			return myEarnTuition(p);
		} else if (m.equals("mine.getMyQrcodeInfo")) {
			return qrcodeInfo(p);
		} else if (m.equals("mine.getBankCardList")) {
			return cardList(p);
		} else if (m.equals("mine.addBankCard")) {
			return addCard(p);
		} else if (m.equals("mine.delBankCard")) {
			return delCard(p);
		} else if (m.equals("mine.applyCash")) {
			return applyCash(p);
		} else if (m.equals("mine.getSalaryList")) {
			return salaryList(p);
		} else if (m.equals("mine.getCashList")) {
			return cashList(p);
		} else if (m.equals("user.getBalanceList")) {
			return billList(p);
		} else if (m.equals("coupon.getCouponList")) {
			return couponList(p);
		} else if (m.equals("coupon.unUsedCouponNum")) {
			return unusedCouponNum(p);
		} else if (m.equals("coupon.getCoupon")) {
			return claimCoupon(p);
		} else if (m.equals("invite.getMyInvite")) {
			return myInvite(p);
		} else if (m.equals("invite.getMyInviteRecord")) {
			return inviteRecords(p);
		} else if (m.equals("my.getMessageList")) {
			return messageList(p);
		} else if (m.equals("more.feedback")) {
			return feedback(p);
		}
		return null;
	}

	// ------------------------------------------------------------------ start-up

	private Map<String, Object> checkVersion(Params p) {
		// The installed version comes from ver, or from v when ver is not present. An empty value,
		// or a version_name that is not newer, fails with the up-to-date message. Otherwise the
		// version record is copied into data, so the reply does not share the map in db. Example:
		// version_name 2.1.0 against 2.0.9 is decided at the second part, 1 > 0, and an update is
		// offered.
		Map<String, Object> v = map(db.get("version"));
		String installed = p.has("ver") ? p.get("ver") : p.get("v");
		if (installed.length() == 0 || compareVersions(s(v, "version_name"), installed) <= 0) {
			return fail("已是最新版本");
		}
		return data(ok("发现新版本"), new LinkedHashMap<String, Object>(v));
	}

	/**
	 * Compares dot-separated parts as numbers and pads the shorter list with zeros. So 1.2 equals
	 * 1.2.0, and 1.10 is newer than 1.9 (10 > 9). A part that is not a number counts as 0 through
	 * num().
	 */
	private static int compareVersions(String a, String b) {
		String[] x = a.split("\\.");
		String[] y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			long u = i < x.length ? num(x[i]) : 0;
			long w = i < y.length ? num(y[i]) : 0;
			if (u != w) {
				return u < w ? -1 : 1;
			}
		}
		return 0;
	}

	/**
	 * Upserts a devices row keyed by deviceid: an unknown id appends a new row, and a known one is
	 * updated in place. u_id is written only when sent, so a later call without it keeps the last
	 * user linked to the device.
	 */
	private Map<String, Object> sendDeviceInfo(Params p) {
		String deviceid = p.get("deviceid");
		Map<String, Object> d = find("devices", "deviceid", deviceid);
		if (d == null) {
			d = new LinkedHashMap<String, Object>();
			d.put("deviceid", deviceid);
			table("devices").add(d);
		}
		d.put("app_src", p.get("app_src"));
		d.put("ver", p.has("ver") ? p.get("ver") : p.get("v"));
		// cityKey falls back to the default city, so a missing or unknown city is stored as that
		// key.
		d.put("city", cityKey(p));
		if (p.get("u_id").length() > 0) {
			d.put("u_id", p.get("u_id"));
		}
		d.put("last_seen", now());
		return ok("ok");
	}

	/**
	 * Coordinates are copied as stored in the data file, keeping their numeric type. The text
	 * fields pass through s(), which turns null into "".
	 */
	private List<Object> cities() {
		List<Object> out = new ArrayList<Object>();
		for (Map<String, Object> c : table("cities")) {
			Map<String, Object> o = new LinkedHashMap<String, Object>();
			o.put("city_key", s(c, "city_key"));
			o.put("city_name", s(c, "city_name"));
			o.put("city_py", s(c, "city_py"));
			o.put("city_lat", c.get("city_lat"));
			o.put("city_lng", c.get("city_lng"));
			out.add(o);
		}
		return out;
	}

	/**
	 * Ads must match the resolved city exactly. channel and position filter only when the request
	 * carries a non-empty value. Output keeps table order, with no sorting.
	 */
	private Map<String, Object> homeAds(Params p) {
		String city = cityKey(p);
		List<Object> out = new ArrayList<Object>();
		for (Map<String, Object> a : table("ads")) {
			if (!city.equals(s(a, "city"))) {
				continue;
			}
			if (p.get("channel").length() > 0 && !p.get("channel").equals(s(a, "channel"))) {
				continue;
			}
			if (p.get("position").length() > 0 && !p.get("position").equals(s(a, "position"))) {
				continue;
			}
			Map<String, Object> o = new LinkedHashMap<String, Object>();
			o.put("ad_img", s(a, "ad_img"));
			o.put("ad_type", s(a, "ad_type"));
			o.put("ad_url", s(a, "ad_url"));
			o.put("ad_obj_id", s(a, "ad_obj_id"));
			o.put("ad_title", s(a, "ad_title"));
			out.add(o);
		}
		return data(ok("ok"), out);
	}

	/**
	 * Builds the home page's three lists (schools, discounted courses, news) for the resolved
	 * city, each cut to count items. Location and viewer only affect the distance and the
	 * collected and praised flags in each record.
	 */
	private Map<String, Object> featured(Params p) {
		String city = cityKey(p);
		double[] loc = location(p);
		Map<String, Object> viewer = user(p);
		int count = 6;

		List<Map<String, Object>> schools = schoolsOf(city);
		// Two sorts in a row. The first orders by praises, with ties going to the newer addtime.
		// The second is a stable sort on is_ad as text descending, so ad schools lead and each
		// group keeps its praise order.
		sort(schools, "praises", null);
		Collections.sort(schools, new Comparator<Map<String, Object>>() {
			public int compare(Map<String, Object> a, Map<String, Object> b) {
				return s(b, "is_ad").compareTo(s(a, "is_ad"));
			}
		});
		List<Object> school = new ArrayList<Object>();
		for (Map<String, Object> s : schools) {
			if (school.size() < count) {
				school.add(schoolOut(s, loc, viewer));
			}
		}

		// A course is featured only if it has an old_price and its school row exists in this city;
		// courses whose school is missing are dropped.
		List<Map<String, Object>> courses = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> c : table("courses")) {
			Map<String, Object> s = find("schools", "s_id", s(c, "s_id"));
			if (s != null && city.equals(s(s, "city")) && s(c, "old_price").length() > 0) {
				courses.add(c);
			}
		}
		// An empty sort id takes sort()'s default branch: is_ad descending, then newest addtime.
		sort(courses, "", null);
		List<Object> course = new ArrayList<Object>();
		for (Map<String, Object> c : courses) {
			if (course.size() < count) {
				course.add(courseOut(c, loc, viewer));
			}
		}

		// newsOf also includes national rows with an empty city, and these are sorted in among the
		// city's own news.
		List<Map<String, Object>> newsRows = newsOf(city);
		sort(newsRows, "newest", null);
		List<Object> news = new ArrayList<Object>();
		for (Map<String, Object> n : newsRows) {
			if (news.size() < count) {
				news.add(newsOut(n));
			}
		}

		Map<String, Object> d = new LinkedHashMap<String, Object>();
		d.put("school", school);
		d.put("course", course);
		d.put("news", news);
		return data(ok("ok"), d);
	}

	// ------------------------------------------------------------------ account

	private Map<String, Object> sendAuthcode(Params p) {
		// The phone must be 1 followed by ten digits. Types listed in
		// settings.code_types_registered need an existing account, and every other type needs the
		// phone to be unregistered.
		String phone = p.get("phone");
		String type = p.get("type");
		if (!phone.matches("1\\d{10}")) {
			return fail("请输入正确的手机号");
		}
		boolean registered = userByPhone(phone) != null;
		if (list(settings.get("code_types_registered")).contains(type)) {
			if (!registered) {
				return fail("该手机号未注册");
			}
		} else if (registered) {
			return fail("该手机号已注册");
		}
		// The rate limit is per phone and type: a new code within code_interval_seconds of an
		// earlier one of the same type is refused, while other types for the same phone are not
		// blocked.
		long nowMs = System.currentTimeMillis();
		for (Map<String, Object> c : authCodes) {
			if (phone.equals(c.get("phone")) && type.equals(c.get("type"))
					&& nowMs - (Long) c.get("sent") < num(settings.get("code_interval_seconds")) * 1000) {
				return fail("验证码发送过于频繁，请稍后再试");
			}
		}
		// nextInt(1000000) gives 0 to 999999, zero-padded to six digits; for example 4271 becomes
		// 004271.
		String code = String.format("%06d", random.nextInt(1000000));
		Map<String, Object> c = new LinkedHashMap<String, Object>();
		c.put("phone", phone);
		c.put("type", type);
		c.put("code", code);
		c.put("sent", nowMs);
		// expires is an absolute millisecond time checked by useCode. The message is only printed
		// to standard output.
		c.put("expires", nowMs + num(settings.get("code_ttl_seconds")) * 1000);
		c.put("used", Boolean.FALSE);
		authCodes.add(c);
		System.out.println("[eduapi] SMS to " + phone + " (type " + type + "): 验证码 " + code);
		return ok("验证码已发送");
	}

	/** Consumes a matching, unused, unexpired code sent to the phone; type null accepts any type. */
	private boolean useCode(String phone, String type, String code) {
		// Takes the first match in send order and marks it used, so a code works once. With type
		// null, a code sent for one purpose can be spent on another, and once spent it fails
		// everywhere.
		long nowMs = System.currentTimeMillis();
		for (Map<String, Object> c : authCodes) {
			if (phone.equals(c.get("phone")) && code.equals(c.get("code"))
					&& (type == null || type.equals(c.get("type"))) && !Boolean.TRUE.equals(c.get("used"))
					&& nowMs <= (Long) c.get("expires")) {
				c.put("used", Boolean.TRUE);
				return true;
			}
		}
		return false;
	}

	/**
	 * The username is the phone number. The password check ignores case, which matches the
	 * lowercase form that register and the password changes store. last_login is stamped before
	 * the user is returned with balance, salary and cash figures.
	 */
	private Map<String, Object> login(Params p) {
		Map<String, Object> u = userByPhone(p.get("username"));
		if (u == null) {
			return fail("该用户不存在");
		}
		if (!s(u, "password").equalsIgnoreCase(p.get("password"))) {
			return fail("用户名或密码错误");
		}
		u.put("last_login", now());
		return data(ok("登录成功"), userOut(u, "balance,salary,cash"));
	}

	/**
	 * Checks run in order: phone format, not yet registered, password given, then the code. The
	 * code is consumed only when the earlier checks pass, so a failed earlier check leaves it
	 * usable. Any unused code sent to the phone counts, whatever its type.
	 */
	private Map<String, Object> register(Params p) {
		String phone = p.get("username");
		if (!phone.matches("1\\d{10}")) {
			return fail("请输入正确的手机号");
		}
		if (userByPhone(phone) != null) {
			return fail("该手机号已注册");
		}
		if (p.get("password").length() == 0) {
			return fail("请输入密码");
		}
		if (!useCode(phone, null, p.get("code"))) {
			return fail("验证码错误或已过期");
		}
		// An invite_code that matches no user is ignored rather than refused: inviter stays null
		// and registration goes on without a reward.
		Map<String, Object> inviter = p.get("invite_code").length() == 0 ? null : find("users", "invite_code",
				p.get("invite_code"));
		// The invite code starts as YQ plus 1000 plus the new id, so id 7 gives YQ1007. If that
		// code is taken, random codes from YQ1000 to YQ9999 are tried until one is free.
		String id = nextId("users", "u_id");
		String code = "YQ" + (1000 + num(id));
		while (find("users", "invite_code", code) != null) {
			code = "YQ" + (1000 + random.nextInt(9000));
		}
		Map<String, Object> u = new LinkedHashMap<String, Object>();
		u.put("u_id", id);
		u.put("u_username", phone);
		u.put("password", p.get("password").toLowerCase());
		u.put("u_realname", "");
		u.put("u_nickname", "");
		u.put("u_avatar", "");
		u.put("invite_code", code);
		u.put("invited_by", inviter == null ? "" : s(inviter, "u_id"));
		u.put("created", now());
		u.put("last_login", now());
		table("users").add(u);
		// Every new user gets the welcome coupon. An inviter gets settings.invite_coupon, plus an
		// invitations row recording that coupon's amount as the reward.
		giveCoupon(id, map(settings.get("welcome_coupon")));
		if (inviter != null) {
			Map<String, Object> reward = map(settings.get("invite_coupon"));
			giveCoupon(s(inviter, "u_id"), reward);
			Map<String, Object> inv = new LinkedHashMap<String, Object>();
			inv.put("id", nextId("invitations", "id"));
			inv.put("inviter", s(inviter, "u_id"));
			inv.put("invitee", id);
			inv.put("reward", s(reward, "amount"));
			inv.put("addtime", now());
			table("invitations").add(inv);
		}
		return data(ok("注册成功"), userOut(u, "balance,salary,cash"));
	}

	/**
	 * Creates an unused coupon (status "1") from a settings template, with the sign fields empty
	 * until claimCoupon fills them. c_id is one past the largest in coupons across all users.
	 */
	private void giveCoupon(String uid, Map<String, Object> template) {
		Map<String, Object> c = new LinkedHashMap<String, Object>();
		c.put("c_id", nextId("coupons", "c_id"));
		c.put("u_id", uid);
		c.put("coupon_type", s(template, "coupon_type"));
		c.put("amount", s(template, "amount"));
		c.put("duration", s(template, "duration"));
		c.put("status", "1");
		c.put("sign_name", "");
		c.put("sign_tel", "");
		c.put("s_id", "");
		c.put("cate_id", "");
		c.put("category_name", "");
		c.put("school_name", "");
		c.put("addtime", now());
		table("coupons").add(c);
	}

	/**
	 * Needs an unused, unexpired code sent with type "2" to that phone. The new password is stored
	 * in lowercase, like every other password write here.
	 */
	private Map<String, Object> recoverPassword(Params p) {
		Map<String, Object> u = userByPhone(p.get("phone"));
		if (u == null) {
			return fail("该手机号未注册");
		}
		if (p.get("newpass").length() == 0) {
			return fail("请输入新密码");
		}
		if (!useCode(p.get("phone"), "2", p.get("code"))) {
			return fail("验证码错误或已过期");
		}
		u.put("password", p.get("newpass").toLowerCase());
		return ok("密码已重置");
	}

	/**
	 * Needs the u_id of an existing user, and the old password check ignores case. An empty new
	 * password is refused only after the old one has matched.
	 */
	private Map<String, Object> changePassword(Params p) {
		Map<String, Object> u = user(p);
		if (u == null) {
			return needLogin();
		}
		if (!s(u, "password").equalsIgnoreCase(p.get("pre_pwd"))) {
			return fail("原密码错误");
		}
		if (p.get("password").length() == 0) {
			return fail("请输入新密码");
		}
		u.put("password", p.get("password").toLowerCase());
		return ok("密码修改成功");
	}

	/**
	 * Empty fields are left unchanged, so this call cannot clear a name.
	 */
	private Map<String, Object> updateInfo(Params p) {
		Map<String, Object> u = user(p);
		if (u == null) {
			return needLogin();
		}
		if (p.get("realname").length() > 0) {
			u.put("u_realname", p.get("realname"));
		}
		if (p.get("nickname").length() > 0) {
			u.put("u_nickname", p.get("nickname"));
		}
		return data(ok("修改成功"), userOut(u, "balance,salary,cash"));
	}

	/**
	 * Checks run in order: login, phone format, current password, phone not held by another user,
	 * then a code of any type sent to the new phone. Re-entering the user's own phone passes the
	 * duplicate check because other is then u itself.
	 */
	private Map<String, Object> updateMobile(Params p) {
		Map<String, Object> u = user(p);
		if (u == null) {
			return needLogin();
		}
		String phone = p.get("newphone");
		if (!phone.matches("1\\d{10}")) {
			return fail("请输入正确的手机号");
		}
		if (!s(u, "password").equalsIgnoreCase(p.get("pwd"))) {
			return fail("密码错误");
		}
		Map<String, Object> other = userByPhone(phone);
		if (other != null && other != u) {
			return fail("该手机号已注册");
		}
		if (!useCode(phone, null, p.get("code"))) {
			return fail("验证码错误或已过期");
		}
		u.put("u_username", phone);
		return data(ok("手机号修改成功"), userOut(u, "balance,salary,cash"));
	}

	/**
	 * The upload is looked for under avatar[] first, then avatar; a missing or empty file fails.
	 */
	private Map<String, Object> updateAvatar(Params p) {
		Map<String, Object> u = user(p);
		if (u == null) {
			return needLogin();
		}
		Params.Upload file = p.upload("avatar[]");
		if (file == null) {
			file = p.upload("avatar");
		}
		if (file == null || file.data.length == 0) {
			return fail("请选择图片");
		}
		// The extension is kept only if it is jpg, jpeg, png or gif in any case, and it is stored
		// in lowercase. Anything else, or no dot, saves as .jpg. The name is u_id, an underscore
		// and the current millis, so each upload makes a new file.
		String ext = ".jpg";
		int dot = file.filename.lastIndexOf('.');
		if (dot >= 0 && file.filename.substring(dot).toLowerCase().matches("\\.(jpg|jpeg|png|gif)")) {
			ext = file.filename.substring(dot).toLowerCase();
		}
		String name = s(u, "u_id") + "_" + System.currentTimeMillis() + ext;
		File dir = new File(uploadDir, "avatar");
		// The result of mkdirs is not checked; if the folder is missing, opening the file throws
		// an IOException, which gives the upload failure.
		dir.mkdirs();
		try {
			OutputStream out = new FileOutputStream(new File(dir, name));
			try {
				out.write(file.data);
			} finally {
				out.close();
			}
		} catch (IOException e) {
			return fail("上传失败");
		}
		// The public URL is settings.upload_base plus the relative path. It is stored on the user
		// and returned as data as a plain string.
		String url = s(settings, "upload_base") + "avatar/" + name;
		u.put("u_avatar", url);
		return data(ok("上传成功"), url);
	}

	/**
	 * type is a comma list of balance, salary and cash, and all three are used when it is empty.
	 * Parts must match exactly after splitting, so "balance, cash" drops cash because of the
	 * space.
	 */
	private Map<String, Object> accountInfo(Params p) {
		Map<String, Object> u = user(p);
		if (u == null) {
			return needLogin();
		}
		String type = p.get("type").length() == 0 ? "balance,salary,cash" : p.get("type");
		Map<String, Object> d = new LinkedHashMap<String, Object>();
		List<String> parts = Arrays.asList(type.split(","));
		if (parts.contains("balance")) {
			d.put("balance", balance(s(u, "u_id")));
		}
		if (parts.contains("salary")) {
			d.put("salaryinfo", salaryInfo(s(u, "u_id")));
		}
		if (parts.contains("cash")) {
			d.put("cashinfo", cashInfo(s(u, "u_id")));
		}
		return data(ok("ok"), d);
	}

	/**
	 * Unlike accountInfo, parts is tested with String.contains on the whole string, so any
	 * substring match adds that figure.
	 */
	private Map<String, Object> userOut(Map<String, Object> u, String parts) {
		Map<String, Object> o = new LinkedHashMap<String, Object>();
		o.put("u_id", s(u, "u_id"));
		o.put("u_username", s(u, "u_username"));
		o.put("u_realname", s(u, "u_realname"));
		o.put("u_nickname", s(u, "u_nickname"));
		o.put("u_avatar", s(u, "u_avatar"));
		o.put("invite_code", s(u, "invite_code"));
		if (parts.contains("balance")) {
			o.put("balance", balance(s(u, "u_id")));
		}
		if (parts.contains("salary")) {
			o.put("salaryinfo", salaryInfo(s(u, "u_id")));
		}
		if (parts.contains("cash")) {
			o.put("cashinfo", cashInfo(s(u, "u_id")));
		}
		return o;
	}

	// ------------------------------------------------------------------ money

	private long balanceCents(String uid) {
		// Salaries with status 2 are added and every cash request is subtracted, whatever its
		// status, so pending withdrawals already reduce the balance. Example: salaries 300 (status
		// 2) and 50 (status 1) with a 49.5 cash give 30000 − 4950 = 25050 cents.
		long cents = 0;
		for (Map<String, Object> s : rowsOf("salaries", uid)) {
			if (num(s.get("status")) == 2) {
				cents += cents(s(s, "num"));
			}
		}
		for (Map<String, Object> c : rowsOf("cashes", uid)) {
			cents -= cents(s(c, "num"));
		}
		return cents;
	}

	/** Yuan, with cents only when there are any (e.g. "250" or "250.5"). */
	private String balance(String uid) {
		// A negative total is shown as 0.
		return yuan(Math.max(0, balanceCents(uid)));
	}

	/**
	 * Salaries with status 2 count as got and every other status as waiting; the total is their
	 * sum. All three go through yuan().
	 */
	private Map<String, Object> salaryInfo(String uid) {
		long wait = 0;
		long got = 0;
		for (Map<String, Object> s : rowsOf("salaries", uid)) {
			if (num(s.get("status")) == 2) {
				got += cents(s(s, "num"));
			} else {
				wait += cents(s(s, "num"));
			}
		}
		Map<String, Object> o = new LinkedHashMap<String, Object>();
		o.put("waitsalary", yuan(wait));
		o.put("totalsalary", yuan(wait + got));
		o.put("getsalary", yuan(got));
		return o;
	}

	/**
	 * Cash requests with status 3 count as done and the rest as waiting. Each figure is a whole
	 * number from integer division by 100, so fractions are cut: 4950 cents shows as 49.
	 */
	private Map<String, Object> cashInfo(String uid) {
		long total = 0;
		long done = 0;
		for (Map<String, Object> c : rowsOf("cashes", uid)) {
			total += cents(s(c, "num"));
			if (num(c.get("status")) == 3) {
				done += cents(s(c, "num"));
			}
		}
		Map<String, Object> o = new LinkedHashMap<String, Object>();
		o.put("totalcash", Long.valueOf(total / 100));
		o.put("waitcash", Long.valueOf((total - done) / 100));
		o.put("getcash", Long.valueOf(done / 100));
		return o;
	}

	/**
	 * Turns decimal text into whole cents, with digits past the second cut by longValue. So
	 * "12.345" gives 1234 and "12" gives 1200. Text that is not a number gives 0, which applyCash
	 * refuses as no amount.
	 */
	private static long cents(String amount) {
		try {
			return new BigDecimal(amount.trim()).movePointRight(2).longValue();
		} catch (RuntimeException e) {
			return 0;
		}
	}

	/**
	 * Turns cents back into yuan text without trailing zeros: 25050 gives 250.5 and 30000 gives
	 * 300.
	 */
	private static String yuan(long cents) {
		return new BigDecimal(cents).movePointLeft(2).stripTrailingZeros().toPlainString();
	}

	/**
	 * The user's cards, newest first and paged; the number is returned as stored.
	 */
	private Map<String, Object> cardList(Params p) {
		Map<String, Object> u = user(p);
		if (u == null) {
			return needLogin();
		}
		List<Map<String, Object>> rows = rowsOf("cards", s(u, "u_id"));
		sort(rows, "newest", null);
		List<Object> out = new ArrayList<Object>();
		for (Map<String, Object> c : rows) {
			Map<String, Object> o = new LinkedHashMap<String, Object>();
			o.put("b_id", s(c, "b_id"));
			o.put("name", s(c, "name"));
			o.put("depositname", s(c, "depositname"));
			o.put("banknumber", s(c, "banknumber"));
			out.add(o);
		}
		return page(out, p);
	}

	/**
	 * Spaces are removed from the number before the 10-to-19-digit check and the duplicate check,
	 * so a spaced and an unspaced form count as one card. Duplicates are checked only among this
	 * user's cards.
	 */
	private Map<String, Object> addCard(Params p) {
		Map<String, Object> u = user(p);
		if (u == null) {
			return needLogin();
		}
		String number = p.get("banknumber").replace(" ", "");
		if (p.get("name").trim().length() == 0) {
			return fail("请输入持卡人姓名");
		}
		if (p.get("depositname").trim().length() == 0) {
			return fail("请输入开户银行");
		}
		if (!number.matches("\\d{10,19}")) {
			return fail("请输入正确的银行卡号");
		}
		for (Map<String, Object> c : rowsOf("cards", s(u, "u_id"))) {
			if (number.equals(s(c, "banknumber"))) {
				return fail("该银行卡已添加");
			}
		}
		Map<String, Object> c = new LinkedHashMap<String, Object>();
		c.put("b_id", nextId("cards", "b_id"));
		c.put("u_id", s(u, "u_id"));
		c.put("name", p.get("name").trim());
		c.put("depositname", p.get("depositname").trim());
		c.put("banknumber", number);
		c.put("addtime", now());
		table("cards").add(c);
		return ok("添加成功");
	}

	/**
	 * Removes through the iterator so the table can shrink during the scan. The card must belong
	 * to the requesting user; otherwise the reply is the not-found failure.
	 */
	private Map<String, Object> delCard(Params p) {
		Map<String, Object> u = user(p);
		if (u == null) {
			return needLogin();
		}
		Iterator<Map<String, Object>> it = table("cards").iterator();
		while (it.hasNext()) {
			Map<String, Object> c = it.next();
			if (s(c, "b_id").equals(p.get("b_id")) && s(c, "u_id").equals(s(u, "u_id"))) {
				it.remove();
				return ok("删除成功");
			}
		}
		return fail("银行卡不存在");
	}

	/**
	 * Checks run in order: amount above zero, at most settings.cash_max yuan (cash_max 5000 allows
	 * 500000 cents), no more than balanceCents, a card number given, then a code of type "3" sent
	 * to the user's current phone. The name, bank and number are stored as sent, without being
	 * looked up in cards.
	 */
	private Map<String, Object> applyCash(Params p) {
		Map<String, Object> u = user(p);
		if (u == null) {
			return needLogin();
		}
		long amount = cents(p.get("num"));
		if (amount <= 0) {
			return fail("请输入正确的提现金额");
		}
		long max = num(settings.get("cash_max"));
		if (amount > max * 100) {
			return fail("单次提现不能超过" + max + "元");
		}
		if (amount > balanceCents(s(u, "u_id"))) {
			return fail("余额不足");
		}
		if (p.get("banknumber").length() == 0) {
			return fail("请选择银行卡");
		}
		if (!useCode(s(u, "u_username"), "3", p.get("code"))) {
			return fail("验证码错误或已过期");
		}
		// One timestamp is shared, so the cashes row and its bills row carry the same addtime. The
		// cashes status is stored as a number and the bill status as text.
		String time = now();
		Map<String, Object> c = new LinkedHashMap<String, Object>();
		c.put("id", nextId("cashes", "id"));
		c.put("u_id", s(u, "u_id"));
		c.put("num", yuan(amount));
		c.put("name", p.get("name"));
		c.put("depositname", p.get("depositname"));
		c.put("banknumber", p.get("banknumber"));
		c.put("status", Long.valueOf(1));
		c.put("addtime", time);
		c.put("banktime", "");
		table("cashes").add(c);
		Map<String, Object> b = new LinkedHashMap<String, Object>();
		b.put("id", nextId("bills", "id"));
		b.put("u_id", s(u, "u_id"));
		b.put("descs", "提现");
		b.put("num", yuan(amount));
		b.put("status", "2");
		b.put("addtime", time);
		table("bills").add(b);
		return ok("申请提现成功");
	}

	/**
	 * The optional status filter compares numbers through num(), so "02" matches 2. status_str
	 * looks up the label in db.salary_status by the status as text.
	 */
	private Map<String, Object> salaryList(Params p) {
		Map<String, Object> u = user(p);
		if (u == null) {
			return needLogin();
		}
		Map<String, Object> names = map(db.get("salary_status"));
		List<Map<String, Object>> rows = rowsOf("salaries", s(u, "u_id"));
		sort(rows, "newest", null);
		List<Object> out = new ArrayList<Object>();
		for (Map<String, Object> s : rows) {
			if (p.get("status").length() > 0 && num(p.get("status")) != num(s.get("status"))) {
				continue;
			}
			Map<String, Object> o = new LinkedHashMap<String, Object>();
			o.put("status", Long.valueOf(num(s.get("status"))));
			o.put("status_str", s(names, s(s, "status")));
			o.put("desc", s(s, "desc"));
			o.put("num", s(s, "num"));
			o.put("addtime", s(s, "addtime"));
			out.add(o);
		}
		return page(out, p);
	}

	/**
	 * status is sent as a number through num(); the other fields are sent as text.
	 */
	private Map<String, Object> cashList(Params p) {
		Map<String, Object> u = user(p);
		if (u == null) {
			return needLogin();
		}
		List<Map<String, Object>> rows = rowsOf("cashes", s(u, "u_id"));
		sort(rows, "newest", null);
		List<Object> out = new ArrayList<Object>();
		for (Map<String, Object> c : rows) {
			Map<String, Object> o = new LinkedHashMap<String, Object>();
			o.put("status", Long.valueOf(num(c.get("status"))));
			o.put("num", s(c, "num"));
			o.put("addtime", s(c, "addtime"));
			o.put("banktime", s(c, "banktime"));
			o.put("banknumber", s(c, "banknumber"));
			o.put("depositname", s(c, "depositname"));
			o.put("name", s(c, "name"));
			out.add(o);
		}
		return page(out, p);
	}

	/**
	 * Unlike salaryList's numeric filter, the status filter here compares the text exactly.
	 */
	private Map<String, Object> billList(Params p) {
		Map<String, Object> u = user(p);
		if (u == null) {
			return needLogin();
		}
		List<Map<String, Object>> rows = rowsOf("bills", s(u, "u_id"));
		sort(rows, "newest", null);
		List<Object> out = new ArrayList<Object>();
		for (Map<String, Object> b : rows) {
			if (p.get("status").length() > 0 && !p.get("status").equals(s(b, "status"))) {
				continue;
			}
			Map<String, Object> o = new LinkedHashMap<String, Object>();
			o.put("descs", s(b, "descs"));
			o.put("addtime", s(b, "addtime"));
			o.put("num", s(b, "num"));
			o.put("status", s(b, "status"));
			out.add(o);
		}
		return page(out, p);
	}

	// ------------------------------------------------------------------ filters and lists

	private Map<String, Object> filterDic(Params p, String type) {
		// Regions are limited to the resolved city, and categories are the whole tree with one
		// level of children. Sort options come from db.sorts under the given type, and a missing
		// entry gives an empty list.
		String city = cityKey(p);
		List<Object> region = new ArrayList<Object>();
		for (Map<String, Object> r : table("regions")) {
			if (city.equals(s(r, "city"))) {
				Map<String, Object> o = new LinkedHashMap<String, Object>();
				o.put("id", s(r, "id"));
				o.put("name", s(r, "name"));
				region.add(o);
			}
		}
		List<Object> category = new ArrayList<Object>();
		for (Map<String, Object> c : table("categories")) {
			Map<String, Object> o = new LinkedHashMap<String, Object>();
			o.put("id", s(c, "id"));
			o.put("name", s(c, "name"));
			List<Object> children = new ArrayList<Object>();
			for (Object ch : list(c.get("children"))) {
				Map<String, Object> child = new LinkedHashMap<String, Object>();
				child.put("id", s(map(ch), "id"));
				child.put("name", s(map(ch), "name"));
				children.add(child);
			}
			o.put("children", children);
			category.add(o);
		}
		List<Object> sort = new ArrayList<Object>();
		for (Object o : list(map(db.get("sorts")).get(type))) {
			Map<String, Object> x = new LinkedHashMap<String, Object>();
			x.put("id", s(map(o), "id"));
			x.put("name", s(map(o), "name"));
			sort.add(x);
		}
		Map<String, Object> d = new LinkedHashMap<String, Object>();
		d.put("region", region);
		d.put("category", category);
		d.put("sort", sort);
		return data(ok("ok"), d);
	}

	/**
	 * Filters run in order: keyword in name, address or category names (ignoring case), area,
	 * category, then coupon type. The rows are then sorted by sort_id. Without a page parameter
	 * the full list is returned unpaged, and head then carries no paging figures.
	 */
	private Map<String, Object> schoolList(Params p) {
		String city = cityKey(p);
		double[] loc = location(p);
		Map<String, Object> viewer = user(p);
		String keywords = p.get("keywords").trim().toLowerCase();
		String couponType = p.get("filter_coupon_type");
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> s : schoolsOf(city)) {
			if (keywords.length() > 0 && !s(s, "name").toLowerCase().contains(keywords)
					&& !s(s, "address").toLowerCase().contains(keywords)
					&& !categoryNames(s).toLowerCase().contains(keywords)) {
				continue;
			}
			if (!inArea(s, p, loc) || !hasCategory(strings(s.get("categories")), p.get("category_id"))) {
				continue;
			}
			if (couponType.length() > 0 && !strings(s.get("coupon_types")).contains(couponType)) {
				continue;
			}
			rows.add(s);
		}
		sort(rows, p.get("sort_id"), loc);
		List<Object> out = new ArrayList<Object>();
		for (Map<String, Object> s : rows) {
			out.add(schoolOut(s, loc, viewer));
		}
		if (!p.has("page")) {
			return data(ok("ok"), out);
		}
		return page(out, p);
	}

	/**
	 * Up to eight schools with brand "1", in table order, with no sorting or paging.
	 */
	private Map<String, Object> brandList(Params p) {
		double[] loc = location(p);
		Map<String, Object> viewer = user(p);
		List<Object> out = new ArrayList<Object>();
		for (Map<String, Object> s : schoolsOf(cityKey(p))) {
			if ("1".equals(s(s, "brand")) && out.size() < 8) {
				out.add(schoolOut(s, loc, viewer));
			}
		}
		return data(ok("ok"), out);
	}

	/**
	 * Every detail request adds one to views on the stored row before rendering, so the reply
	 * already counts this view; courses, news and try_listen do the same.
	 */
	private Map<String, Object> schoolDetail(Params p) {
		Map<String, Object> s = find("schools", "s_id", p.get("s_id"));
		if (s == null) {
			return fail("学校不存在");
		}
		s.put("views", Long.valueOf(num(s.get("views")) + 1));
		return data(ok("ok"), schoolOut(s, location(p), user(p)));
	}

	/**
	 * Each of the school's pics becomes an ad-shaped record of type link, with an empty url,
	 * pointing at the school's id and name.
	 */
	private Map<String, Object> schoolAds(Params p) {
		Map<String, Object> s = find("schools", "s_id", p.get("s_id"));
		if (s == null) {
			return fail("学校不存在");
		}
		List<Object> out = new ArrayList<Object>();
		for (String pic : strings(s.get("pics"))) {
			Map<String, Object> o = new LinkedHashMap<String, Object>();
			o.put("ad_img", pic);
			o.put("ad_type", "link");
			o.put("ad_url", "");
			o.put("ad_obj_id", s(s, "s_id"));
			o.put("ad_title", s(s, "name"));
			out.add(o);
		}
		return data(ok("ok"), out);
	}

	/**
	 * Groups the school's courses by category_id in first-seen order. list() returns the stored
	 * ArrayList itself, so each group's courses are filled in place.
	 */
	private Map<String, Object> schoolCourses(Params p) {
		Map<String, Object> s = find("schools", "s_id", p.get("s_id"));
		if (s == null) {
			return fail("学校不存在");
		}
		double[] loc = location(p);
		Map<String, Object> viewer = user(p);
		Map<String, Map<String, Object>> groups = new LinkedHashMap<String, Map<String, Object>>();
		for (Map<String, Object> c : table("courses")) {
			if (!s(c, "s_id").equals(s(s, "s_id"))) {
				continue;
			}
			String cat = s(c, "category_id");
			Map<String, Object> g = groups.get(cat);
			if (g == null) {
				g = new LinkedHashMap<String, Object>();
				g.put("category_id", cat);
				g.put("category_name", categoryName(cat));
				g.put("courses", new ArrayList<Object>());
				groups.put(cat, g);
			}
			list(g.get("courses")).add(courseOut(c, loc, viewer));
		}
		return data(ok("ok"), new ArrayList<Object>(groups.values()));
	}

	/**
	 * The school must exist; its teachers are then matched by s_id in table order.
	 */
	private Map<String, Object> schoolTeachers(Params p) {
		if (find("schools", "s_id", p.get("s_id")) == null) {
			return fail("学校不存在");
		}
		List<Object> out = new ArrayList<Object>();
		for (Map<String, Object> t : table("teachers")) {
			if (s(t, "s_id").equals(p.get("s_id"))) {
				out.add(teacherOut(t));
			}
		}
		return data(ok("ok"), out);
	}

	private Map<String, Object> teacherDetail(Params p) {
		Map<String, Object> t = find("teachers", "t_id", p.get("t_id"));
		if (t == null) {
			return fail("教师不存在");
		}
		return data(ok("ok"), teacherOut(t));
	}

	/**
	 * type concessional keeps only courses with an old_price, and keywords search the course title
	 * and the school name. The area filters apply to the course's school. Courses with no school
	 * row, or a school in another city, are skipped.
	 */
	private Map<String, Object> courseList(Params p) {
		String city = cityKey(p);
		double[] loc = location(p);
		Map<String, Object> viewer = user(p);
		String keywords = p.get("keywords").trim().toLowerCase();
		boolean concessional = "concessional".equals(p.get("type"));
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> c : table("courses")) {
			Map<String, Object> s = find("schools", "s_id", s(c, "s_id"));
			if (s == null || !city.equals(s(s, "city"))) {
				continue;
			}
			if (concessional && s(c, "old_price").length() == 0) {
				continue;
			}
			if (keywords.length() > 0 && !s(c, "title").toLowerCase().contains(keywords)
					&& !s(s, "name").toLowerCase().contains(keywords)) {
				continue;
			}
			// A course has a single category, wrapped in a list so hasCategory can also match the
			// category's parent.
			if (!inArea(s, p, loc) || !hasCategory(Collections.singletonList(s(c, "category_id")),
					p.get("category_id"))) {
				continue;
			}
			rows.add(c);
		}
		sort(rows, p.get("sort_id"), loc);
		List<Object> out = new ArrayList<Object>();
		for (Map<String, Object> c : rows) {
			out.add(courseOut(c, loc, viewer));
		}
		return page(out, p);
	}

	private Map<String, Object> courseDetail(Params p) {
		Map<String, Object> c = find("courses", "c_id", p.get("c_id"));
		if (c == null) {
			return fail("课程不存在");
		}
		c.put("views", Long.valueOf(num(c.get("views")) + 1));
		return data(ok("ok"), courseOut(c, location(p), user(p)));
	}

	/**
	 * There is no area filter here, and keywords search titles only.
	 */
	private Map<String, Object> newsList(Params p) {
		String keywords = p.get("keywords").trim().toLowerCase();
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> n : newsOf(cityKey(p))) {
			if (keywords.length() > 0 && !s(n, "title").toLowerCase().contains(keywords)) {
				continue;
			}
			if (!hasCategory(Collections.singletonList(s(n, "category_id")), p.get("category_id"))) {
				continue;
			}
			rows.add(n);
		}
		sort(rows, p.get("sort_id"), null);
		List<Object> out = new ArrayList<Object>();
		for (Map<String, Object> n : rows) {
			out.add(newsOut(n));
		}
		return page(out, p);
	}

	private Map<String, Object> newsDetail(Params p) {
		Map<String, Object> n = find("news", "n_id", p.get("n_id"));
		if (n == null) {
			return fail("资讯不存在");
		}
		n.put("views", Long.valueOf(num(n.get("views")) + 1));
		return data(ok("ok"), newsOut(n));
	}

	/**
	 * Classes whose enddate sorts before today's yyyy-MM-dd text are hidden, and an empty enddate
	 * counts as before any date. Keywords, area and category then filter as in courseList.
	 */
	private Map<String, Object> tryListenList(Params p) {
		String city = cityKey(p);
		double[] loc = location(p);
		String keywords = p.get("keywords").trim().toLowerCase();
		String today = today();
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> t : table("try_listen")) {
			Map<String, Object> s = find("schools", "s_id", s(t, "s_id"));
			if (s == null || !city.equals(s(s, "city")) || s(t, "enddate").compareTo(today) < 0) {
				continue;
			}
			if (keywords.length() > 0 && !s(t, "title").toLowerCase().contains(keywords)
					&& !s(s, "name").toLowerCase().contains(keywords)) {
				continue;
			}
			if (!inArea(s, p, loc) || !hasCategory(Collections.singletonList(s(t, "category_id")),
					p.get("category_id"))) {
				continue;
			}
			rows.add(t);
		}
		sort(rows, p.get("sort_id"), loc);
		List<Object> out = new ArrayList<Object>();
		for (Map<String, Object> t : rows) {
			out.add(tryListenOut(t, loc));
		}
		return page(out, p);
	}

	private Map<String, Object> tryListenDetail(Params p) {
		Map<String, Object> t = find("try_listen", "t_id", p.get("t_id"));
		if (t == null) {
			return fail("试听课不存在");
		}
		t.put("views", Long.valueOf(num(t.get("views")) + 1));
		return data(ok("ok"), tryListenOut(t, location(p)));
	}

	// ------------------------------------------------------------------ actions

	private Map<String, Object> consultSchool(Params p) {
		// Stores the name, tel and content exactly as sent; only the login and the school's
		// existence are checked.
		Map<String, Object> u = user(p);
		if (u == null) {
			return needLogin();
		}
		if (find("schools", "s_id", p.get("s_id")) == null) {
			return fail("学校不存在");
		}
		Map<String, Object> c = new LinkedHashMap<String, Object>();
		c.put("id", nextId("consults", "id"));
		c.put("u_id", s(u, "u_id"));
		c.put("s_id", p.get("s_id"));
		c.put("name", p.get("name"));
		c.put("tel", p.get("tel"));
		c.put("content", p.get("content"));
		c.put("addtime", now());
		table("consults").add(c);
		return ok("咨询已提交，学校将尽快联系您");
	}

	/**
	 * One sign-up per user and course; a second attempt fails before anything is written.
	 */
	private Map<String, Object> courseSign(Params p) {
		Map<String, Object> u = user(p);
		if (u == null) {
			return needLogin();
		}
		if (find("courses", "c_id", p.get("c_id")) == null) {
			return fail("课程不存在");
		}
		for (Map<String, Object> s : rowsOf("course_signs", s(u, "u_id"))) {
			if (s(s, "c_id").equals(p.get("c_id"))) {
				return fail("您已报名该课程");
			}
		}
		Map<String, Object> s = new LinkedHashMap<String, Object>();
		s.put("id", nextId("course_signs", "id"));
		s.put("u_id", s(u, "u_id"));
		s.put("c_id", p.get("c_id"));
		s.put("name", p.get("name"));
		s.put("tel", p.get("tel"));
		s.put("status", "已报名");
		s.put("addtime", now());
		table("course_signs").add(s);
		return ok("报名成功，学校将尽快联系您");
	}

	/**
	 * A praises row per user and school blocks a second praise. The school's praises counter,
	 * which sort by praises reads, is raised by one.
	 */
	private Map<String, Object> praiseSchool(Params p) {
		Map<String, Object> u = user(p);
		if (u == null) {
			return needLogin();
		}
		Map<String, Object> school = find("schools", "s_id", p.get("s_id"));
		if (school == null) {
			return fail("学校不存在");
		}
		if (praised(s(u, "u_id"), p.get("s_id"))) {
			return fail("您已经赞过了");
		}
		Map<String, Object> r = new LinkedHashMap<String, Object>();
		r.put("u_id", s(u, "u_id"));
		r.put("s_id", p.get("s_id"));
		r.put("addtime", now());
		table("praises").add(r);
		school.put("praises", Long.valueOf(num(school.get("praises")) + 1));
		return ok("点赞成功");
	}

	/**
	 * Shared by school and course collections. op_type "0" removes the entry and succeeds even
	 * when there was none; any other value adds it, at most once per user and object.
	 */
	private Map<String, Object> collect(Params p, String type, String objTable, String idKey) {
		Map<String, Object> u = user(p);
		if (u == null) {
			return needLogin();
		}
		String id = p.get(idKey);
		if (find(objTable, idKey, id) == null) {
			return fail("school".equals(type) ? "学校不存在" : "课程不存在");
		}
		Map<String, Object> existing = null;
		for (Map<String, Object> c : rowsOf("collections", s(u, "u_id"))) {
			if (type.equals(s(c, "type")) && id.equals(s(c, "obj_id"))) {
				existing = c;
			}
		}
		if ("0".equals(p.get("op_type"))) {
			if (existing != null) {
				table("collections").remove(existing);
			}
			return ok("已取消收藏");
		}
		if (existing == null) {
			Map<String, Object> c = new LinkedHashMap<String, Object>();
			c.put("u_id", s(u, "u_id"));
			c.put("type", type);
			c.put("obj_id", id);
			c.put("addtime", now());
			table("collections").add(c);
		}
		return ok("收藏成功");
	}

	/**
	 * Adds a report with status "0", empty salary and remarks, and the fields as sent, without
	 * validation.
	 */
	private Map<String, Object> reportEarnTuition(Params p) {
		Map<String, Object> u = user(p);
		if (u == null) {
			return needLogin();
		}
		Map<String, Object> r = new LinkedHashMap<String, Object>();
		r.put("id", nextId("earn_tuition", "id"));
		r.put("u_id", s(u, "u_id"));
		r.put("name", p.get("name"));
		r.put("cellphone", p.get("cellphone"));
		r.put("content", p.get("content"));
		r.put("status", "0");
		r.put("status_desc", "待审核");
		r.put("salary", "");
		r.put("remarks", "");
		r.put("datetime", now());
		table("earn_tuition").add(r);
		return ok("提交成功，审核通过后将发放佣金");
	}

	/**
	 * One sign-up per user and class; appoint_time is stored as the client sent it.
	 */
	private Map<String, Object> tryListenSign(Params p) {
		Map<String, Object> u = user(p);
		if (u == null) {
			return needLogin();
		}
		if (find("try_listen", "t_id", p.get("t_id")) == null) {
			return fail("试听课不存在");
		}
		for (Map<String, Object> s : rowsOf("try_listen_signs", s(u, "u_id"))) {
			if (s(s, "t_id").equals(p.get("t_id"))) {
				return fail("您已报名该试听课");
			}
		}
		Map<String, Object> s = new LinkedHashMap<String, Object>();
		s.put("id", nextId("try_listen_signs", "id"));
		s.put("u_id", s(u, "u_id"));
		s.put("t_id", p.get("t_id"));
		s.put("real_name", p.get("real_name"));
		s.put("cellphone", p.get("cellphone"));
		s.put("appoint_time", p.get("appoint_time"));
		s.put("addtime", now());
		table("try_listen_signs").add(s);
		return ok("报名成功，请按时参加试听");
	}

	// ------------------------------------------------------------------ mine

	private Map<String, Object> punchCard(Params p) {
		// One punch per user per day in the TZ calendar. A repeat returns result 2 rather than 0,
		// and call() passes that on unchanged. A new punch also adds a scores row worth
		// settings.punch_score.
		Map<String, Object> u = user(p);
		if (u == null) {
			return needLogin();
		}
		String today = today();
		for (Map<String, Object> d : rowsOf("punches", s(u, "u_id"))) {
			if (today.equals(s(d, "date"))) {
				Map<String, Object> r = fail("今天已经打过卡了");
				r.put("result", Integer.valueOf(2));
				return r;
			}
		}
		Map<String, Object> d = new LinkedHashMap<String, Object>();
		d.put("u_id", s(u, "u_id"));
		d.put("date", today);
		table("punches").add(d);
		long score = num(settings.get("punch_score"));
		Map<String, Object> s = new LinkedHashMap<String, Object>();
		s.put("id", nextId("scores", "id"));
		s.put("u_id", s(u, "u_id"));
		s.put("score", Long.valueOf(score));
		s.put("desc", "每日打卡");
		s.put("addtime", now());
		table("scores").add(s);
		return ok("打卡成功，积分+" + score);
	}

	/**
	 * Sums every score row of the user and returns the sum as a string in data.
	 */
	private Map<String, Object> totalScore(Params p) {
		Map<String, Object> u = user(p);
		if (u == null) {
			return needLogin();
		}
		long total = 0;
		for (Map<String, Object> s : rowsOf("scores", s(u, "u_id"))) {
			total += num(s.get("score"));
		}
		return data(ok("ok"), String.valueOf(total));
	}

	/**
	 * Keeps a running total. Reversing the newest-first sort gives oldest first, totals build up
	 * in that order, and each record is inserted at the front, so output is newest first with the
	 * total as it stood after that entry. Example: 5 then 10 give (+10, total 15), (+5, total 5).
	 */
	private Map<String, Object> scoreList(Params p) {
		Map<String, Object> u = user(p);
		if (u == null) {
			return needLogin();
		}
		List<Map<String, Object>> rows = rowsOf("scores", s(u, "u_id"));
		sort(rows, "newest", null);
		Collections.reverse(rows);
		List<Object> out = new ArrayList<Object>();
		long total = 0;
		for (Map<String, Object> s : rows) {
			long score = num(s.get("score"));
			total += score;
			Map<String, Object> o = new LinkedHashMap<String, Object>();
			o.put("id", s(s, "id"));
			// A non-negative score gets a plus sign; a negative one keeps its own minus.
			o.put("score", (score >= 0 ? "+" : "") + score);
			o.put("title", s(s, "desc"));
			o.put("desc", s(s, "desc"));
			o.put("addtime", s(s, "addtime"));
			o.put("total", String.valueOf(total));
			out.add(0, o);
		}
		return page(out, p);
	}

	/**
	 * Each sign-up is rendered as its course plus sign_time and sign_status. Sign-ups whose course
	 * no longer exists are skipped, so paging counts only the rest.
	 */
	private Map<String, Object> myCourseSigns(Params p) {
		Map<String, Object> u = user(p);
		if (u == null) {
			return needLogin();
		}
		double[] loc = location(p);
		List<Map<String, Object>> rows = rowsOf("course_signs", s(u, "u_id"));
		sort(rows, "newest", null);
		List<Object> out = new ArrayList<Object>();
		for (Map<String, Object> s : rows) {
			Map<String, Object> c = find("courses", "c_id", s(s, "c_id"));
			if (c != null) {
				Map<String, Object> o = courseOut(c, loc, u);
				o.put("sign_time", s(s, "addtime"));
				o.put("sign_status", s(s, "status"));
				out.add(o);
			}
		}
		return page(out, p);
	}

	/**
	 * Rendered through tryListenOut, then appoint_time is overwritten with the time chosen at
	 * sign-up instead of the class's lesson_time.
	 */
	private Map<String, Object> myTryListen(Params p) {
		Map<String, Object> u = user(p);
		if (u == null) {
			return needLogin();
		}
		double[] loc = location(p);
		List<Map<String, Object>> rows = rowsOf("try_listen_signs", s(u, "u_id"));
		sort(rows, "newest", null);
		List<Object> out = new ArrayList<Object>();
		for (Map<String, Object> s : rows) {
			Map<String, Object> t = find("try_listen", "t_id", s(s, "t_id"));
			if (t != null) {
				Map<String, Object> o = tryListenOut(t, loc);
				o.put("appoint_time", s(s, "appoint_time"));
				o.put("sign_time", s(s, "addtime"));
				out.add(o);
			}
		}
		return page(out, p);
	}

	/**
	 * type must be school or course; any other value gives an empty page because no branch adds
	 * anything.
	 */
	private Map<String, Object> myCollect(Params p) {
		Map<String, Object> u = user(p);
		if (u == null) {
			return needLogin();
		}
		String type = p.get("type");
		double[] loc = location(p);
		List<Map<String, Object>> rows = rowsOf("collections", s(u, "u_id"));
		sort(rows, "newest", null);
		List<Object> out = new ArrayList<Object>();
		for (Map<String, Object> c : rows) {
			if (!type.equals(s(c, "type"))) {
				continue;
			}
			if ("school".equals(type)) {
				Map<String, Object> s = find("schools", "s_id", s(c, "obj_id"));
				if (s != null) {
					out.add(schoolOut(s, loc, u));
				}
			} else if ("course".equals(type)) {
				Map<String, Object> course = find("courses", "c_id", s(c, "obj_id"));
				if (course != null) {
					out.add(courseOut(course, loc, u));
				}
			}
		}
		return page(out, p);
	}

	/**
	 * Sorted by datetime text descending with its own comparator, so there is no is_ad or addtime
	 * fallback as in sort().
	 */
	private Map<String, Object> myEarnTuition(Params p) {
		Map<String, Object> u = user(p);
		if (u == null) {
			return needLogin();
		}
		List<Map<String, Object>> rows = rowsOf("earn_tuition", s(u, "u_id"));
		Collections.sort(rows, new Comparator<Map<String, Object>>() {
			public int compare(Map<String, Object> a, Map<String, Object> b) {
				return s(b, "datetime").compareTo(s(a, "datetime"));
			}
		});
		List<Object> out = new ArrayList<Object>();
		for (Map<String, Object> r : rows) {
			Map<String, Object> o = new LinkedHashMap<String, Object>();
			o.put("id", s(r, "id"));
			o.put("name", s(r, "name"));
			o.put("cellphone", s(r, "cellphone"));
			o.put("content", s(r, "content"));
			o.put("status_desc", s(r, "status_desc"));
			o.put("salary", s(r, "salary"));
			o.put("remarks", s(r, "remarks"));
			o.put("datetime", s(r, "datetime"));
			out.add(o);
		}
		return page(out, p);
	}

	/**
	 * The password is checked only when pwd is sent. data is settings.share_url followed by the
	 * user's invite code.
	 */
	private Map<String, Object> qrcodeInfo(Params p) {
		Map<String, Object> u = user(p);
		if (u == null) {
			return needLogin();
		}
		if (p.get("pwd").length() > 0 && !s(u, "password").equalsIgnoreCase(p.get("pwd"))) {
			return fail("密码错误，请重新登录");
		}
		return data(ok("ok"), s(settings, "share_url") + s(u, "invite_code"));
	}

	// ------------------------------------------------------------------ coupons, invitations, messages

	private Map<String, Object> couponList(Params p) {
		// All of the user's coupons, newest first. status is sent as stored text, and its label
		// comes from db.coupon_status.
		Map<String, Object> u = user(p);
		if (u == null) {
			return needLogin();
		}
		Map<String, Object> names = map(db.get("coupon_status"));
		List<Map<String, Object>> rows = rowsOf("coupons", s(u, "u_id"));
		sort(rows, "newest", null);
		List<Object> out = new ArrayList<Object>();
		for (Map<String, Object> c : rows) {
			Map<String, Object> o = new LinkedHashMap<String, Object>();
			o.put("c_id", s(c, "c_id"));
			o.put("coupon_type", s(c, "coupon_type"));
			o.put("amount", s(c, "amount"));
			o.put("duration", s(c, "duration"));
			o.put("sign_name", s(c, "sign_name"));
			o.put("sign_tel", s(c, "sign_tel"));
			o.put("category_name", s(c, "category_name"));
			o.put("school_name", s(c, "school_name"));
			o.put("status", s(c, "status"));
			o.put("status_str", s(names, s(c, "status")));
			out.add(o);
		}
		return page(out, p);
	}

	/**
	 * Counts coupons with status "1", the status giveCoupon sets, and returns the count as a
	 * string.
	 */
	private Map<String, Object> unusedCouponNum(Params p) {
		Map<String, Object> u = user(p);
		if (u == null) {
			return needLogin();
		}
		int n = 0;
		for (Map<String, Object> c : rowsOf("coupons", s(u, "u_id"))) {
			if ("1".equals(s(c, "status"))) {
				n++;
			}
		}
		return data(ok("ok"), String.valueOf(n));
	}

	/**
	 * The coupon must belong to the user and still have status "1", and a name and phone are
	 * required. The school must accept the coupon's type and offer cate_id, either directly or as
	 * a parent. Only then is the coupon switched to status "2" and filled in, so a failed check
	 * leaves it untouched.
	 */
	private Map<String, Object> claimCoupon(Params p) {
		Map<String, Object> u = user(p);
		if (u == null) {
			return needLogin();
		}
		Map<String, Object> coupon = find("coupons", "c_id", p.get("c_id"));
		if (coupon == null || !s(coupon, "u_id").equals(s(u, "u_id")) || !"1".equals(s(coupon, "status"))) {
			return fail("该现金券不可领取");
		}
		if (p.get("sign_name").trim().length() == 0 || p.get("sign_tel").trim().length() == 0) {
			return fail("请填写姓名和电话");
		}
		Map<String, Object> school = find("schools", "s_id", p.get("s_id"));
		if (school == null) {
			return fail("请选择学校");
		}
		if (!strings(school.get("coupon_types")).contains(s(coupon, "coupon_type"))) {
			return fail("该学校不接受此现金券");
		}
		String cate = p.get("cate_id");
		if (cate.length() == 0 || !hasCategory(strings(school.get("categories")), cate)) {
			return fail("该学校没有此分类的课程");
		}
		coupon.put("status", "2");
		coupon.put("sign_name", p.get("sign_name").trim());
		coupon.put("sign_tel", p.get("sign_tel").trim());
		coupon.put("s_id", s(school, "s_id"));
		coupon.put("cate_id", cate);
		coupon.put("category_name", categoryName(cate));
		coupon.put("school_name", s(school, "name"));
		coupon.put("signtime", now());
		return ok("领取成功，学校将尽快联系您");
	}

	/**
	 * {code} in settings.invite_description is replaced with the user's own code.
	 */
	private Map<String, Object> myInvite(Params p) {
		Map<String, Object> u = user(p);
		if (u == null) {
			return needLogin();
		}
		String code = s(u, "invite_code");
		Map<String, Object> d = new LinkedHashMap<String, Object>();
		d.put("invite_code", code);
		d.put("description", s(settings, "invite_description").replace("{code}", code));
		d.put("url", s(settings, "share_url") + code);
		return data(ok("ok"), d);
	}

	/**
	 * An 11-character invitee phone is masked to its first three and last four characters with
	 * four stars between. An invitee row that no longer exists gives empty name fields.
	 */
	private Map<String, Object> inviteRecords(Params p) {
		Map<String, Object> u = user(p);
		if (u == null) {
			return needLogin();
		}
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> i : table("invitations")) {
			if (s(i, "inviter").equals(s(u, "u_id"))) {
				rows.add(i);
			}
		}
		sort(rows, "newest", null);
		List<Object> out = new ArrayList<Object>();
		for (Map<String, Object> i : rows) {
			Map<String, Object> invitee = find("users", "u_id", s(i, "invitee"));
			String phone = invitee == null ? "" : s(invitee, "u_username");
			Map<String, Object> o = new LinkedHashMap<String, Object>();
			o.put("u_username", phone.length() == 11 ? phone.substring(0, 3) + "****" + phone.substring(7) : phone);
			o.put("u_nickname", invitee == null ? "" : s(invitee, "u_nickname"));
			o.put("addtime", s(i, "addtime"));
			o.put("reward", s(i, "reward"));
			out.add(o);
		}
		return page(out, p);
	}

	/**
	 * The user's messages, newest first; isread is passed through as stored.
	 */
	private Map<String, Object> messageList(Params p) {
		Map<String, Object> u = user(p);
		if (u == null) {
			return needLogin();
		}
		List<Map<String, Object>> rows = rowsOf("messages", s(u, "u_id"));
		sort(rows, "newest", null);
		List<Object> out = new ArrayList<Object>();
		for (Map<String, Object> m : rows) {
			Map<String, Object> o = new LinkedHashMap<String, Object>();
			o.put("m_id", s(m, "m_id"));
			o.put("title", s(m, "title"));
			o.put("content", s(m, "content"));
			o.put("addtime", s(m, "addtime"));
			o.put("isread", s(m, "isread"));
			out.add(o);
		}
		return page(out, p);
	}

	/**
	 * Needs no login and only non-blank content. u_id and deviceid are stored as sent, without
	 * lookup.
	 */
	private Map<String, Object> feedback(Params p) {
		if (p.get("content").trim().length() == 0) {
			return fail("请输入反馈内容");
		}
		Map<String, Object> f = new LinkedHashMap<String, Object>();
		f.put("content", p.get("content"));
		f.put("tel", p.get("tel"));
		f.put("u_id", p.get("u_id"));
		f.put("deviceid", p.get("deviceid"));
		f.put("ver", p.has("ver") ? p.get("ver") : p.get("v"));
		f.put("addtime", now());
		table("feedback").add(f);
		return ok("感谢您的反馈");
	}

	// ------------------------------------------------------------------ records

	private Map<String, Object> schoolOut(Map<String, Object> s, double[] loc, Map<String, Object> viewer) {
		// name is copied into name, title and s_name, and thumb into thumb and logo. A null viewer
		// gives an empty uid, and rowsOf matches nothing for an empty uid, so iscollected and
		// ispraised come out "0".
		String uid = viewer == null ? "" : s(viewer, "u_id");
		Map<String, Object> o = new LinkedHashMap<String, Object>();
		o.put("s_id", s(s, "s_id"));
		o.put("name", s(s, "name"));
		o.put("title", s(s, "name"));
		o.put("s_name", s(s, "name"));
		o.put("thumb", s(s, "thumb"));
		o.put("logo", s(s, "thumb"));
		o.put("praises", s(s, "praises"));
		o.put("views", s(s, "views"));
		o.put("address", s(s, "address"));
		o.put("metro_station", s(s, "metro_station"));
		o.put("bus_station", s(s, "bus_station"));
		o.put("introduction", s(s, "introduction"));
		o.put("des", s(s, "des"));
		o.put("tel", s(s, "tel"));
		o.put("is_ad", s(s, "is_ad"));
		o.put("category_name", categoryNames(s));
		o.put("region_name", regionName(s(s, "region_id")));
		o.put("distance", distanceText(s, loc));
		o.put("coupon_description", s(s, "coupon_description"));
		o.put("iscollected", collected(uid, "school", s(s, "s_id")) ? "1" : "0");
		o.put("ispraised", praised(uid, s(s, "s_id")) ? "1" : "0");
		return o;
	}

	/**
	 * A missing school becomes an empty map, so address, school, tel and distance come out empty.
	 * price is "￥" plus price, with the old price appended in full-width brackets when present;
	 * price 199 and old_price 299 give ￥199（原价￥299）. An empty price stays empty even when there is
	 * an old price.
	 */
	private Map<String, Object> courseOut(Map<String, Object> c, double[] loc, Map<String, Object> viewer) {
		String uid = viewer == null ? "" : s(viewer, "u_id");
		Map<String, Object> s = find("schools", "s_id", s(c, "s_id"));
		if (s == null) {
			s = new LinkedHashMap<String, Object>();
		}
		String price = s(c, "price").length() == 0 ? "" : "￥" + s(c, "price");
		if (price.length() > 0 && s(c, "old_price").length() > 0) {
			price += "（原价￥" + s(c, "old_price") + "）";
		}
		Map<String, Object> o = new LinkedHashMap<String, Object>();
		o.put("c_id", s(c, "c_id"));
		o.put("s_id", s(c, "s_id"));
		o.put("title", s(c, "title"));
		o.put("thumb", s(c, "thumb"));
		o.put("class_hours", s(c, "class_hours"));
		o.put("price", price);
		o.put("distance", distanceText(s, loc));
		o.put("views", s(c, "views"));
		o.put("address", s(s, "address"));
		o.put("is_ad", s(c, "is_ad"));
		o.put("iscollected", collected(uid, "course", s(c, "c_id")) ? "1" : "0");
		o.put("startdate", s(c, "startdate"));
		o.put("suit_level", s(c, "suit_level"));
		o.put("school", s(s, "name"));
		o.put("category_name", categoryName(s(c, "category_id")));
		o.put("desc", s(c, "desc"));
		o.put("tel", s(s, "tel"));
		return o;
	}

	private Map<String, Object> newsOut(Map<String, Object> n) {
		Map<String, Object> o = new LinkedHashMap<String, Object>();
		o.put("n_id", s(n, "n_id"));
		o.put("type", s(n, "type"));
		o.put("title", s(n, "title"));
		o.put("thumb", s(n, "thumb"));
		o.put("addtime", s(n, "addtime"));
		o.put("views", s(n, "views"));
		o.put("is_ad", s(n, "is_ad"));
		o.put("from", s(n, "from"));
		o.put("content", s(n, "content"));
		return o;
	}

	private Map<String, Object> teacherOut(Map<String, Object> t) {
		Map<String, Object> o = new LinkedHashMap<String, Object>();
		o.put("t_id", s(t, "t_id"));
		o.put("s_id", s(t, "s_id"));
		o.put("name", s(t, "name"));
		o.put("pic", s(t, "pic"));
		o.put("qualification", s(t, "qualification"));
		o.put("introduction", s(t, "introduction"));
		return o;
	}

	/**
	 * The reply's appoint_time comes from the row's lesson_time. A missing school becomes an empty
	 * map, as in courseOut.
	 */
	private Map<String, Object> tryListenOut(Map<String, Object> t, double[] loc) {
		Map<String, Object> s = find("schools", "s_id", s(t, "s_id"));
		if (s == null) {
			s = new LinkedHashMap<String, Object>();
		}
		Map<String, Object> o = new LinkedHashMap<String, Object>();
		o.put("t_id", s(t, "t_id"));
		o.put("s_id", s(t, "s_id"));
		o.put("title", s(t, "title"));
		o.put("thumb", s(t, "thumb"));
		o.put("category", categoryName(s(t, "category_id")));
		o.put("school", s(s, "name"));
		o.put("address", s(s, "address"));
		o.put("views", s(t, "views"));
		o.put("detail", s(t, "detail"));
		o.put("tel", s(s, "tel"));
		o.put("addtime", s(t, "addtime"));
		o.put("appoint_time", s(t, "lesson_time"));
		o.put("distance", distanceText(s, loc));
		return o;
	}

	// ------------------------------------------------------------------ queries

	private List<Map<String, Object>> schoolsOf(String city) {
		// Exact match on the city key, in table order. It returns the stored rows, so changes made
		// through them reach db.
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> s : table("schools")) {
			if (city.equals(s(s, "city"))) {
				out.add(s);
			}
		}
		return out;
	}

	/** The city's news plus the national ones (empty city). */
	private List<Map<String, Object>> newsOf(String city) {
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> n : table("news")) {
			if (city.equals(s(n, "city")) || s(n, "city").length() == 0) {
				out.add(n);
			}
		}
		return out;
	}

	/** Region and "附近" filters; a school row carries region_id, lat and lng. */
	private boolean inArea(Map<String, Object> school, Params p, double[] loc) {
		// The radius filter applies only when the request also has a location, and schools without
		// numeric lat and lng are then excluded. The radius is compared in metres after num() cuts
		// it, so 1500.7 becomes 1500.
		String radius = p.get("nearby_radius");
		if (radius.length() > 0 && loc != null) {
			Double d = distance(school, loc);
			if (d == null || d > num(radius)) {
				return false;
			}
		}
		String region = p.get("region_id");
		return region.length() == 0 || region.equals(s(school, "region_id"));
	}

	/** True when id is empty, one of the child ids, or the parent of one of them. */
	private boolean hasCategory(List<String> childIds, String id) {
		if (id.length() == 0) {
			return true;
		}
		// Checking the parent lets a filter on a top-level category match rows that are tagged
		// only with its children.
		for (String child : childIds) {
			if (id.equals(child) || id.equals(parentCategory(child))) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Searches one level of children. A top-level or unknown id gives "", so it can match a filter
	 * only directly.
	 */
	private String parentCategory(String childId) {
		for (Map<String, Object> c : table("categories")) {
			for (Object ch : list(c.get("children"))) {
				if (childId.equals(s(map(ch), "id"))) {
					return s(c, "id");
				}
			}
		}
		return "";
	}

	/**
	 * Top-level ids are checked before their children; an id found nowhere gives "".
	 */
	private String categoryName(String id) {
		for (Map<String, Object> c : table("categories")) {
			if (id.equals(s(c, "id"))) {
				return s(c, "name");
			}
			for (Object ch : list(c.get("children"))) {
				if (id.equals(s(map(ch), "id"))) {
					return s(map(ch), "name");
				}
			}
		}
		return "";
	}

	/**
	 * Joins the names of the school's categories with "、", in the order of the school's category
	 * list.
	 */
	private String categoryNames(Map<String, Object> school) {
		StringBuilder sb = new StringBuilder();
		for (String id : strings(school.get("categories"))) {
			if (sb.length() > 0) {
				sb.append("、");
			}
			sb.append(categoryName(id));
		}
		return sb.toString();
	}

	private String regionName(String id) {
		Map<String, Object> r = find("regions", "id", id);
		return r == null ? "" : s(r, "name");
	}

	/**
	 * rowsOf returns nothing for an empty uid, so without a viewer this and praised are false.
	 */
	private boolean collected(String uid, String type, String id) {
		for (Map<String, Object> c : rowsOf("collections", uid)) {
			if (type.equals(s(c, "type")) && id.equals(s(c, "obj_id"))) {
				return true;
			}
		}
		return false;
	}

	private boolean praised(String uid, String sid) {
		for (Map<String, Object> r : rowsOf("praises", uid)) {
			if (sid.equals(s(r, "s_id"))) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Sorts rows by a sort id: distance (of the row's school), praises, views, newest, price_asc; the
	 * default puts ads first, then the newest.
	 */
	private void sort(List<Map<String, Object>> rows, final String sortId, final double[] loc) {
		if ("newest".equals(sortId)) {
			// addtime counts minutes: rows added in the same minute keep the later one first
			Collections.reverse(rows);
		}
		// Every branch falls back to addtime descending as text. distance uses the row itself when
		// it has lat, otherwise its school, and unknown distances sort last through MAX_VALUE.
		// Without a location, distance falls through to the default: is_ad descending. price_asc
		// reads price through num(), so decimals are cut and non-numbers count as 0.
		Collections.sort(rows, new Comparator<Map<String, Object>>() {
			public int compare(Map<String, Object> a, Map<String, Object> b) {
				int r = 0;
				if ("distance".equals(sortId) && loc != null) {
					Double da = distance(schoolOf(a), loc);
					Double db = distance(schoolOf(b), loc);
					r = Double.compare(da == null ? Double.MAX_VALUE : da, db == null ? Double.MAX_VALUE : db);
				} else if ("praises".equals(sortId)) {
					r = Long.compare(num(b.get("praises")), num(a.get("praises")));
				} else if ("views".equals(sortId)) {
					r = Long.compare(num(b.get("views")), num(a.get("views")));
				} else if ("price_asc".equals(sortId)) {
					r = Long.compare(num(a.get("price")), num(b.get("price")));
				} else if (!"newest".equals(sortId)) {
					r = s(b, "is_ad").compareTo(s(a, "is_ad"));
				}
				if (r == 0) {
					r = s(b, "addtime").compareTo(s(a, "addtime"));
				}
				return r;
			}
		});
	}

	/**
	 * A row with a lat key is treated as a school itself. Other rows are looked up by s_id, and a
	 * missing school gives an empty map, for which distance() returns null.
	 */
	private Map<String, Object> schoolOf(Map<String, Object> row) {
		if (row.containsKey("lat")) {
			return row;
		}
		Map<String, Object> s = find("schools", "s_id", s(row, "s_id"));
		return s == null ? new LinkedHashMap<String, Object>() : s;
	}

	/** The u_lat/u_long of the request, or null when absent or not numbers. */
	private static double[] location(Params p) {
		try {
			if (p.get("u_lat").length() == 0 || p.get("u_long").length() == 0) {
				return null;
			}
			// Index 0 is latitude and index 1 longitude, the order distance() reads.
			return new double[] { Double.parseDouble(p.get("u_lat")), Double.parseDouble(p.get("u_long")) };
		} catch (NumberFormatException e) {
			return null;
		}
	}

	/** Metres between the school and the location, or null. */
	private static Double distance(Map<String, Object> school, double[] loc) {
		if (loc == null || !(school.get("lat") instanceof Number) || !(school.get("lng") instanceof Number)) {
			return null;
		}
		// Haversine formula on a sphere of radius 6371000 m, with inputs in degrees. Two points
		// 0.01 degrees of latitude apart come out at about 1112 m.
		double lat1 = Math.toRadians(loc[0]);
		double lat2 = Math.toRadians(((Number) school.get("lat")).doubleValue());
		double dLat = lat2 - lat1;
		double dLng = Math.toRadians(((Number) school.get("lng")).doubleValue() - loc[1]);
		double h = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(lat1) * Math.cos(lat2)
				* Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return 6371000 * 2 * Math.atan2(Math.sqrt(h), Math.sqrt(1 - h));
	}

	/**
	 * Below 1000 m the distance is rounded to whole metres, so 850.4 gives 850m. From 1000 m it
	 * shows kilometres to one decimal, so 1234 gives 1.2km. No location or no coordinates give "".
	 */
	private static String distanceText(Map<String, Object> school, double[] loc) {
		Double d = distance(school, loc);
		if (d == null) {
			return "";
		}
		if (d < 1000) {
			return Math.round(d) + "m";
		}
		return String.format("%.1fkm", d / 1000);
	}

	/**
	 * Accepts an exact city_key or city_py. Anything else, including empty, falls back to
	 * settings.default_city, so handlers work on that city instead of failing.
	 */
	private String cityKey(Params p) {
		String city = p.get("city");
		for (Map<String, Object> c : table("cities")) {
			if (city.length() > 0 && (city.equals(s(c, "city_key")) || city.equals(s(c, "city_py")))) {
				return s(c, "city_key");
			}
		}
		return s(settings, "default_city");
	}

	/**
	 * The user is found by the u_id parameter alone. An empty or unknown id gives null, and the
	 * handlers that require a user answer that with needLogin.
	 */
	private Map<String, Object> user(Params p) {
		String uid = p.get("u_id");
		return uid.length() == 0 ? null : find("users", "u_id", uid);
	}

	/**
	 * Phones are stored in u_username. An empty phone gives null instead of matching a row with an
	 * empty username.
	 */
	private Map<String, Object> userByPhone(String phone) {
		return phone.length() == 0 ? null : find("users", "u_username", phone);
	}

	/**
	 * Rows whose u_id equals uid, in table order. An empty uid returns an empty list instead of
	 * matching rows that lack u_id.
	 */
	private List<Map<String, Object>> rowsOf(String table, String uid) {
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> r : table(table)) {
			if (uid.length() > 0 && uid.equals(s(r, "u_id"))) {
				out.add(r);
			}
		}
		return out;
	}

	// ------------------------------------------------------------------ paging and envelopes

	/** One page of the list, with the paging figures for the head (settings.page_base is page one). */
	private Map<String, Object> page(List<Object> all, Params p) {
		// pagesize falls back to default_pagesize when it is missing, zero or negative, and it is
		// capped by max_pagesize. A page below page_base is raised to it. Example: base 1, page 3,
		// size 10 over 25 items gives items 20 to 24 and totalpage (25+9)/10 = 3. A page past the
		// end gives an empty list.
		long base = num(settings.get("page_base"));
		long size = p.get("pagesize").length() == 0 ? num(settings.get("default_pagesize")) : num(p.get("pagesize"));
		if (size <= 0) {
			size = num(settings.get("default_pagesize"));
		}
		size = Math.min(size, num(settings.get("max_pagesize")));
		long page = p.get("page").length() == 0 ? base : Math.max(num(p.get("page")), base);
		long from = (page - base) * size;
		List<Object> items = new ArrayList<Object>();
		for (long i = from; i < Math.min(from + size, all.size()); i++) {
			items.add(all.get((int) i));
		}
		Map<String, Object> paging = new LinkedHashMap<String, Object>();
		paging.put("page", Long.valueOf(page));
		paging.put("pagesize", Long.valueOf(size));
		paging.put("total", Long.valueOf(all.size()));
		paging.put("totalpage", Long.valueOf((all.size() + size - 1) / size));
		Map<String, Object> r = data(ok("ok"), items);
		// call() removes _page and moves these figures into head.
		r.put("_page", paging);
		return r;
	}

	/**
	 * result 1 marks success. fail() uses 0, and punchCard's repeat case sets 2.
	 */
	private static Map<String, Object> ok(String msg) {
		Map<String, Object> r = new LinkedHashMap<String, Object>();
		r.put("result", Integer.valueOf(1));
		r.put("msg", msg);
		return r;
	}

	private static Map<String, Object> fail(String msg) {
		Map<String, Object> r = new LinkedHashMap<String, Object>();
		r.put("result", Integer.valueOf(0));
		r.put("msg", msg);
		return r;
	}

	private static Map<String, Object> needLogin() {
		return fail("请先登录");
	}

	/**
	 * Adds data to the envelope and returns the same map, so calls nest as data(ok(msg), value).
	 */
	private static Map<String, Object> data(Map<String, Object> r, Object data) {
		r.put("data", data);
		return r;
	}

	// ------------------------------------------------------------------ state helpers

	@SuppressWarnings("unchecked")
	private List<Map<String, Object>> table(String name) {
		// A missing table, or one that is not a list, is replaced by a new empty list stored in
		// db. Rows that callers add to it therefore land in db.
		Object t = db.get(name);
		if (!(t instanceof List)) {
			t = new ArrayList<Object>();
			db.put(name, t);
		}
		return (List<Map<String, Object>>) t;
	}

	/**
	 * Returns the first row whose field, read as text through s(), equals value. A whole number
	 * stored as 12.0 still matches "12".
	 */
	private Map<String, Object> find(String table, String key, String value) {
		for (Map<String, Object> r : table(table)) {
			if (value.equals(s(r, key))) {
				return r;
			}
		}
		return null;
	}

	/**
	 * One more than the largest numeric key, as text. An empty table gives "1", and non-numeric
	 * keys count as 0. Removing the top row lets its id be handed out again.
	 */
	private String nextId(String table, String key) {
		long max = 0;
		for (Map<String, Object> r : table(table)) {
			max = Math.max(max, num(r.get(key)));
		}
		return String.valueOf(max + 1);
	}

	/**
	 * Minute precision and zero-padded fields, so addtime strings order correctly when compared as
	 * text.
	 */
	private static String now() {
		return format("yyyy-MM-dd HH:mm");
	}

	private static String today() {
		return format("yyyy-MM-dd");
	}

	/**
	 * A new SimpleDateFormat is made on each call, so no formatter is shared between calls.
	 */
	private static String format(String pattern) {
		SimpleDateFormat f = new SimpleDateFormat(pattern);
		f.setTimeZone(TimeZone.getTimeZone(TZ));
		return f.format(new Date());
	}

	/**
	 * Anything that is not a map, null included, gives a new empty map that is linked to nothing,
	 * so writes to it are lost.
	 */
	@SuppressWarnings("unchecked")
	static Map<String, Object> map(Object o) {
		return o instanceof Map ? (Map<String, Object>) o : new LinkedHashMap<String, Object>();
	}

	/**
	 * Anything that is not a list gives a new empty list that is linked to nothing, so writes to
	 * it are lost.
	 */
	@SuppressWarnings("unchecked")
	private static List<Object> list(Object o) {
		return o instanceof List ? (List<Object>) o : new ArrayList<Object>();
	}

	/**
	 * Each element goes through str(), so numeric ids in the data compare as text against request
	 * parameters.
	 */
	private static List<String> strings(Object o) {
		List<String> out = new ArrayList<String>();
		for (Object x : list(o)) {
			out.add(str(x));
		}
		return out;
	}

	/**
	 * A missing field reads as "".
	 */
	static String s(Map<String, Object> row, String key) {
		return str(row.get(key));
	}

	/**
	 * A whole Double prints without its fraction, so 3.0 reads back as "3" while 2.5 stays "2.5".
	 */
	private static String str(Object v) {
		if (v == null) {
			return "";
		}
		if (v instanceof Double && ((Double) v).doubleValue() == Math.rint((Double) v)) {
			return String.valueOf(((Double) v).longValue());
		}
		return v.toString();
	}

	/** The whole number in v (a Number or digits, decimals cut), 0 when there is none. */
	private static long num(Object v) {
		// Numbers are cut by longValue, so 2.9 gives 2.
		if (v instanceof Number) {
			return ((Number) v).longValue();
		}
		try {
			// Text is trimmed, parsed as a decimal and cut, so " 42 " gives 42 and "1e3" gives
			// 1000. Empty or non-numeric text gives 0.
			return new BigDecimal(str(v).trim()).longValue();
		} catch (RuntimeException e) {
			return 0;
		}
	}
}
