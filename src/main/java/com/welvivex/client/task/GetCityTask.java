/*
 * Fetches the city configuration from the server and stores it in the CityManager singleton,
 * falling back to local city data on network, HTTP or parse errors. After the background call, a
 * non-null list replaces the manager's data, while null only makes sure some data is loaded. In
 * both cases the optional finish listener is told.
 */
package com.welvivex.client.task;

import android.content.Context;

import cn.taldeno.core.http.exception.HtppApiException;
import cn.taldeno.core.http.exception.HttpParseException;
import cn.taldeno.core.http.exception.NetworkUnavailableException;
import cn.taldeno.core.task.CommonAsyncTask;

import com.welvivex.client.api.HttpApi;
import com.welvivex.client.application.FyApplication;
import com.welvivex.client.model.CityInfo;
import com.welvivex.client.tools.CityManager;

import java.util.List;

public class GetCityTask extends CommonAsyncTask<List<CityInfo>> {

	/**
	 * city 管理类 
	 */
	private CityManager mCityManager;
	public GetCityTask(Context context, int loadingresid) {
		super(context, loadingresid);
		mCityManager = CityManager.getInstance();
	}

	public GetCityTask(Context context) {
		super(context);
		mCityManager = CityManager.getInstance();
	}

	public interface GetCityFinishListener{
		public void onFinish();
	}
	
	/**
	 * Optional; when null, completion is simply not reported.
	 */
	private GetCityFinishListener getCityFinishListener;
	
	public GetCityFinishListener getCityFinishListener() {
		return getCityFinishListener;
	}

	public void setCityFinishListener(GetCityFinishListener getCityFinishListener) {
		this.getCityFinishListener = getCityFinishListener;
	}

	/**
	 * The error hooks only reload local data and do not call the finish listener themselves.
	 */
	@Override
	protected void onNetworkUnavailable() {
		mCityManager.loadLocalCityData();
	}

	@Override
	protected void onHttpRequestError() {
		mCityManager.loadLocalCityData();
	}

	@Override
	protected void onParseError() {
		mCityManager.loadLocalCityData();
	}
	
	@Override
	public List<CityInfo> onDoInBackgroup() throws NetworkUnavailableException, HtppApiException, HttpParseException {
		// Requires the application to be an FyApplication and its API to be an HttpApi; otherwise
		// a cast throws.
		return ((HttpApi)((FyApplication)mApplication).getApi()).getCityConfig();
	}

	@Override
	public void onAfterDoInBackgroup(List<CityInfo> result) {
		if( result != null ) {
			mCityManager.setCityData(result);
			if( getCityFinishListener != null ) {
				getCityFinishListener.onFinish();
			}
		} else {
			mCityManager.ensureCityDataLoaded();
			if( getCityFinishListener != null ) {
				getCityFinishListener.onFinish();
			}
		}
	}
	
}
