/*
 * Changes only back-key routing on top of the common base screen.
 */
package cn.taldeno.core.activity;

import android.view.KeyEvent;

/**
 * 标签页(TabActivity)里的界面：返回键交给外层的标签Activity处理
 */
public abstract class BaseMenuActivity extends BaseCommonActivity {

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Outside a tab host getParent is null, and the key falls through to normal activity
		// handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && getParent() != null) {
			return getParent().onKeyDown(keyCode, event);
		}
		return super.onKeyDown(keyCode, event);
	}
}
