/*
 * Checked error for text that is not valid JSON, a missing key, or a value that cannot be
 * converted.
 */
package cn.taldeno.core.json;

public class JSONException extends Exception {
	private static final long serialVersionUID = 1L;

	public JSONException(String message) {
		super(message);
	}

	public JSONException(Throwable cause) {
		super(cause);
	}

	public JSONException(String message, Throwable cause) {
		super(message, cause);
	}
}
