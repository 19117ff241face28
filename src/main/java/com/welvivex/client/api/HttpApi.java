/*
 * Builds and sends every client request to one HTTP endpoint, where a "method" pair picks the
 * server operation, and turns the replies into model objects through the inherited getWithObject,
 * postWithObject and getListWithString helpers. Nearly every call follows the same path. It
 * collects the operation's own pairs, then appends the shared identity pairs from addCommonParams:
 * city, keys, version and device, plus the user and location when known. Paged and filtered lists
 * then add page size and filter pairs before the request is sent. The application object is the
 * shared state, supplying those identity values and the cache store. The dictionary, city list and
 * featured home data keep their last good reply in that cache, which stays usable until the next
 * midnight, and fall back to it when a fresh reply is missing or unusable.
 */
package com.welvivex.client.api;

import android.text.TextUtils;

import cn.taldeno.core.bean.VersionInfo;
import cn.taldeno.core.bean.common.CommonResultInfo;
import cn.taldeno.core.constant.CorePreferences;
import cn.taldeno.core.http.HttpAPIAdapter;
import cn.taldeno.core.http.MD5Util;
import cn.taldeno.core.http.exception.HtppApiException;
import cn.taldeno.core.http.exception.HttpParseException;
import cn.taldeno.core.http.exception.NetworkUnavailableException;
import cn.taldeno.core.json.JSONArray;
import cn.taldeno.core.json.JSONObject;
import cn.taldeno.core.reflect.ReflectUtil;
import cn.taldeno.core.util.RefreshInfo;
import cn.taldeno.core.util.TimeUtil;
import cn.taldeno.core.util.store.CacheDBService;
import cn.taldeno.core.util.store.SharedPreferencesUtil;

import com.welvivex.client.application.FyApplication;
import com.welvivex.client.model.Bill;
import com.welvivex.client.model.CardInfo;
import com.welvivex.client.model.CityInfo;
import com.welvivex.client.model.ClassCourse;
import com.welvivex.client.model.CommonListResultInfo;
import com.welvivex.client.model.ConsultSignBean;
import com.welvivex.client.model.EarnTuitionBean;
import com.welvivex.client.model.HasHeadResult;
import com.welvivex.client.model.InvitationRecordModel;
import com.welvivex.client.model.LoginResultInfo;
import com.welvivex.client.model.Message;
import com.welvivex.client.model.Money;
import com.welvivex.client.model.ReflectCommonResultInfo;
import com.welvivex.client.model.RegisterInfo;
import com.welvivex.client.model.School;
import com.welvivex.client.model.Teacher;
import com.welvivex.client.tool.CommSelectOption;
import com.welvivex.client.tool.FilterListUtil;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.http.NameValuePair;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.message.BasicNameValuePair;

/**
 * [ API 接口列表 ]<br />
 * Http请求API接口统一在此类内<br />
 * 
 * 接口主要方式 : post 普通表单提交, get get请求, 并维护本地接口缓存
 * 
 */
public class HttpApi extends HttpAPIAdapter {
	/**
	 * Read on every request for city key, version, device id, signed-in user, location and stored
	 * password, and the owner of the cache store behind getCacheResult and setCacheResult.
	 */
	private FyApplication mApplication;

	/**
	 * The single endpoint for all operations; the server operation is chosen by the "method" pair
	 * each method adds, never by the path.
	 */
	private String baseUrl = "http://www.eduapi.example/api.php";

	private SharedPreferencesUtil mPrefs;

	/**
	 * The application is handed to the adapter as its context and also kept here for the parameter
	 * and cache helpers.
	 */
	public HttpApi(SharedPreferencesUtil prefs, FyApplication mContex) {
		super(mContex);
		this.mPrefs = prefs;
		this.mApplication = mContex;
	}

	/**
	 * Sent as api_key by every addCommonParams variant and by getVerifyCode, which builds its
	 * identity pairs by hand.
	 */
	private final String API_KEY = "android";// 接口key
	/**
	 * Sent as appkey next to API_KEY on the same requests.
	 */
	private final String APP_KEY = "df";// 接口key

	@Override
	public VersionInfo getAppNewVersion() {
		// Any failure, whether network, a reply without usable data or a reflection error, is
		// logged by the catch below and leaves info null, so callers must read null as "no version
		// information".
		VersionInfo info = null;
		List<NameValuePair> olist = new ArrayList<NameValuePair>();
		try {
			olist.add(new BasicNameValuePair("method", "common.checkVersion"));
			addCommonParams(olist);
			CommonResultInfo resultInfo = getWithObject(baseUrl, olist,
					new CommonResultInfo());
			// The reply's data field must itself hold a JSON object; its keys are copied by
			// reflection onto a new VersionInfo instance.
			info = (VersionInfo) ReflectUtil.copy(VersionInfo.class,
					new JSONObject(resultInfo.getData()));
		} catch (Exception e) {
			CorePreferences.ERROR(e);
		}
		return info;
	}

	/**
	 * 添加分頁信息
	 * 
	 * @param params
	 */
	private void addPageInfo(Map<String, String> params) {
		// The page size always comes from CorePreferences.avgpage, so every list built with
		// addPageInfo shares one size and only the page number varies per call.
		params.put("pagesize", CorePreferences.avgpage + "");
	}

	/**
	 * 添加分頁信息
	 * 
	 * @param olist
	 */
	private void addPageInfo(List<NameValuePair> olist) {
		olist.add(new BasicNameValuePair("pagesize", CorePreferences.avgpage
				+ ""));
	}

	/**
	 * 填充常用HTTP参数到参数Map
	 * 
	 * @param params
	 */
	private void addCommonParams(Map<String, String> params) {
		// Map form of the shared identity parameters; unlike the list form it sends the version
		// under "v" instead of "ver" and does not call setEncode.
		params.put("city", mApplication.getCityKey());
		params.put("api_key", API_KEY);
		params.put("v", mApplication.getVersion());
		params.put("deviceid", mApplication.getDeviceId_2());
		params.put("appkey", APP_KEY);
		// User fields are added only when someone is signed in; anonymous requests omit phone and
		// u_id rather than sending empty values.
		if (mApplication.getUser_2() != null) {
			params.put("phone", mApplication.getUser_2().getU_username());
			params.put("u_id", mApplication.getUser_2().getU_id());
		}
		if (mApplication.getLocation() != null) {
			// Coordinates are turned into decimal strings by concatenating with an empty string.
			params.put("u_lat", mApplication.getLocation().getLatitude() + "");
			params.put("u_long", mApplication.getLocation().getLongitude() + "");
		}
	}

	/**
	 * 填充常用HTTP参数到参数列表
	 * 
	 * @param olist
	 */
	public void addCommonParams(List<NameValuePair> olist) {
		// Sets the adapter's request encoding to UTF-8 as a side effect, so every list-based
		// request that passes through here is sent that way; getVerifyCode does not call this
		// method and keeps whatever encoding was last set.
		setEncode("UTF-8");
		olist.add(new BasicNameValuePair("city", mApplication.getCityKey()));
		olist.add(new BasicNameValuePair("api_key", API_KEY));
		olist.add(new BasicNameValuePair("ver", mApplication.getVersion()));
		olist.add(new BasicNameValuePair("deviceid", mApplication
				.getDeviceId_2()));
		olist.add(new BasicNameValuePair("appkey", APP_KEY));
		// u_id and phone identify the signed-in user to the server; calls such as resetPassword,
		// punchCard and the "mine" lists depend on these two pairs being present.
		if (mApplication.getUser_2() != null) {
			olist.add(new BasicNameValuePair("u_id", mApplication.getUser_2()
					.getU_id()));
			olist.add(new BasicNameValuePair("phone", mApplication.getUser_2()
					.getU_username()));
		}
		// Location pairs appear only once the application has a fix; without one the server
		// receives no u_lat or u_long.
		if (mApplication.getLocation() != null) {
			olist.add(new BasicNameValuePair("u_lat", mApplication
					.getLocation().getLatitude() + ""));
			olist.add(new BasicNameValuePair("u_long", mApplication
					.getLocation().getLongitude() + ""));
		}
	}

	/**
	 * 填充常用HTTP参数到MultipartEntity实体
	 * 
	 * @param entity
	 * @throws UnsupportedEncodingException
	 */
	private void addCommonParams(MultipartEntity entity)
			throws UnsupportedEncodingException {
		// Multipart counterpart used for file uploads; each value becomes a StringBody in the
		// adapter's CHARENCODE charset, and the same user and location conditions apply.
		entity.addPart("city", new StringBody(mApplication.getCityKey(),
				Charset.forName(CHARENCODE)));
		entity.addPart("api_key", new StringBody(API_KEY, Charset
				.forName(CHARENCODE)));
		entity.addPart("ver", new StringBody(mApplication.getVersion(),
				Charset.forName(CHARENCODE)));

		entity.addPart("deviceid", new StringBody(mApplication.getDeviceId_2(),
				Charset.forName(CHARENCODE)));

		entity.addPart("appkey", new StringBody(APP_KEY, Charset
				.forName(CHARENCODE)));
		if (mApplication.getUser_2() != null) {
			entity.addPart("u_id", new StringBody(mApplication.getUser_2()
					.getU_id(), Charset.forName(CHARENCODE)));
			entity.addPart("phone", new StringBody(mApplication.getUser_2()
					.getU_username(), Charset.forName(CHARENCODE)));
		}
		if (mApplication.getLocation() != null) {
			entity.addPart("u_lat", new StringBody(mApplication.getLocation()
					.getLatitude()
					+ "", Charset.forName(CHARENCODE)));
			entity.addPart("u_long", new StringBody(mApplication.getLocation()
					.getLongitude()
					+ "", Charset.forName(CHARENCODE)));
		}
	}

	public JSONObject getCommonDictInfo() {
		// Cache-first lookup: a fresh cached copy is returned without any request. The key joins
		// city key and method name, so city key "sh" gives "sh_common.getCommonDict" and each city
		// keeps its own copy. Returns null when neither cache nor a successful reply gives data;
		// errors are logged, never thrown.
		JSONObject jsonObject = null;
		String method = "common.getCommonDict";
		String cacheKey = mApplication.getCityKey() + "_" + method;
		String result = getCacheResult(cacheKey);
		try {
			// fromNet records where the text came from so that only newly fetched data rewrites
			// the cache and its date stamp; re-saving cached text would keep renewing its
			// freshness.
			boolean fromNet = TextUtils.isEmpty(result);
			if (fromNet) {
				// 无可用缓存时从网络获取
				List<NameValuePair> olist = new ArrayList<NameValuePair>();
				olist.add(new BasicNameValuePair("method", method));
				addCommonParams(olist);
				JSONObject json = new JSONObject(getWithString(baseUrl, olist));
				// Only result == 1 counts as success; any other value leaves result empty, skips
				// parsing and caching, and the method returns null.
				if (json.getInt("result") == 1) {
					result = json.getString("data");
				}
			}
			if (!TextUtils.isEmpty(result)) {
				// Parsing happens before caching, so a reply whose data is not a JSON object
				// throws here and is never written to the cache.
				jsonObject = new JSONObject(result);
				if (fromNet) {
					setCacheResult(cacheKey, result);
				}
			}

		} catch (Exception e) {
			CorePreferences.ERROR("获取配置信息出错", e);
		}
		return jsonObject;

	}

	/**
	 * 获取验证码
	 * 
	 * @param phone
	 * @param type
	 * @return
	 * @throws NetworkUnavailableException
	 * @throws HttpParseException
	 * @throws HtppApiException
	 */
	public CommonResultInfo getVerifyCode(String phone, int type)
			throws HtppApiException, NetworkUnavailableException,
			HttpParseException {
		// The identity pairs are written out by hand instead of through addCommonParams. As a
		// result, phone is the number passed in, which is the one being verified, and no u_id or
		// location is sent even for a signed-in user.
		List<NameValuePair> olist = new ArrayList<NameValuePair>();
		olist.add(new BasicNameValuePair("method", "user.sendAuthcode"));
		// type is passed through as the integer's decimal text; which codes the server accepts is
		// decided by the callers.
		olist.add(new BasicNameValuePair("type", type + ""));
		olist.add(new BasicNameValuePair("city", mApplication.getCityKey()));
		olist.add(new BasicNameValuePair("api_key", API_KEY));
		olist.add(new BasicNameValuePair("ver", mApplication.getVersion()));
		olist.add(new BasicNameValuePair("deviceid", mApplication
				.getDeviceId_2()));
		olist.add(new BasicNameValuePair("appkey", APP_KEY));
		olist.add(new BasicNameValuePair("phone", phone));

		return getWithObject(baseUrl, olist, new CommonResultInfo());
	}

	/**
	 * 发送设备信息到服务器
	 * 
	 * @return
	 * @throws HtppApiException
	 * @throws NetworkUnavailableException
	 * @throws HttpParseException
	 */
	public CommonResultInfo sendDeviceInfo() throws HtppApiException,
			NetworkUnavailableException, HttpParseException {
		// Registers this device with the push service; besides the fixed app_src pair it relies
		// entirely on the common identity pairs.
		List<NameValuePair> olist = new ArrayList<NameValuePair>();
		olist.add(new BasicNameValuePair("method", "push.sendDeviceInfo"));
		olist.add(new BasicNameValuePair("app_src", "welvivex_user"));
		addCommonParams(olist);
		return getWithObject(baseUrl, olist, new CommonResultInfo());
	}

	/**
	 * 获取登陆基础信息
	 * 
	 * @param username
	 * @param password
	 * @param isneedtime
	 * @return
	 * @throws HtppApiException
	 * @throws NetworkUnavailableException
	 * @throws HttpParseException
	 */
	public LoginResultInfo login(String username, String password,
			boolean isneedtime) throws HtppApiException,
			NetworkUnavailableException, HttpParseException {

		List<NameValuePair> list = new ArrayList<NameValuePair>();
		list.add(new BasicNameValuePair("method", "user.login"));
		list.add(new BasicNameValuePair("username", username));
		// The password never leaves the device as typed, only as the digest from
		// MD5Util.GetMD5Code; every password field in this class is handled the same way.
		list.add(new BasicNameValuePair("password", MD5Util.GetMD5Code(password)));
		addCommonParams(list);
		// isneedtime only selects the getWithObject overload that takes 2000 as an extra argument;
		// the request pairs are identical in both branches.
		if (isneedtime) {
			return getWithObject(baseUrl, list, new LoginResultInfo(), 2000);
		} else {
			return getWithObject(baseUrl, list, new LoginResultInfo());
		}
	}

	public CommonResultInfo getBackPassword(String phone, String password,
			String code) throws HtppApiException, NetworkUnavailableException,
			HttpParseException {
		// Sets a new password for the given phone using a code obtained through getVerifyCode; the
		// new password travels as its digest under newpass.
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		list.add(new BasicNameValuePair("method", "user.password"));
		list.add(new BasicNameValuePair("phone", phone));
		list.add(new BasicNameValuePair("newpass", MD5Util
				.GetMD5Code(password)));
		list.add(new BasicNameValuePair("code", code));
		addCommonParams(list);
		return getWithObject(baseUrl, list, new CommonResultInfo());

	}

	public CommonResultInfo resetPassword(String oldpassword, String password)
			throws HtppApiException, NetworkUnavailableException,
			HttpParseException {
		// Both old and new passwords are hashed the same way, so the server compares digests; the
		// account itself is named only by the u_id and phone that addCommonParams adds when signed
		// in.
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		list.add(new BasicNameValuePair("method", "user.changePassword"));
		list.add(new BasicNameValuePair("pre_pwd", MD5Util
				.GetMD5Code(oldpassword)));
		list.add(new BasicNameValuePair("password", MD5Util
				.GetMD5Code(password)));
		addCommonParams(list);
		return getWithObject(baseUrl, list, new CommonResultInfo());
	}

	/**
	 * 用户注册
	 * 
	 * @param info
	 * @return
	 * @throws HtppApiException
	 * @throws NetworkUnavailableException
	 * @throws HttpParseException
	 */
	public LoginResultInfo register(RegisterInfo info) throws HtppApiException,
			NetworkUnavailableException, HttpParseException {
		List<NameValuePair> olist = new ArrayList<NameValuePair>();
		olist.add(new BasicNameValuePair("method", "user.register"));
		olist
				.add(new BasicNameValuePair("password", MD5Util.GetMD5Code(info
						.getPassword())));
		// The phone number doubles as the username, matching what login later sends as username.
		olist.add(new BasicNameValuePair("username", info.getPhone()));
		olist.add(new BasicNameValuePair("code", info.getCode()));
		// invite_code is sent only when an invitation code was entered, so a blank field produces
		// no pair at all.
		if (!StringUtils.isEmpty(info.getInvite_me_code()))
			olist.add(new BasicNameValuePair("invite_code", info
					.getInvite_me_code()));
		addCommonParams(olist);
		return getWithObject(baseUrl, olist, new LoginResultInfo());
	}

	/**
	 * 获取城市列表，网络获取失败时读取缓存
	 * 
	 * @return 城市列表，失败返回null
	 * @throws NetworkUnavailableException
	 * @throws HtppApiException
	 */
	public List<CityInfo> getCityConfig() throws HtppApiException,
			NetworkUnavailableException {

		// Network-first with cache fallback, the reverse order of getCommonDictInfo. readFromCache
		// keeps cached text from being written back with a new date stamp, which would otherwise
		// extend its life on every read.
		boolean readFromCache = false;
		List<CityInfo> cities = null;
		try {
			String result = "";
			List<NameValuePair> olist = new ArrayList<NameValuePair>();
			olist.add(new BasicNameValuePair("method", "home.getCityList"));
			addCommonParams(olist);
			// Network and parse failures are caught here so that the cache fallback below still
			// runs; such a failure only leaves result empty.
			try {
				JSONObject json = new JSONObject(getWithString(baseUrl, olist));
				if (json.getInt("result") == 1) {
					result = json.getString("data");
				}
			} catch (Exception e) {
				CorePreferences.ERROR("Failed to load city list.", e);
			}

			if (StringUtils.isEmpty(result)) {
				// One shared cache entry, the bare key "getCityList" with no city prefix, serves
				// every city; getVirtualCityCache reads the same entry.
				result = getCacheResult("getCityList");
				readFromCache = true;
			}
			// Reached when both the network and a fresh cache came up empty; a stale cache reads
			// as empty here because getCacheResult returns "" for it.
			if (TextUtils.isEmpty(result)) {
				CorePreferences.ERROR("Failed to load city list.");
				return null;
			}
			// Parsing as an array first makes a non-array payload throw into the outer catch, and
			// lets an empty list come back as null, so callers see null for every kind of failure.
			JSONArray resultArray = new JSONArray(result);
			if (resultArray.length() == 0) {
				CorePreferences.ERROR("Server returned empty city list.");
				return null;
			}
			cities = getListWithString(result, new CityInfo());
			// Only text that really came from the network is saved, which keeps the cache date
			// equal to the date of the last successful fetch.
			if (!readFromCache) {
				setCacheResult("getCityList", result);
			}
		} catch (Exception e) {
			CorePreferences.ERROR("Failed to load city list.", e);
			cities = null;
		}
		return cities;
	}

	/**
	 * 单个对象实现
	 * 
	 * @param jsonStr
	 * @param t
	 * @return
	 * @throws HtppApiException
	 */
	public <T> T getWithObjectFromJsonStr_app(String jsonStr, T t)
			throws HtppApiException {
		// t serves only as a class token for ReflectUtil.copy, which fills a new instance from the
		// JSON keys; any failure, including malformed cached text, is rethrown as
		// HtppApiException.
		try {
			return (T) ReflectUtil.copy(t.getClass(), new JSONObject(jsonStr));
		} catch (Exception e) {
			throw new HtppApiException("getWithObject occurs exception", e);
		}
	}

	/**
	 * 增加筛选条件
	 * 
	 * @param filterutil
	 * @param olist
	 */
	private void addFilterUtils(
			FilterListUtil<String, CommSelectOption> filterutil,
			List<NameValuePair> olist) {
		// Each selected option becomes one pair, with the map key as the parameter name and the
		// option's id as its value. Entries under the key "all" are skipped, so the server gets no
		// constraint for them, and a null filter adds nothing. Pairs follow the map's iteration
		// order.
		if (null != filterutil) {
			Iterator<Map.Entry<String, CommSelectOption>> ite = filterutil
					.getSelectMap().entrySet().iterator();
			while (ite.hasNext()) {
				Map.Entry<String, CommSelectOption> c = ite.next();
				if (!c.getKey().equals("all")) {
					olist.add(new BasicNameValuePair(c.getKey(), c.getValue()
							.getId()));
				}
			}
		}
	}

	// 获取首页广告
	public HasHeadResult getAD() throws HtppApiException,
			NetworkUnavailableException, HttpParseException {
		List<NameValuePair> olist = new ArrayList<NameValuePair>();
		olist.add(new BasicNameValuePair("method", "home.getAdList"));
		// Channel and position values are fixed for the home-page request; getSchoolAD selects its
		// ads by s_id instead.
		olist.add(new BasicNameValuePair("channel", 11 + ""));
		olist.add(new BasicNameValuePair("position", "61"));
		addCommonParams(olist);
		return getWithObject(baseUrl, olist, new HasHeadResult());
	}

	// 获取学校广告
	public HasHeadResult getSchoolAD(String school_id)
			throws HtppApiException, NetworkUnavailableException,
			HttpParseException {
		List<NameValuePair> olist = new ArrayList<NameValuePair>();
		olist.add(new BasicNameValuePair("method", "school.getAdList"));
		olist.add(new BasicNameValuePair("s_id", school_id));
		addCommonParams(olist);
		return getWithObject(baseUrl, olist, new HasHeadResult());
	}

	/**
	 * 首页数据
	 * 
	 * @return
	 * @throws HtppApiException
	 */
	public HasHeadResult getFeaturedDataList() throws HtppApiException {
		// Network-first with cache fallback: a request exception is logged rather than thrown, and
		// a reply with result other than 1 also falls through to the cache.
		List<NameValuePair> olist = new ArrayList<NameValuePair>();
		olist.add(new BasicNameValuePair("method", "home.getFeaturedDataList"));
		addCommonParams(olist);
		HasHeadResult resultObj = null;
		try {
			resultObj = getWithObject(baseUrl, olist, new HasHeadResult());
		} catch (Exception e) {
			CorePreferences.ERROR(e);
		}

		String method = "home.getFeaturedDataList";
		// This key is built from getCity(), while getCommonDictInfo uses getCityKey(), so the two
		// caches are keyed by different city values.
		String cacheKey = mApplication.getCity() + "_" + method;

		if (resultObj != null && resultObj.getResult() == 1) {
			// The whole reply object is serialized to JSON text and stored; the fallback branch
			// rebuilds a HasHeadResult from that text by reflection.
			setCacheResult(cacheKey, new JSONObject(resultObj).toString());
		} else {
			String result = getCacheResult(cacheKey);
			// A missing or stale entry yields null, while cached text that cannot be parsed makes
			// getWithObjectFromJsonStr_app throw HtppApiException out of this method.
			if (!TextUtils.isEmpty(result)) {
				resultObj = getWithObjectFromJsonStr_app(result,
						new HasHeadResult());
			} else {
				resultObj = null;
			}
		}
		return resultObj;
	}

	/**
	 * 筛选条件
	 * 
	 * @param type
	 * @return
	 * @throws HtppApiException
	 * @throws NetworkUnavailableException
	 * @throws HttpParseException
	 */
	public HasHeadResult getFilterDic(String type) throws HtppApiException,
			NetworkUnavailableException, HttpParseException {
		// type picks one of four method names; for any other value no method pair is added and the
		// request carries only the common parameters.
		List<NameValuePair> olist = new ArrayList<NameValuePair>();
		if ("school".equals(type)) {
			olist.add(new BasicNameValuePair("method", "school.getFilterDic"));
		} else if ("course".equals(type)) {
			olist.add(new BasicNameValuePair("method", "course.getFilterDic"));
		} else if ("news".equals(type)) {
			olist.add(new BasicNameValuePair("method", "news.getFilterDic"));
		} else if ("try_listen".equals(type)) {
			olist
					.add(new BasicNameValuePair("method",
							"try_listen.getFilterDic"));
		}
		addCommonParams(olist);
		return getWithObject(baseUrl, olist, new HasHeadResult());
	}

	// 获取学校信息
	public HasHeadResult getSchoolList(RefreshInfo refreshInfo,
			FilterListUtil<String, CommSelectOption> filterutils,
			String school_name) throws HtppApiException,
			NetworkUnavailableException, HttpParseException {
		// Paged search: the page number comes from refreshInfo, keywords is sent only when
		// non-empty, and page size and filter pairs follow the common pairs.
		List<NameValuePair> olist = new ArrayList<NameValuePair>();
		olist.add(new BasicNameValuePair("method", "school.getListByFilter"));
		olist
				.add(new BasicNameValuePair("page", refreshInfo.page + ""));
		if (!StringUtils.isEmpty(school_name)) {
			olist.add(new BasicNameValuePair("keywords", school_name));
		}
		addCommonParams(olist);
		addPageInfo(olist);
		addFilterUtils(filterutils, olist);
		return getWithObject(baseUrl, olist, new HasHeadResult());
	}

	// 获取热门推荐的学校
	public ReflectCommonResultInfo<List<School>> getBrandSchoolList() throws HtppApiException,
			NetworkUnavailableException, HttpParseException {
		// Unpaged list whose reply is parsed straight into a typed list of School objects.
		List<NameValuePair> olist = new ArrayList<NameValuePair>();
		olist.add(new BasicNameValuePair("method", "school.getBrandList"));
		addCommonParams(olist);
		return getWithObject(baseUrl, olist, new ReflectCommonResultInfo<List<School>>());
	}

	// 获取学校详情
	public HasHeadResult getSchoolDetailById(String school_id)
			throws HtppApiException, NetworkUnavailableException,
			HttpParseException {
		// Single-school lookup keyed by s_id; the same key is used by getSchoolAD,
		// getClassCourseListBySid and the teacher lists.
		List<NameValuePair> olist = new ArrayList<NameValuePair>();
		olist.add(new BasicNameValuePair("method", "school.getDetailById"));
		olist.add(new BasicNameValuePair("s_id", school_id));
		addCommonParams(olist);
		return getWithObject(baseUrl, olist, new HasHeadResult());
	}

	// 获取课程
	public HasHeadResult getCourseList(RefreshInfo refreshInfo,
			FilterListUtil<String, CommSelectOption> filterutils,
			String course_type, String course_name) throws HtppApiException,
			NetworkUnavailableException, HttpParseException {
		// Like getSchoolList, but adds an optional type pair before keywords; empty strings for
		// either are left out.
		List<NameValuePair> olist = new ArrayList<NameValuePair>();
		olist.add(new BasicNameValuePair("method", "course.getListByFilter"));
		olist
				.add(new BasicNameValuePair("page", refreshInfo.page + ""));
		if (!StringUtils.isEmpty(course_type)) {
			olist.add(new BasicNameValuePair("type", course_type));
		}

		if (!StringUtils.isEmpty(course_name)) {
			olist.add(new BasicNameValuePair("keywords", course_name));
		}
		addCommonParams(olist);
		addPageInfo(olist);
		addFilterUtils(filterutils, olist);
		return getWithObject(baseUrl, olist, new HasHeadResult());
	}

	// 获取课程详情
	public HasHeadResult getCourseDetailById(String course_id)
			throws HtppApiException, NetworkUnavailableException,
			HttpParseException {
		// Single-course lookup keyed by c_id, the same key used by submitCourseSign and
		// submitCollectCourse.
		List<NameValuePair> olist = new ArrayList<NameValuePair>();
		olist.add(new BasicNameValuePair("method", "course.getDetailById"));
		olist.add(new BasicNameValuePair("c_id", course_id));
		addCommonParams(olist);
		return getWithObject(baseUrl, olist, new HasHeadResult());
	}

	// 获取动态
	public HasHeadResult getNewsList(RefreshInfo refreshInfo, String newsName)
			throws HtppApiException, NetworkUnavailableException,
			HttpParseException {
		// Paged like the other list calls but takes no filter set, only an optional keyword.
		List<NameValuePair> olist = new ArrayList<NameValuePair>();
		olist.add(new BasicNameValuePair("method", "news.getListByFilter"));
		olist.add(new BasicNameValuePair("page", refreshInfo.page + ""));
		if (!StringUtils.isEmpty(newsName)) {
			olist.add(new BasicNameValuePair("keywords", newsName));
		}
		addCommonParams(olist);
		addPageInfo(olist);
		return getWithObject(baseUrl, olist, new HasHeadResult());
	}

	// 获取动态详情
	public HasHeadResult getNewsDetailById(String newsID, String type)
			throws HtppApiException, NetworkUnavailableException,
			HttpParseException {
		// Both n_id and type are sent unconditionally, even when empty.
		List<NameValuePair> olist = new ArrayList<NameValuePair>();
		olist.add(new BasicNameValuePair("method", "news.getDetailById"));
		olist.add(new BasicNameValuePair("n_id", newsID));
		olist.add(new BasicNameValuePair("type", type));
		addCommonParams(olist);
		return getWithObject(baseUrl, olist, new HasHeadResult());
	}

	// 获取学校课程信息
	public ReflectCommonResultInfo<List<ClassCourse>> getClassCourseListBySid(
			String schoolID) throws HtppApiException,
			NetworkUnavailableException, HttpParseException {
		// Reply is parsed directly into a typed list of ClassCourse objects for the given school.
		List<NameValuePair> olist = new ArrayList<NameValuePair>();
		olist.add(new BasicNameValuePair("method",
				"school.getCourseListBySid"));
		olist.add(new BasicNameValuePair("s_id", schoolID));
		addCommonParams(olist);
		return getWithObject(baseUrl, olist, new ReflectCommonResultInfo<List<ClassCourse>>());
	}

	// 获取学校教师信息
	public HasHeadResult getTeacherListBySid(RefreshInfo refreshInfo,
			String s_id) throws HtppApiException,
			NetworkUnavailableException, HttpParseException {
		// Sends the same pairs as the single-argument overload below; the two differ only in the
		// result type the reply is parsed into.
		List<NameValuePair> olist = new ArrayList<NameValuePair>();
		olist
				.add(new BasicNameValuePair("method",
						"school.getTeacherListBySid"));
		olist.add(new BasicNameValuePair("s_id", s_id));
		addCommonParams(olist);
		return getWithObject(baseUrl, olist, new HasHeadResult());
	}
	
	// 获取学校教师信息
	public ReflectCommonResultInfo<List<Teacher>> getTeacherListBySid(String s_id) throws HtppApiException,
			NetworkUnavailableException, HttpParseException {
		// Typed variant returning a list of Teacher objects.
		List<NameValuePair> olist = new ArrayList<NameValuePair>();
		olist
				.add(new BasicNameValuePair("method",
						"school.getTeacherListBySid"));
		olist.add(new BasicNameValuePair("s_id", s_id));
		addCommonParams(olist);
		return getWithObject(baseUrl, olist, new ReflectCommonResultInfo<List<Teacher>>());
	}


	// 获取教师详情
	public HasHeadResult getTeacherDetailById(String t_id)
			throws HtppApiException, NetworkUnavailableException,
			HttpParseException {
		// Single-teacher lookup keyed by t_id.
		List<NameValuePair> olist = new ArrayList<NameValuePair>();
		olist.add(new BasicNameValuePair("method", "teacher.getDetailById"));
		olist.add(new BasicNameValuePair("t_id", t_id));
		addCommonParams(olist);
		return getWithObject(baseUrl, olist, new HasHeadResult());
	}

	// 获取试听列表
	public HasHeadResult getTryListenInfoList(RefreshInfo refreshInfo,
			FilterListUtil<String, CommSelectOption> filterutil,
			String school_name) throws HtppApiException,
			NetworkUnavailableException, HttpParseException {
		// Same paged, keyword and filter pattern as getSchoolList, against the trial-lesson
		// operation.
		List<NameValuePair> olist = new ArrayList<NameValuePair>();
		olist.add(new BasicNameValuePair("method",
				"try_listen.getListByFilter"));
		olist
				.add(new BasicNameValuePair("page", refreshInfo.page + ""));
		if (!StringUtils.isEmpty(school_name)) {
			olist.add(new BasicNameValuePair("keywords", school_name));
		}
		addCommonParams(olist);
		addPageInfo(olist);
		addFilterUtils(filterutil, olist);
		return getWithObject(baseUrl, olist, new HasHeadResult());
	}

	// 获取试听详情
	public HasHeadResult getTryListenInfoDetailById(String tId)
			throws HtppApiException, NetworkUnavailableException,
			HttpParseException {

		// Trial-lesson detail keyed by t_id, the same key later sent by submitTryListenSign.
		List<NameValuePair> olist = new ArrayList<NameValuePair>();
		olist.add(new BasicNameValuePair("method", "try_listen.getDetailById"));
		olist.add(new BasicNameValuePair("t_id", tId));
		addCommonParams(olist);
		return getWithObject(baseUrl, olist, new HasHeadResult());
	}
	
	// 提交咨询
	public HasHeadResult submitConsult(ConsultSignBean consult) throws HtppApiException,
			NetworkUnavailableException, HttpParseException,
			UnsupportedEncodingException {
		// Sent by POST through postWithObject, unlike most calls here, so the free-text content
		// goes in the request body.
		List<NameValuePair> olist = new ArrayList<NameValuePair>();
		olist.add(new BasicNameValuePair("method", "user.consultSchool"));
		olist.add(new BasicNameValuePair("s_id", consult.getS_id()));
		olist.add(new BasicNameValuePair("name", consult.getName()));
		olist.add(new BasicNameValuePair("tel", consult.getTel()));
		olist.add(new BasicNameValuePair("content", consult.getContent()));
		addCommonParams(olist);
		return postWithObject(baseUrl, olist, new HasHeadResult());
	}
	
	// 提交报名
	public HasHeadResult submitCourseSign(ConsultSignBean consult) throws HtppApiException,
			NetworkUnavailableException, HttpParseException,
			UnsupportedEncodingException {
		// Course sign-up by POST, keyed by c_id with the contact name and phone taken from the
		// form bean.
		List<NameValuePair> olist = new ArrayList<NameValuePair>();
		olist.add(new BasicNameValuePair("method", "user.CourseSignIn"));
		olist.add(new BasicNameValuePair("c_id", consult.getC_id()));
		olist.add(new BasicNameValuePair("name", consult.getName()));
		olist.add(new BasicNameValuePair("tel", consult.getTel()));
		addCommonParams(olist);
		return postWithObject(baseUrl, olist, new HasHeadResult());
	}
	
	// 领取优惠券
	public HasHeadResult submitGetCoupon(ConsultSignBean consult, String t) 
			throws HtppApiException, NetworkUnavailableException, HttpParseException,
			UnsupportedEncodingException {
		// The form bean supplies course, category and school ids plus contact details; coupon_type
		// is added only when t is non-empty, unlike getCategorySchoolList, which always sends its
		// coupon filter.
		List<NameValuePair> olist = new ArrayList<NameValuePair>();
		olist.add(new BasicNameValuePair("method", "coupon.getCoupon"));
		olist.add(new BasicNameValuePair("c_id", consult.getC_id()));
		olist.add(new BasicNameValuePair("sign_name", consult.getName()));
		olist.add(new BasicNameValuePair("sign_tel", consult.getTel()));
		olist.add(new BasicNameValuePair("cate_id",consult.getCate_id()));
		olist.add(new BasicNameValuePair("s_id",consult.getS_id()));
		if (!StringUtils.isEmpty(t)) {
			olist.add(new BasicNameValuePair("coupon_type", t));
		} 
		addCommonParams(olist);
		return postWithObject(baseUrl, olist, new HasHeadResult());
	}
	
	// 提交点赞
	public HasHeadResult submitPraise(String s_id) throws HtppApiException,
			NetworkUnavailableException, HttpParseException,
			UnsupportedEncodingException {
		// Like on a school, keyed by s_id and sent with getWithObject.
		List<NameValuePair> olist = new ArrayList<NameValuePair>();
		olist.add(new BasicNameValuePair("method", "user.praiseShcool"));
		olist.add(new BasicNameValuePair("s_id", s_id));
		addCommonParams(olist);
		return getWithObject(baseUrl, olist, new HasHeadResult());
	}
	
	// 收藏学校
	public HasHeadResult submitCollectSchool(String s_id, String op_type) throws HtppApiException,
			NetworkUnavailableException, HttpParseException,
			UnsupportedEncodingException {
		// op_type is passed through unchanged, so one server operation serves whatever action the
		// caller names.
		List<NameValuePair> olist = new ArrayList<NameValuePair>();
		olist.add(new BasicNameValuePair("method", "user.collectSchool"));
		olist.add(new BasicNameValuePair("s_id", s_id));
		olist.add(new BasicNameValuePair("op_type", op_type));
		addCommonParams(olist);
		return getWithObject(baseUrl, olist, new HasHeadResult());
	}
	
	// 收藏课程
	public HasHeadResult submitCollectCourse(String c_id, String op_type) throws HtppApiException,
			NetworkUnavailableException, HttpParseException,
			UnsupportedEncodingException {
		List<NameValuePair> olist = new ArrayList<NameValuePair>();
		olist.add(new BasicNameValuePair("method", "user.collectCourse"));
		olist.add(new BasicNameValuePair("c_id", c_id));
		olist.add(new BasicNameValuePair("op_type", op_type));
		addCommonParams(olist);
		return getWithObject(baseUrl, olist, new HasHeadResult());
	}
	
	// 提交签到
	public HasHeadResult punchCard() throws HtppApiException,
			NetworkUnavailableException, HttpParseException,
			UnsupportedEncodingException {
		// Carries no pairs of its own; the user is identified only by the u_id and phone from
		// addCommonParams.
		List<NameValuePair> olist = new ArrayList<NameValuePair>();
		olist.add(new BasicNameValuePair("method", "mine.punchCard"));
		addCommonParams(olist);
		return getWithObject(baseUrl, olist, new HasHeadResult());
	}
		
	// 获取已报名课程列表
	public HasHeadResult getMySignedCourseList(RefreshInfo pageInfo)
			throws HtppApiException, NetworkUnavailableException,
			HttpParseException {
		// Paged list of the signed-in user's course sign-ups.
		List<NameValuePair> olist = new ArrayList<NameValuePair>();
		olist.add(new BasicNameValuePair("method", "mine.getMyCourseSign"));
		olist.add(new BasicNameValuePair("page", pageInfo.page + ""));
		addCommonParams(olist);
		addPageInfo(olist);
		return getWithObject(baseUrl, olist, new HasHeadResult());
	}

	// 我要报名试听课程
	public HasHeadResult submitTryListenSign(ConsultSignBean submitForm)
			throws HtppApiException, NetworkUnavailableException,
			HttpParseException, UnsupportedEncodingException {
		List<NameValuePair> olist = new ArrayList<NameValuePair>();
		olist.add(new BasicNameValuePair("method", "mine.try_listenSign"));
		olist.add(new BasicNameValuePair("t_id", submitForm.getT_id()));
		olist.add(new BasicNameValuePair("real_name", submitForm.getReal_name()));
		olist.add(new BasicNameValuePair("cellphone", submitForm.getCellphone()));
		// appoint_time is always the device's current date in local time as yyyyMMdd, not a date
		// the user picked.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
		olist.add(new BasicNameValuePair("appoint_time", sdf.format(new Date())));
		addCommonParams(olist);
		return getWithObject(baseUrl, olist, new HasHeadResult());
	}

	// 获取已报名试听列表
	public HasHeadResult getMySignedTryListenList(RefreshInfo pageInfo)
			throws HtppApiException, NetworkUnavailableException,
			HttpParseException {
		// Paged list of the user's trial-lesson sign-ups.
		List<NameValuePair> olist = new ArrayList<NameValuePair>();
		olist.add(new BasicNameValuePair("method", "mine.getMyTryListen"));
		olist.add(new BasicNameValuePair("page", pageInfo.page + ""));
		addCommonParams(olist);
		addPageInfo(olist);
		return getWithObject(baseUrl, olist, new HasHeadResult());
	}

	// 收藏列表
	public HasHeadResult getMyCollectedList(RefreshInfo pageInfo, String cate)
			throws HtppApiException, NetworkUnavailableException,
			HttpParseException {
		// cate selects which kind of saved item is listed and is sent as the type pair.
		List<NameValuePair> olist = new ArrayList<NameValuePair>();
		olist.add(new BasicNameValuePair("method", "mine.collect"));
		olist.add(new BasicNameValuePair("type", cate));
		olist.add(new BasicNameValuePair("page", pageInfo.page + ""));
		addCommonParams(olist);
		addPageInfo(olist);
		return getWithObject(baseUrl, olist, new HasHeadResult());
	}

	// 获取个人中心Head信息
	public HasHeadResult getTotalScore() throws HtppApiException,
			NetworkUnavailableException, HttpParseException {
		// Summary figures for the personal-centre header, identified only by the common user
		// pairs.
		List<NameValuePair> olist = new ArrayList<NameValuePair>();
		olist.add(new BasicNameValuePair("method", "mine.getMyTotalScore"));
		addCommonParams(olist);
		return getWithObject(baseUrl, olist, new HasHeadResult());
	}
	
	//获取我的优惠券子菜单未领取的优惠券个数
	public HasHeadResult getCouponUngetCount() throws HtppApiException,
	NetworkUnavailableException, HttpParseException {
		// Count of coupons not yet used, shown on the coupon menu.
		List<NameValuePair> olist = new ArrayList<NameValuePair>();
		olist.add(new BasicNameValuePair("method", "coupon.unUsedCouponNum"));
		addCommonParams(olist);
		return getWithObject(baseUrl, olist, new HasHeadResult());
	}

	
	// 我的积分具体信息
	public HasHeadResult getMyScoreInfoList(RefreshInfo pageInfo)
			throws HtppApiException, NetworkUnavailableException,
			HttpParseException {
		// Paged history of the user's score entries.
		List<NameValuePair> olist = new ArrayList<NameValuePair>();
		olist.add(new BasicNameValuePair("method", "mine.scoreInfoList"));
		olist.add(new BasicNameValuePair("page", pageInfo.page + ""));
		addCommonParams(olist);
		addPageInfo(olist);
		return getWithObject(baseUrl, olist, new HasHeadResult());
	}

	// 我要勤工提交
	public HasHeadResult reportEarnTuitionStudentInfo(EarnTuitionBean student)
			throws HtppApiException, NetworkUnavailableException,
			HttpParseException, UnsupportedEncodingException {
		// POST submission; the bean's tel value is sent under the name cellphone.
		List<NameValuePair> olist = new ArrayList<NameValuePair>();
		olist.add(new BasicNameValuePair("method", "user.reportEarnTuition"));
		olist.add(new BasicNameValuePair("name", student.getName()));
		olist.add(new BasicNameValuePair("cellphone", student.getTel()));
		olist.add(new BasicNameValuePair("content", student.getContent()));
		addCommonParams(olist);
		return postWithObject(baseUrl, olist, new HasHeadResult());
	}

	// 获取我的勤工记录列表
	public HasHeadResult getMyEarnTuition(RefreshInfo pageInfo)
			throws HtppApiException, NetworkUnavailableException,
			HttpParseException {
		// Paged list of the user's own submissions from reportEarnTuitionStudentInfo.
		List<NameValuePair> olist = new ArrayList<NameValuePair>();
		olist.add(new BasicNameValuePair("method", "mine.getMyEarnTuition"));
		olist.add(new BasicNameValuePair("page", pageInfo.page + ""));
		addCommonParams(olist);
		addPageInfo(olist);
		return getWithObject(baseUrl, olist, new HasHeadResult());
	}
	
	// 我的优惠券
	public HasHeadResult getMyCouponList(RefreshInfo pageInfo)
			throws HtppApiException, NetworkUnavailableException,
			HttpParseException {
		// Paged coupon list for the signed-in user.
		List<NameValuePair> olist = new ArrayList<NameValuePair>();
		olist.add(new BasicNameValuePair("method", "coupon.getCouponList"));
		olist.add(new BasicNameValuePair("page", pageInfo.page + ""));
		addCommonParams(olist);
		addPageInfo(olist);
		return getWithObject(baseUrl, olist, new HasHeadResult());
	}
	
	// 获取我的二维码信息
	public HasHeadResult getMyQrCodeInfo()
			throws HtppApiException, NetworkUnavailableException,
			HttpParseException {

		// pwd is the digest of the password the application has stored, added only when someone is
		// signed in.
		List<NameValuePair> olist = new ArrayList<NameValuePair>();
		olist.add(new BasicNameValuePair("method", "mine.getMyQrcodeInfo"));
		if (mApplication.getUser_2() != null) {
			olist.add(new BasicNameValuePair("pwd", MD5Util
					.GetMD5Code(mApplication.getPassword())));
		}
		addCommonParams(olist);
		return getWithObject(baseUrl, olist, new HasHeadResult());
	}

	/**
	 * 获取卡列表
	 * 
	 * @param page
	 * @param pagesize
	 * @return
	 * @throws HtppApiException
	 * @throws NetworkUnavailableException
	 * @throws HttpParseException
	 */
	public List<CardInfo> getCardList(int page, int pagesize)
			throws HtppApiException, NetworkUnavailableException,
			HttpParseException {
		// The caller supplies both page and page size here; addPageInfo is not used, so
		// CorePreferences.avgpage does not apply.
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		list.add(new BasicNameValuePair("method", "mine.getBankCardList"));
		list.add(new BasicNameValuePair("pagesize", pagesize + ""));
		list.add(new BasicNameValuePair("page", page + ""));
		addCommonParams(list);
		CommonResultInfo resultInfo = getWithObject(baseUrl, list,
				new CommonResultInfo());
		// The reply's data field is parsed as a JSON array into CardInfo items; a failed or empty
		// reply surfaces as whatever getListWithString does with that text.
		String data = resultInfo.getData();
		return getListWithString(data, new CardInfo());
	}

	/**
	 * 删除卡
	 * 
	 * @param id
	 * @return
	 * @throws HtppApiException
	 * @throws NetworkUnavailableException
	 * @throws HttpParseException
	 */
	public CommonResultInfo delCard(String id) throws HtppApiException,
			NetworkUnavailableException, HttpParseException {
		// The card to delete is named by b_id.
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		list.add(new BasicNameValuePair("method", "mine.delBankCard"));
		list.add(new BasicNameValuePair("b_id", id));
		addCommonParams(list);
		return getWithObject(baseUrl, list, new CommonResultInfo());
	}

	/**
	 * 添加卡
	 * 
	 * @param name
	 * @param depositname
	 * @param banknumber
	 * @return
	 * @throws HtppApiException
	 * @throws NetworkUnavailableException
	 * @throws HttpParseException
	 */
	public CommonResultInfo addBankCard(String name, String depositname,
			String banknumber) throws HtppApiException,
			NetworkUnavailableException, HttpParseException {
		// Field order in the list does not matter to the request; the three card fields are sent
		// as given.
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		list.add(new BasicNameValuePair("method", "mine.addBankCard"));
		list.add(new BasicNameValuePair("depositname", depositname));
		list.add(new BasicNameValuePair("name", name));
		list.add(new BasicNameValuePair("banknumber", banknumber));
		addCommonParams(list);
		return getWithObject(baseUrl, list, new CommonResultInfo());
	}

	/**
	 * 申请提现
	 * 
	 * @param num
	 * @param code
	 * @param name
	 * @param depositname
	 * @param bank
	 * @return
	 * @throws HtppApiException
	 * @throws NetworkUnavailableException
	 * @throws HttpParseException
	 */
	public CommonResultInfo applyCash(String num, String code,
			String name, String depositname, String bank)
			throws HtppApiException, NetworkUnavailableException,
			HttpParseException {
		// The bank argument is sent under banknumber, the same name addBankCard uses.
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		list.add(new BasicNameValuePair("method", "mine.applyCash"));
		list.add(new BasicNameValuePair("num", num));
		list.add(new BasicNameValuePair("code", code));
		list.add(new BasicNameValuePair("depositname", depositname));
		list.add(new BasicNameValuePair("name", name));
		list.add(new BasicNameValuePair("banknumber", bank));
		addCommonParams(list);

		return getWithObject(baseUrl, list, new CommonResultInfo());
	}

	/**
	 * 获取个人账户信息
	 * 
	 * @return
	 * @throws HtppApiException
	 * @throws NetworkUnavailableException
	 * @throws HttpParseException
	 */
	public LoginResultInfo getUserInfo(String type) throws HtppApiException,
			NetworkUnavailableException, HttpParseException {
		// type is passed through unchanged; the reply is parsed into the same LoginResultInfo
		// shape that login returns.
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		list.add(new BasicNameValuePair("method", "user.getAccountInfo"));
		list.add(new BasicNameValuePair("type", type));
		addCommonParams(list);
		return getWithObject(baseUrl, list, new LoginResultInfo());
	}

	/**
	 * 获取工资列表信息
	 * 
	 * @param page
	 * @param pagesize
	 * @return
	 * @throws HtppApiException
	 * @throws NetworkUnavailableException
	 * @throws HttpParseException
	 */
	public List<Money> getMoneyList(int status, int page, int pagesize)
			throws HtppApiException, NetworkUnavailableException,
			HttpParseException {
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		list.add(new BasicNameValuePair("method", "mine.getSalaryList"));
		list.add(new BasicNameValuePair("pagesize", pagesize + ""));
		list.add(new BasicNameValuePair("page", page + ""));
		// The status filter is sent only for positive values; 0 or a negative number omits the
		// pair entirely.
		if (status > 0)
			list.add(new BasicNameValuePair("status", status + ""));
		addCommonParams(list);
		CommonResultInfo resultInfo = getWithObject(baseUrl, list,
				new CommonResultInfo());
		String data = resultInfo.getData();
		return getListWithString(data, new Money());
	}

	/**
	 * 提现记录
	 * 
	 * @param page
	 * @param pagesize
	 * @return
	 * @throws HtppApiException
	 * @throws NetworkUnavailableException
	 * @throws HttpParseException
	 */
	public List<Money> getCashList(int status, int page, int pagesize)
			throws HtppApiException, NetworkUnavailableException,
			HttpParseException {
		// Same request and parsing shape as getMoneyList, against the cash-withdrawal record
		// operation.
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		list.add(new BasicNameValuePair("method", "mine.getCashList"));
		list.add(new BasicNameValuePair("pagesize", pagesize + ""));
		list.add(new BasicNameValuePair("page", page + ""));
		addCommonParams(list);
		CommonResultInfo resultInfo = getWithObject(baseUrl, list,
				new CommonResultInfo());
		String data = resultInfo.getData();
		return getListWithString(data, new Money());
	}

	/**
	 * HttpRequest--我的钱包的账单列表
	 * 
	 * @return BillInfoList
	 * @throws Exception
	 */
	public List<Bill> getMyBillList(String status, int page) throws Exception {
		// Unlike the other list calls this parses data through CommonListResultInfo and the local
		// getWithList helper, so a bad payload throws a plain Exception carrying the raw text.
		List<NameValuePair> olist = new ArrayList<NameValuePair>();
		olist.add(new BasicNameValuePair("method", "user.getBalanceList"));
		olist.add(new BasicNameValuePair("status", status));
		olist.add(new BasicNameValuePair("page", page + ""));
		// Page size is added before the common pairs here; order of pairs does not affect the
		// request.
		addPageInfo(olist);
		addCommonParams(olist);
		CommonListResultInfo clf = getWithObject(baseUrl, olist,
				new CommonListResultInfo());
		return getWithList(clf.getData(), new Bill());

	}

	/**
	 * Reuses school.getListByFilter without any page pairs, so the server's default paging
	 * applies; filter_coupon_type is sent even when t is empty, while category_id is added only
	 * when non-empty.
	 */
	public ReflectCommonResultInfo<List<School>> getCategorySchoolList(String cate_id, String t)
			throws HtppApiException, NetworkUnavailableException,
			HttpParseException {
		List<NameValuePair> olist = new ArrayList<NameValuePair>();
		olist.add(new BasicNameValuePair("method", "school.getListByFilter"));
		if (!StringUtils.isEmpty(cate_id)) {
			olist.add(new BasicNameValuePair("category_id", cate_id));
		}
		olist.add(new BasicNameValuePair("filter_coupon_type", t));
		addCommonParams(olist);
		return getWithObject(baseUrl, olist, new ReflectCommonResultInfo<List<School>>());
	}

	/**
	 * 用户更新用户头像接口
	 * 
	 * @return
	 * @throws HtppApiException
	 * @throws NetworkUnavailableException
	 * @throws HttpParseException
	 */
	public CommonResultInfo updateUserAvatar(File file)
			throws HtppApiException, NetworkUnavailableException,
			HttpParseException {
		try {

			// Multipart upload: the image goes under "avatar[]" and the method plus common pairs
			// are added as text parts in CHARENCODE.
			MultipartEntity entity = new MultipartEntity();
			entity.addPart("avatar[]", new FileBody(file));
			entity.addPart("method", new StringBody("user.updateAvatar",
					Charset.forName(CHARENCODE)));
			addCommonParams(entity);
			return postWithObject(baseUrl, entity, new CommonResultInfo());
		} catch (UnsupportedEncodingException e) {
			// Only the charset failure is wrapped; network and parse exceptions from
			// postWithObject propagate as declared.
			throw new HtppApiException(e);
		}

	}

	public List<Message> getMessageList(int page, int pagesize)
			throws HtppApiException, NetworkUnavailableException,
			HttpParseException {
		// Caller supplies page and page size; the data array is parsed into Message items.
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		list.add(new BasicNameValuePair("method", "my.getMessageList"));
		list.add(new BasicNameValuePair("pagesize", pagesize + ""));
		list.add(new BasicNameValuePair("page", page + ""));
		addCommonParams(list);
		CommonResultInfo resultInfo = getWithObject(baseUrl, list,
				new CommonResultInfo());
		String data = resultInfo.getData();
		return getListWithString(data, new Message());
	}

	public CommonResultInfo updateUserInfo(String realname, String nickname)
			throws HtppApiException, NetworkUnavailableException,
			HttpParseException {
		List<NameValuePair> olist = new ArrayList<NameValuePair>();
		olist.add(new BasicNameValuePair("method", "user.updateInfo"));
		// Each name is sent only when non-empty, so a blank field produces no pair rather than an
		// empty value.
		if (!StringUtils.isEmpty(realname))
			olist.add(new BasicNameValuePair("realname", realname));
		if (!StringUtils.isEmpty(nickname))
			olist.add(new BasicNameValuePair("nickname", nickname));
		addCommonParams(olist);
		return getWithObject(baseUrl, olist, new CommonResultInfo());
	}

	public LoginResultInfo updateUserMobile(String newmobile, String pwd,
			String code) throws HtppApiException, NetworkUnavailableException,
			HttpParseException {
		// Changes the account's phone number; the current password goes as its digest under pwd,
		// with the verification code.
		List<NameValuePair> olist = new ArrayList<NameValuePair>();
		olist.add(new BasicNameValuePair("method", "user.updateMobile"));
		olist.add(new BasicNameValuePair("newphone", newmobile));
		olist.add(new BasicNameValuePair("pwd", MD5Util.GetMD5Code(pwd)));
		olist.add(new BasicNameValuePair("code", code));
		addCommonParams(olist);
		return getWithObject(baseUrl, olist, new LoginResultInfo());
	}

	public CommonResultInfo feedback(String feedback)
			throws HtppApiException, NetworkUnavailableException,
			HttpParseException {
		// Sent by POST; the tel pair is added only for a signed-in user, using the application's
		// stored username.
		List<NameValuePair> olist = new ArrayList<NameValuePair>();
		olist.add(new BasicNameValuePair("method", "more.feedback"));
		olist.add(new BasicNameValuePair("content", feedback));
		if (mApplication.getUser_2() != null) {
			olist
					.add(new BasicNameValuePair("tel", mApplication
							.getUsername()));
		}
		addCommonParams(olist);
		return postWithObject(baseUrl, olist, new CommonResultInfo());
	}

	/**
	 * 获取我的邀请码
	 * 
	 * @return
	 * @throws HtppApiException
	 * @throws NetworkUnavailableException
	 * @throws HttpParseException
	 */
	public HasHeadResult getInvitationInfoById() throws HtppApiException,
			NetworkUnavailableException, HttpParseException {
		// Fetches the signed-in user's invitation details, identified only by the common user
		// pairs.
		List<NameValuePair> olist = new ArrayList<NameValuePair>();
		olist.add(new BasicNameValuePair("method", "invite.getMyInvite"));
		addCommonParams(olist);
		return getWithObject(baseUrl, olist, new HasHeadResult());
	}

	/**
	 * 获取我的邀请记录
	 * 
	 * @param page
	 * @param pagesize
	 * @return
	 * @throws HtppApiException
	 * @throws NetworkUnavailableException
	 * @throws HttpParseException
	 */
	public List<InvitationRecordModel> getInvitationRecList(int page, int pagesize)
			throws HtppApiException, NetworkUnavailableException,
			HttpParseException {
		// Caller-supplied paging; the data array is parsed into InvitationRecordModel items.
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		list.add(new BasicNameValuePair("method", "invite.getMyInviteRecord"));
		list.add(new BasicNameValuePair("pagesize", pagesize + ""));
		list.add(new BasicNameValuePair("page", page + ""));
		addCommonParams(list);
		CommonResultInfo resultInfo = getWithObject(baseUrl, list,
				new CommonResultInfo());
		String data = resultInfo.getData();
		return getListWithString(data, new InvitationRecordModel());
	}

	/**
	 * t serves only as a class token. Each array element is copied by reflection into a new
	 * instance, and any failure, including text that is not a JSON array, is rethrown with the raw
	 * result appended to the message.
	 */
	private <T> List<T> getWithList(String result, T t) throws Exception {
		try {
			List<T> ts = new ArrayList<T>();
			JSONArray aJsonArray = new JSONArray(result);
			if (aJsonArray == null) {
				return ts;
			}
			for (int i = 0; i < aJsonArray.length(); i++) {
				T item = (T) ReflectUtil.copy(t.getClass(), aJsonArray
						.getJSONObject(i));
				ts.add(item);
			}
			return ts;
		} catch (Exception e) {
			throw new Exception("data parese  occurs exception:" + result, e);
		}
	}

	private String getCacheResult(String cacheKey) {
		// Data and its date stamp are stored under two keys, KEY_APICACHE + key and KEY_APICACHE +
		// KEY_LAST_DATE + key. When the stamp is missing or stale this returns "" even if data
		// exists, which is why callers test the result with isEmpty.
		CacheDBService cacheService = mApplication.getCacheService();
		String result = cacheService.getCache(
				mApplication.KEY_APICACHE + cacheKey);
		String time = mApplication.getCacheService().getCache(
				mApplication.KEY_APICACHE + mApplication.KEY_LAST_DATE + cacheKey);
		if (!useableCache(time))
			result = "";
		return result;
	}

	private void setCacheResult(String cacheKey, String response) {
		// Data and stamp are written together, and the stamp is the current date from
		// TimeUtil.toDate(). That stamp must parse under useableCache's yyyy-MM-dd pattern, or the
		// entry will never count as usable.
		mApplication.getCacheService().addCache(
				mApplication.KEY_APICACHE + cacheKey, response);
		mApplication.getCacheService().addCache(
				mApplication.KEY_APICACHE + mApplication.KEY_LAST_DATE + cacheKey,
				TimeUtil.toDate());
	}

	/**
	 * * 判断是否可用缓存（缓存日期距今不足一天）
	 * 
	 * @return 可用返回true, 否则返回false
	 */
	private boolean useableCache(String time) {
		// Parsing with yyyy-MM-dd keeps only the day, which becomes local midnight; 86400000 ms is
		// 24 hours, so an entry stays usable until the next midnight. An entry written at 22:00 is
		// usable for two more hours, one written at 01:00 for 23. A parse failure is logged and
		// counts as unusable.
		boolean use = false;
		if (time != null && !"".endsWith(time)) {
			try {
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
				Date cacheDate = sdf.parse(time);
				Date now = new Date();
				if (now.getTime() - cacheDate.getTime() < 86400000L) {
					use = true;
				}
			} catch (Exception ex) {
				CorePreferences.ERROR(ex);
			}

		}
		return use;
	}

	/**
	 * Returns the raw city list text stored by getCityConfig under the same key, without the
	 * freshness check, so it may hand back data that getCacheResult would treat as expired.
	 */
	public String getVirtualCityCache() {
		return mApplication.getCacheService().getCache(
				mApplication.KEY_APICACHE + "getCityList");
	}

}
