/*
 * Application singleton holding app-wide state: the current user, the push manager, the last
 * located city and address, and the CityManager. It wraps the base class's sharedPrefsUtil and
 * cache service to keep saved credentials, the chosen city, registration-agreement records and
 * keyword search history for each city. onAppCreate must run before anything else, because it
 * publishes the static instance, loads city data and starts GetCityTask. Search history keys start
 * with KEY_APICACHE, the same prefix that clearPrefsCache passes to cleanContain.
 */
package com.welvivex.client.application;

import android.content.SharedPreferences;
import android.text.TextUtils;

import cn.taldeno.apn.client.PullServiceManager;
import cn.taldeno.core.application.BaseApplicationWithMapService;
import cn.taldeno.core.constant.CorePreferences;
import cn.taldeno.core.json.JSONException;
import cn.taldeno.core.reflect.ReflectException;

import com.welvivex.client.api.HttpApi;
import com.welvivex.client.model.CacheHouseXieyi;
import com.welvivex.client.model.KeyItemArray;
import com.welvivex.client.model.User;
import com.welvivex.client.task.GetCityTask;
import com.welvivex.client.tools.CityManager;

import java.util.List;

public class FyApplication extends BaseApplicationWithMapService<HttpApi> {
	public final String KEY_CITY = "city";
	/**
	 * SPLIT_CHAR is a static constant initialised from a literal, so it is already set when these
	 * instance fields are built. KEY_APICACHE is therefore "apicache_".
	 */
	public final String KEY_APICACHE = "apicache" + SPLIT_CHAR;
	public final String KEY_LAST_DATE = "last_request_date" + SPLIT_CHAR;
	private final String PREFERENCE_KEYSEARCH_HISTORY = "keysearch";
	private static final String PREFERENCE_USERNAME = "username";
	private static final String PREFERENCE_REM_PASSWORD = "rem_password";
	private static final String PREFERENCE_PASSWORD = "password";
	private final static String SPLIT_CHAR = "_";
	public final int CACHE_MAX_SIZE = 50;
	public final String KEY_REG_XIEYI = "cache_reg_xieyi";
	
	private static FyApplication instance;
	private PullServiceManager pullServiceManager = null;
	private User user;
	
	private CityManager mCityManager = null;
	/**
	 * Index 0 holds the located city and index 1 the address. Both stay null until setAddressInfo
	 * is called.
	 */
	private String[] addressInfo = new String[2];
	
	public FyApplication() {
		super();
	}

	@Override
	protected void onAppCreate() {
		// getInstance returns null until this line has run.
		instance = this;
		CityManager.initializeInstance(getApplicationContext());
		mCityManager = CityManager.getInstance();
		mCityManager.ensureCityDataLoaded();
        // 获取城市数据
        new GetCityTask(this.getApplicationContext()).execute();
        
        addressInfo = new String[2];
        
        setLocation(null);
	}
	
	public static FyApplication getInstance(){
		return instance;
	}

	@Override
	protected void onAppDestory() {

	}

	@Override
	public void onAppCancel() {
	}

	

	@Override
	protected HttpApi instanceApi() {
		return new HttpApi(sharedPrefsUtil, this);
	}

	public void setAddressInfo(String city,String address){
		addressInfo[0] = city;
		addressInfo[1] = address;
	}
	
	public String getLocationCity(){
		return addressInfo[0];
	}
	
	public String getAddress(){
		return addressInfo[1];
	}
	
	//是否登录
	public boolean isLogin(){
		// Being logged in needs a user whose id is non-empty. Calling setUser(null) logs the user
		// out.
		return user != null && !TextUtils.isEmpty(user.getU_id());
	}

	
	public PullServiceManager getPullServiceManager(){
		return pullServiceManager;
	}
	
	public void setPullServiceManager(PullServiceManager pullServiceManager){
		this.pullServiceManager = pullServiceManager;
	}
	
	public void removePullServiceManager(){
		if (pullServiceManager != null){
			// The service is stopped before the reference is dropped, so no running manager is
			// left behind. When no manager is set, nothing happens.
			pullServiceManager.stopService();
			pullServiceManager = null;
		}
		
	}

	public void clearPrefsCache(){
		sharedPrefsUtil.cleanContain(KEY_APICACHE);
	}
	
	
	
	//user处理
	public void setUser(User user){
		this.user = user;
	}
	
	public User getUser_2(){
		return this.user;
	}
	
	//用户名密码处理
	public void setUserPass(String username, String password) {
		setUserPass(sharedPrefsUtil.getSharedPreferences(), username, password);
	}	
	
	
	
	public String getUsername() {
		return getUsername(sharedPrefsUtil.getSharedPreferences());
	}
	
	public String getPassword() {
		return getPassword(sharedPrefsUtil.getSharedPreferences());
	}	
	
	private static void setUserPass(SharedPreferences prefs, String username, String password){
		// commit writes synchronously, so a getUsername call right afterwards sees the new value.
		prefs.edit().putString(PREFERENCE_USERNAME, username).putString(PREFERENCE_PASSWORD, password)
				.commit();
	}
	
	private static String getUsername(SharedPreferences prefs) {
		// A missing value reads as an empty string, so canAutoLogin stays false until both a
		// username and a password have been saved.
		return prefs.getString(PREFERENCE_USERNAME, "");
	}
	
	private static String getPassword(SharedPreferences prefs) {
		return prefs.getString(PREFERENCE_PASSWORD, "");
	}
	
	public boolean canAutoLogin(){
		return !TextUtils.isEmpty(getUsername()) && !TextUtils.isEmpty(getPassword());
	}
	
	
	//城市选择
	@Override
	public String getCityName() {
		mCityManager.ensureCityDataLoaded();
		// The stored city is a full name, which CityManager maps to a display name here and to a
		// key in getCityKey.
		return mCityManager.getNameByFullname(getCity());
	}
	
	public String getCity () {
		// Falls back to "nanjing" when no city has been stored.
		return sharedPrefsUtil.getString(KEY_CITY, "nanjing");
	}
	
	public String getCityKey(){
		return mCityManager.getKeyByFullname(getCity());
	}
	
	public void setCity(String citypy) {
		CorePreferences.ERROR("===" + citypy);
		sharedPrefsUtil.putString(KEY_CITY, citypy);
	}
	
	//注册协议缓存记录
    public boolean hasAddedRegXieyi(CacheHouseXieyi xieyi) {
        return getCacheService().hasListItem(KEY_REG_XIEYI, xieyi);
    }
    
    public void addRegXieyi(CacheHouseXieyi xieyi) {
    	getCacheService().addListItem(KEY_REG_XIEYI, xieyi);
    }
	
	private String getKeyWordsSearch(String search_type){
		// For example, city "nanjing" with search_type "house" gives
		// "apicache_nanjing_house_keysearch", so each city and search type keeps a separate
		// history.
		String key = KEY_APICACHE + getCity() + SPLIT_CHAR + search_type + SPLIT_CHAR;
		return key + PREFERENCE_KEYSEARCH_HISTORY;
	}

	public void cleanKeySearchHistroy(String search_type){
		sharedPrefsUtil.clean(getKeyWordsSearch(search_type));
	}
	
	public boolean hasKeyHistory(final KeyItemArray histroy, String  search_type) {
		return sharedPrefsUtil.hasListItem(getKeyWordsSearch(search_type), histroy);
	}
	
	public void delKeyHistory(final KeyItemArray histroy, String  search_type ) {
		sharedPrefsUtil.removeListItem(getKeyWordsSearch(search_type), histroy);
	}
	
	@SuppressWarnings("unchecked")
	public List<KeyItemArray> getKeySearchHistory(String search_type) throws ReflectException, JSONException{
		return sharedPrefsUtil.getListWithCast(new KeyItemArray(), getKeyWordsSearch(search_type));
	}
	
	public void addKeySearchHistroy(final KeyItemArray histroy, String search_type){
		// A matching entry is removed first, so repeating the same search leaves a single copy.
		if (hasKeyHistory(histroy, search_type))
			delKeyHistory(histroy, search_type);
		List<KeyItemArray> histroys = null;
		int hcount = 0;
		try {
			histroys = sharedPrefsUtil.getListWithCast(new KeyItemArray(), getKeyWordsSearch(search_type));
			hcount = histroys.size();
		} catch (ReflectException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// 最多保留10条历史记录,超出时移除最早的一条
		if (hcount >= 10){
			sharedPrefsUtil.removeListItem(getKeyWordsSearch(search_type), histroys.get(0));
		}
		sharedPrefsUtil.addListItem(getKeyWordsSearch(search_type), histroy);
	}
}
