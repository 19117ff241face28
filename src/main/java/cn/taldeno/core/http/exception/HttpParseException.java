/*
 * Checked error from HttpAPIAdapter when a response body cannot be turned into the requested
 * entity class.
 */
package cn.taldeno.core.http.exception;

public class HttpParseException extends Exception {
	private static final long serialVersionUID = 1L;

	public HttpParseException(String message) {
		super(message);
	}

	public HttpParseException(String message, Throwable cause) {
		super(message, cause);
	}

	public HttpParseException(Throwable cause) {
		super(cause);
	}
}
