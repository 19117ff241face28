package com.welvivex.client.interfaces;

/**
 * Callback that takes one result of type V through dealResult; the generic parameter lets each
 * implementation choose the result type.
 */
public interface DealResultListener<V> {
	void dealResult(V data);
}
