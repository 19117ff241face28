/*
 * Wrapper around org.json.JSONArray. It turns the library's exceptions into this package's checked
 * JSONException and returns nested values as wrapper types.
 */
package cn.taldeno.core.json;

/**
 * JSON 数组, 包装 org.json.JSONArray
 */
public class JSONArray {

	private org.json.JSONArray array;

	public JSONArray() {
		array = new org.json.JSONArray();
	}

	public JSONArray(String text) throws JSONException {
		try {
			array = new org.json.JSONArray(text);
		} catch (Exception e) {
			throw new JSONException("not a json array: " + text, e);
		}
	}

	/**
	 * Shares the given array rather than copying it, so changes made through either object are
	 * seen by both.
	 */
	static JSONArray wrap(org.json.JSONArray array) {
		JSONArray a = new JSONArray();
		a.array = array;
		return a;
	}

	org.json.JSONArray unwrap() {
		return array;
	}

	public int length() {
		return array.length();
	}

	public boolean isNull(int index) {
		return array.isNull(index);
	}

	public JSONObject getJSONObject(int index) throws JSONException {
		try {
			return JSONObject.wrap(array.getJSONObject(index));
		} catch (org.json.JSONException e) {
			throw new JSONException(e);
		}
	}

	/**
	 * 取原始值: 字符串, 数字, 布尔值, JSONObject 或 JSONArray
	 */
	public Object get(int index) throws JSONException {
		try {
			// fromJsonValue wraps nested objects and arrays and turns JSON null into Java null.
			return JSONObject.fromJsonValue(array.get(index));
		} catch (org.json.JSONException e) {
			throw new JSONException(e);
		}
	}

	public JSONArray put(JSONObject value) {
		// Stores the underlying org.json object, so later changes to value also show up in this
		// array.
		array.put(value.unwrap());
		return this;
	}

	@Override
	public String toString() {
		return array.toString();
	}
}
