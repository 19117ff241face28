package com.welvivex.client.interfaces;

import android.support.v4.app.Fragment;
import android.view.View;

/**
 * Callback for an item click inside a fragment's list, passing the fragment itself along with the
 * clicked view, position and row id.
 */
public interface OnListFragmentItemClickListener {
	void onItemClickListener(Fragment f, View view, int position, long id);
}
