/*
 * The public no-argument constructor lets ReflectUtil.copy create this object. The String data
 * field can then be parsed again, for example by getListWithString.
 */
package cn.taldeno.core.bean.common;

/**
 * 通用返回结果 {"result":1,"msg":"","data":...}, data 保留原始文本 (JSON 对象或数组时为其 JSON 文本)
 */
public class CommonResultInfo {

	private int result;
	private String msg;
	private String data;

	public CommonResultInfo() {
	}

	public int getResult() {
		return result;
	}

	public String getMsg() {
		return msg;
	}

	public String getData() {
		return data;
	}
}
