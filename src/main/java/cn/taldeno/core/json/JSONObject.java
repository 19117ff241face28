/*
 * Wraps org.json.JSONObject in both directions. Reading keeps library exceptions inside this
 * package's JSONException and returns nested values as wrappers. The bean constructor walks an
 * object's fields into a JSON tree through beanToJson and toJsonValue, which call each other for
 * nested beans and collections.
 */
package cn.taldeno.core.json;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Collection;

/**
 * JSON 对象, 包装 org.json.JSONObject.<br />
 * getString 对对象或数组值返回其 JSON 文本; new JSONObject(bean) 按字段序列化一个实体
 * (含父类字段、嵌套实体和列表), ReflectUtil.copy 可读回同一个类.
 */
public class JSONObject {

	private org.json.JSONObject json;

	/**
	 * Used only by wrap, which sets json right after construction.
	 */
	private JSONObject() {
	}

	public JSONObject(String text) throws JSONException {
		try {
			json = new org.json.JSONObject(text);
		} catch (Exception e) {
			throw new JSONException("not a json object: " + text, e);
		}
	}

	/**
	 * 按字段序列化实体, 值为 null 的字段不写出
	 */
	public JSONObject(Object bean) {
		json = beanToJson(bean);
	}

	static JSONObject wrap(org.json.JSONObject json) {
		JSONObject o = new JSONObject();
		o.json = json;
		return o;
	}

	org.json.JSONObject unwrap() {
		return json;
	}

	public boolean has(String key) {
		return json.has(key);
	}

	public boolean isNull(String key) {
		return json.isNull(key);
	}

	public int getInt(String key) throws JSONException {
		try {
			return json.getInt(key);
		} catch (org.json.JSONException e) {
			throw new JSONException(e);
		}
	}

	/**
	 * 字符串值原样返回, 数字和布尔值转为文本, 对象和数组值返回其 JSON 文本
	 */
	public String getString(String key) throws JSONException {
		try {
			return json.getString(key);
		} catch (org.json.JSONException e) {
			throw new JSONException(e);
		}
	}

	/**
	 * 取原始值: 字符串, 数字, 布尔值, JSONObject 或 JSONArray
	 */
	public Object get(String key) throws JSONException {
		try {
			return fromJsonValue(json.get(key));
		} catch (org.json.JSONException e) {
			throw new JSONException(e);
		}
	}

	@Override
	public String toString() {
		return json.toString();
	}

	private static org.json.JSONObject beanToJson(Object bean) {
		org.json.JSONObject o = new org.json.JSONObject();
		Class<?> type = bean.getClass();
		// Walks from the bean's own class up to, but not including, Object, so inherited fields
		// are written too.
		while (type != null && type != Object.class) {
			for (Field field : type.getDeclaredFields()) {
				int mod = field.getModifiers();
				if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || field.isSynthetic()
						|| o.has(field.getName())) {
					continue;
				}
				try {
					field.setAccessible(true);
					Object value = toJsonValue(field.get(bean));
					if (value != null) {
						o.put(field.getName(), value);
					}
				} catch (Exception e) {
					// A field that cannot be read or turned into JSON aborts the whole conversion
					// as an unchecked error.
					throw new IllegalStateException("can not serialise field "
							+ field.getName() + " of " + bean.getClass().getName(), e);
				}
			}
			type = type.getSuperclass();
		}
		return o;
	}

	static Object fromJsonValue(Object value) {
		if (value instanceof org.json.JSONObject) {
			return wrap((org.json.JSONObject) value);
		}
		if (value instanceof org.json.JSONArray) {
			return JSONArray.wrap((org.json.JSONArray) value);
		}
		// JSON null becomes Java null, so callers never see the library's NULL marker.
		if (value == org.json.JSONObject.NULL) {
			return null;
		}
		return value;
	}

	static Object toJsonValue(Object value) {
		if (value == null) {
			return null;
		}
		if (value instanceof String || value instanceof Number || value instanceof Boolean) {
			return value;
		}
		// Characters and enums are written as their text; for example, an enum constant RED
		// becomes "RED".
		if (value instanceof Character || value instanceof Enum) {
			return value.toString();
		}
		if (value instanceof JSONObject) {
			return ((JSONObject) value).json;
		}
		if (value instanceof JSONArray) {
			return ((JSONArray) value).unwrap();
		}
		if (value instanceof Collection) {
			org.json.JSONArray array = new org.json.JSONArray();
			for (Object item : (Collection<?>) value) {
				Object v = toJsonValue(item);
				// Null items become JSON null instead of being skipped, so each item keeps its
				// index.
				array.put(v == null ? org.json.JSONObject.NULL : v);
			}
			return array;
		}
		// Any other type is expanded field by field as a nested bean.
		return beanToJson(value);
	}
}
