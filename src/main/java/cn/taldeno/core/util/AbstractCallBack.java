/*
 * Callback type with a single doCallBack method for subclasses to implement.
 */
package cn.taldeno.core.util;

public abstract class AbstractCallBack {
	public abstract void doCallBack();
}
