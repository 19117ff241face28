/*
 * Latest-version entity with only getters; ReflectUtil.copy fills its fields from JSON keys of the
 * same names, such as version_code.
 */
package cn.taldeno.core.bean;

/**
 * 服务器上的最新版本 (common.checkVersion 的 data)
 */
public class VersionInfo extends BaseBean {
	private static final long serialVersionUID = 1L;

	private int version_code;
	private String version_name;
	private String url;
	private String description;

	public int getVersion_code() {
		return version_code;
	}

	public String getVersion_name() {
		return version_name;
	}

	public String getUrl() {
		return url;
	}

	public String getDescription() {
		return description;
	}
}
