/*
 * Checked error when an entity cannot be created or one of its fields cannot be set.
 */
package cn.taldeno.core.reflect;

public class ReflectException extends Exception {
	private static final long serialVersionUID = 1L;

	public ReflectException(String message) {
		super(message);
	}

	public ReflectException(String message, Throwable cause) {
		super(message, cause);
	}
}
