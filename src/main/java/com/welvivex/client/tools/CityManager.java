/*
 * Keeps one shared list of CityInfo per application context and looks cities up either by display
 * name or by pinyin fullname. initializeInstance must run before getInstance returns anything but
 * null. ensureCityDataLoaded falls back to a built-in list of two cities when nothing has been
 * set. The list is always replaced as a whole and never edited in place, so a reader still
 * iterating the old list is not disturbed by setCityData.
 */
package com.welvivex.client.tools;

import android.content.Context;

import com.welvivex.client.model.CityInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 城市数据管理: the city list from the server, or the local list shipped with the app until then.
 * A city is stored by its fullname (city_py); its name (city_name) is shown and its key (city_key)
 * is sent to the server.
 */
public class CityManager {

	private static CityManager instance;

	private final Context context;
	private volatile List<CityInfo> cities = new ArrayList<CityInfo>();

	private CityManager(Context context) {
		this.context = context;
	}

	public static synchronized void initializeInstance(Context context) {
		// A new manager with an empty list is built when the context changes, so city data set on
		// the old manager is dropped.
		if (instance == null || instance.context != context) {
			instance = new CityManager(context);
		}
	}

	public static CityManager getInstance() {
		return instance;
	}

	/**
	 * 无城市数据时读取本地城市数据
	 */
	public void ensureCityDataLoaded() {
		if (cities.isEmpty()) {
			loadLocalCityData();
		}
	}

	/**
	 * 本地城市数据
	 */
	public void loadLocalCityData() {
		List<CityInfo> list = new ArrayList<CityInfo>();
		list.add(city("nanjing", "南京", "nanjing", 32.0603, 118.7969));
		list.add(city("suzhou", "苏州", "suzhou", 31.2990, 120.5853));
		cities = list;
	}

	private static CityInfo city(String key, String name, String py, double lat, double lng) {
		CityInfo city = new CityInfo();
		city.setCity_key(key);
		city.setCity_name(name);
		city.setCity_py(py);
		city.setCity_lat(lat);
		city.setCity_lng(lng);
		return city;
	}

	public void setCityData(List<CityInfo> data) {
		// data is copied so that later changes to the caller's list do not reach the manager.
		cities = new ArrayList<CityInfo>(data);
	}

	public List<CityInfo> getCityList() {
		// Returns the current list itself; callers that keep it should copy it, as
		// CityChangeActivity does.
		return cities;
	}

	public boolean isCityNameValid(String name) {
		return findByName(name) != null;
	}

	public String getFullnameByName(String name) {
		CityInfo city = findByName(name);
		// An unknown name gives an empty string rather than null. Names must match exactly: with
		// the local data, 南京 gives nanjing.
		return city == null ? "" : city.getCity_py();
	}

	public String getNameByFullname(String fullname) {
		CityInfo city = findByFullname(fullname);
		return city == null ? "" : city.getCity_name();
	}

	public String getKeyByFullname(String fullname) {
		CityInfo city = findByFullname(fullname);
		return city == null ? "" : city.getCity_key();
	}

	private CityInfo findByName(String name) {
		for (CityInfo city : cities) {
			if (city.getCity_name() != null && city.getCity_name().equals(name)) {
				return city;
			}
		}
		return null;
	}

	private CityInfo findByFullname(String fullname) {
		for (CityInfo city : cities) {
			if (city.getCity_py() != null && city.getCity_py().equals(fullname)) {
				return city;
			}
		}
		return null;
	}
}
