/*
 * Stand-in for the push client library (cn.taldeno.apn.client), which this project does not rebuild:
 * it holds the settings the app gives and connects nowhere.
 */
package cn.taldeno.apn.client;

/**
 * 推送服务配置
 */
public class PullConfiguration {

	private final String serviceAction;
	private final String appTag;
	private final String notificationActivityClassName;
	private final String option;
	private final int notificationIconRes;
	private final String key;
	private final String host;
	private final int port;

	/**
	 * option: the app passes null; the push library's use of it is not known here.
	 */
	public PullConfiguration(String serviceAction, String appTag,
			String notificationActivityClassName, String option,
			int notificationIconRes, String key, String host, int port) {
		this.serviceAction = serviceAction;
		this.appTag = appTag;
		this.notificationActivityClassName = notificationActivityClassName;
		this.option = option;
		this.notificationIconRes = notificationIconRes;
		this.key = key;
		this.host = host;
		this.port = port;
	}

	@Override
	public String toString() {
		return "serviceAction=" + serviceAction + ", appTag=" + appTag
				+ ", notificationActivity=" + notificationActivityClassName
				+ ", option=" + option + ", icon=" + notificationIconRes
				+ ", key=" + key + ", server=" + host + ":" + port;
	}
}
