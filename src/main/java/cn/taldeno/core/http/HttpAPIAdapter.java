/*
 * Base for server API classes; every request goes through execute. execute checks connectivity and
 * applies one timeout to connecting, reading and taking a pooled connection, then returns the body
 * as text. GET helpers append URL-encoded parameters, and POST helpers send a form or a multipart
 * entity. parse turns the text into a new object of the given instance's class via ReflectUtil;
 * the instance only supplies its class, and its own fields are never read or filled. All failures
 * surface as one of three checked exceptions.
 */
package cn.taldeno.core.http;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import cn.taldeno.core.bean.VersionInfo;
import cn.taldeno.core.http.exception.HtppApiException;
import cn.taldeno.core.http.exception.HttpParseException;
import cn.taldeno.core.http.exception.NetworkUnavailableException;
import cn.taldeno.core.json.JSONObject;
import cn.taldeno.core.reflect.ReflectUtil;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.config.Registry;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.apache.http.util.EntityUtils;

/**
 * Http 接口基类: GET/POST 请求, 返回的 JSON 按给定实例的类解析
 */
public abstract class HttpAPIAdapter {

	protected static final String CHARENCODE = "UTF-8";

	/**
	 * 20000 ms, used by every helper except the getWithObject overload that takes its own timeout.
	 */
	private static final int DEFAULT_TIMEOUT = 20 * 1000;

	private Context context;
	/**
	 * Used to encode parameters in the URL and the form, and to decode the response body.
	 */
	private String encode = CHARENCODE;
	private CloseableHttpClient client;

	public HttpAPIAdapter(Context context) {
		this.context = context;
		// 只注册 http: httpclient 的 SSL 工厂与 Android 系统自带的同名旧类冲突, 无法加载
		Registry<ConnectionSocketFactory> registry = RegistryBuilder.<ConnectionSocketFactory> create()
				.register("http", PlainConnectionSocketFactory.getSocketFactory()).build();
		// One pooled client per adapter instance, reused for all of its requests so connections
		// can be kept alive between calls.
		this.client = HttpClients.custom().setConnectionManager(new PoolingHttpClientConnectionManager(registry))
				.build();
	}

	/**
	 * 检查新版本, 失败返回 null
	 */
	public abstract VersionInfo getAppNewVersion();

	/**
	 * 请求参数和返回内容的字符集
	 */
	protected void setEncode(String charset) {
		this.encode = charset;
	}

	protected <T> T getWithObject(String url, List<NameValuePair> params, T instance)
			throws HtppApiException, NetworkUnavailableException, HttpParseException {
		return getWithObject(url, params, instance, DEFAULT_TIMEOUT);
	}

	/**
	 * @param timeout 连接与读取超时, 毫秒
	 */
	protected <T> T getWithObject(String url, List<NameValuePair> params, T instance, int timeout)
			throws HtppApiException, NetworkUnavailableException, HttpParseException {
		// The same steps as getWithString, plus parsing the body into a new object of the
		// instance's class.
		return parse(execute(new HttpGet(buildUrl(url, params)), timeout), instance);
	}

	/**
	 * GET 请求, 返回原始内容
	 */
	protected String getWithString(String url, List<NameValuePair> params)
			throws HtppApiException, NetworkUnavailableException {
		return execute(new HttpGet(buildUrl(url, params)), DEFAULT_TIMEOUT);
	}

	/**
	 * 表单 POST
	 */
	protected <T> T postWithObject(String url, List<NameValuePair> params, T instance)
			throws HtppApiException, NetworkUnavailableException, HttpParseException {
		HttpPost post = new HttpPost(url);
		// Form fields are encoded with the configured charset rather than the HTTP default.
		post.setEntity(new UrlEncodedFormEntity(params, Charset.forName(encode)));
		return parse(execute(post, DEFAULT_TIMEOUT), instance);
	}

	/**
	 * multipart POST (上传文件)
	 */
	protected <T> T postWithObject(String url, MultipartEntity entity, T instance)
			throws HtppApiException, NetworkUnavailableException, HttpParseException {
		HttpPost post = new HttpPost(url);
		post.setEntity(entity);
		return parse(execute(post, DEFAULT_TIMEOUT), instance);
	}

	/**
	 * 把 JSON 数组文本解析为 instance 所属类的列表
	 */
	protected <T> List<T> getListWithString(String jsonArrayText, T instance) throws HttpParseException {
		try {
			// Each array element must be a JSON object; any parse or reflection failure becomes
			// HttpParseException, with the raw text in the message.
			return ReflectUtil.copyList(instance.getClass(), jsonArrayText);
		} catch (Exception e) {
			throw new HttpParseException("can not parse list of " + instance.getClass().getName()
					+ ": " + jsonArrayText, e);
		}
	}

	@SuppressWarnings("unchecked")
	private <T> T parse(String body, T instance) throws HttpParseException {
		try {
			// The body must be a single JSON object; a JSON array, or the empty string that
			// execute returns for a missing entity, fails here as HttpParseException.
			return (T) ReflectUtil.copy(instance.getClass(), new JSONObject(body));
		} catch (Exception e) {
			throw new HttpParseException("can not parse " + instance.getClass().getName() + ": " + body, e);
		}
	}

	private String buildUrl(String url, List<NameValuePair> params) {
		if (params == null || params.isEmpty()) {
			return url;
		}
		return url + (url.contains("?") ? "&" : "?") + URLEncodedUtils.format(params, encode);
	}

	private String execute(HttpRequestBase request, int timeout)
			throws HtppApiException, NetworkUnavailableException {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// Checked before sending, so a missing network fails at once with its own exception
		// instead of waiting for a timeout.
		if (info == null || !info.isConnected()) {
			throw new NetworkUnavailableException("network unavailable");
		}
		request.setConfig(RequestConfig.custom().setConnectTimeout(timeout).setSocketTimeout(timeout)
				.setConnectionRequestTimeout(timeout).build());
		CloseableHttpResponse response = null;
		try {
			response = client.execute(request);
			int status = response.getStatusLine().getStatusCode();
			// Statuses below 400 count as success, and their body is returned.
			if (status >= 400) {
				throw new HtppApiException("http status " + status + ": " + request.getURI());
			}
			HttpEntity entity = response.getEntity();
			// A response with no entity yields an empty string.
			return entity == null ? "" : EntityUtils.toString(entity, encode);
		} catch (IOException e) {
			throw new HtppApiException("request failed: " + request.getURI(), e);
		} finally {
			// Closing in finally returns the connection to the pool whether reading succeeded or
			// threw; an error while closing is ignored.
			if (response != null) {
				try {
					response.close();
				} catch (IOException e) {
				}
			}
		}
	}
}
