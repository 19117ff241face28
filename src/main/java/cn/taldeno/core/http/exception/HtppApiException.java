/*
 * Checked error from HttpAPIAdapter for an I/O failure or an HTTP status of 400 or above.
 */
package cn.taldeno.core.http.exception;

public class HtppApiException extends Exception {
	private static final long serialVersionUID = 1L;

	public HtppApiException(String message) {
		super(message);
	}

	public HtppApiException(String message, Throwable cause) {
		super(message, cause);
	}

	public HtppApiException(Throwable cause) {
		super(cause);
	}
}
