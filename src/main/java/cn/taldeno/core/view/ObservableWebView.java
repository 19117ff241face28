/*
 * A WebView with the two standard constructors, so it can be created in code or inflated from XML.
 * It adds no behaviour of its own.
 */
package cn.taldeno.core.view;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public class ObservableWebView extends WebView {

	public ObservableWebView(Context context) {
		super(context);
	}

	public ObservableWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
