/*
 * Builds entities from JSON by field name. copy creates an instance, walks its class chain, and
 * passes each matching value to convert. convert picks a conversion from the field's declared
 * type; it calls copy again for nested objects and calls itself for list items. copyList applies
 * copy to every element of an array.
 */
package cn.taldeno.core.reflect;

import cn.taldeno.core.json.JSONArray;
import cn.taldeno.core.json.JSONException;
import cn.taldeno.core.json.JSONObject;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * 按字段名把 JSON 填入实体
 */
public class ReflectUtil {

	/**
	 * 用公开的无参构造方法创建 type 的实例, 本类及父类中与 JSON 键同名的字段取对应的值.<br />
	 * String 字段遇到对象或数组值时取其 JSON 文本; List&lt;X&gt; 字段逐个复制为 X; 实体字段递归复制.
	 */
	public static Object copy(Class<?> type, JSONObject json) throws ReflectException, JSONException {
		Object target;
		try {
			// Class.newInstance needs an accessible no-argument constructor; without one the copy
			// fails before any field is read.
			target = type.newInstance();
		} catch (Exception e) {
			throw new ReflectException("can not instantiate " + type.getName(), e);
		}
		Class<?> c = type;
		while (c != null && c != Object.class) {
			for (Field field : c.getDeclaredFields()) {
				int mod = field.getModifiers();
				// Static and final fields keep their values whatever the JSON holds.
				if (Modifier.isStatic(mod) || Modifier.isFinal(mod) || field.isSynthetic()) {
					continue;
				}
				String name = field.getName();
				// A missing key or a JSON null leaves the field at whatever the constructor set,
				// so absent data never overwrites defaults.
				if (!json.has(name) || json.isNull(name)) {
					continue;
				}
				Object value = convert(field.getType(), field.getGenericType(), json.get(name));
				try {
					field.setAccessible(true);
					field.set(target, value);
				} catch (Exception e) {
					throw new ReflectException("can not set field " + name + " of " + type.getName(), e);
				}
			}
			c = c.getSuperclass();
		}
		return target;
	}

	/**
	 * JSON 数组文本中的每个对象复制为 type 的实例
	 */
	@SuppressWarnings("unchecked")
	public static <T> List<T> copyList(Class<?> type, String jsonArrayText) throws ReflectException, JSONException {
		JSONArray array = new JSONArray(jsonArrayText);
		List<T> list = new ArrayList<T>();
		for (int i = 0; i < array.length(); i++) {
			// getJSONObject throws if an element is not an object, which aborts the whole list.
			list.add((T) copy(type, array.getJSONObject(i)));
		}
		return list;
	}

	private static Object convert(Class<?> type, Type genericType, Object value)
			throws ReflectException, JSONException {
		if (type == String.class || type == Object.class) {
			// The wrappers' toString gives JSON text, so a String field receiving {"a":1} stores
			// that text, and a number 5 stores "5".
			return value.toString();
		}
		if (type == int.class || type == Integer.class) {
			// Strings are parsed as a double and then truncated, so "12.7" becomes 12; numbers are
			// truncated the same way by intValue.
			return value instanceof Number ? ((Number) value).intValue() : Integer.valueOf(number(value).intValue());
		}
		if (type == long.class || type == Long.class) {
			return value instanceof Number ? ((Number) value).longValue() : Long.valueOf(number(value).longValue());
		}
		if (type == double.class || type == Double.class) {
			return value instanceof Number ? ((Number) value).doubleValue() : Double.valueOf(number(value).doubleValue());
		}
		if (type == boolean.class || type == Boolean.class) {
			if (value instanceof Boolean) {
				return value;
			}
			String text = value.toString();
			// Besides true and false in any letter case, the strings "1" and "0" are accepted.
			if ("true".equalsIgnoreCase(text) || "1".equals(text)) {
				return Boolean.TRUE;
			}
			if ("false".equalsIgnoreCase(text) || "0".equals(text)) {
				return Boolean.FALSE;
			}
			throw new JSONException("not a boolean: " + text);
		}
		if (List.class.isAssignableFrom(type)) {
			if (!(value instanceof JSONArray)) {
				throw new JSONException("not a json array: " + value);
			}
			// A raw List field has no element type, so its items are converted as Object, which
			// turns each one into a string.
			Class<?> itemType = Object.class;
			Type itemGeneric = Object.class;
			if (genericType instanceof ParameterizedType) {
				itemGeneric = ((ParameterizedType) genericType).getActualTypeArguments()[0];
				if (itemGeneric instanceof Class) {
					itemType = (Class<?>) itemGeneric;
				} else if (itemGeneric instanceof ParameterizedType) {
					// For List<List<X>> the inner raw type is List, and the full inner type is
					// passed on, so the nested call can still find X.
					itemType = (Class<?>) ((ParameterizedType) itemGeneric).getRawType();
				}
			}
			JSONArray array = (JSONArray) value;
			List<Object> list = new ArrayList<Object>();
			for (int i = 0; i < array.length(); i++) {
				// Null elements stay null at their index instead of being converted.
				list.add(array.isNull(i) ? null : convert(itemType, itemGeneric, array.get(i)));
			}
			return list;
		}
		if (value instanceof JSONObject) {
			return copy(type, (JSONObject) value);
		}
		// Reached for any other case, for example a plain value arriving for a bean field, or a
		// field type not handled above.
		throw new JSONException("can not convert " + value + " to " + type.getName());
	}

	private static Double number(Object value) throws JSONException {
		try {
			// trim lets a padded string such as " 42 " parse; any other non-numeric text becomes
			// JSONException.
			return Double.valueOf(value.toString().trim());
		} catch (NumberFormatException e) {
			throw new JSONException("not a number: " + value);
		}
	}
}
