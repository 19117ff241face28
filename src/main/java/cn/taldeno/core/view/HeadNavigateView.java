/*
 * Builds a title bar in code as three children of a RelativeLayout: a left text button labelled
 * 返回, a right text button, and a centred single-line title. The right button's label comes from
 * the layout's android:hint and the title from android:text. Both attributes are read from one
 * TypedArray, which is recycled once the title is set. The right button starts GONE and becomes
 * visible the first time a caller fetches it through getBtn_right, so screens that never fetch it
 * never show it.
 */
package cn.taldeno.core.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * 标题栏：左边返回按钮、居中标题、右边按钮。标题可由布局里的android:text给出, 右边按钮的字由android:hint给出
 */
public class HeadNavigateView extends RelativeLayout {
	private TextView btn_left;
	private TextView btn_right;
	private TextView tv_title;

	public HeadNavigateView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// pad is 12dp in pixels (24 px at density 2.0). It goes only on the left and right of each
		// button, so the touch area widens while the bar stays at least 48dp tall.
		int pad = (int) (12 * getResources().getDisplayMetrics().density);
		setMinimumHeight((int) (48 * getResources().getDisplayMetrics().density));

		btn_left = newButton(context, "返回", pad);
		LayoutParams leftParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		leftParams.addRule(ALIGN_PARENT_LEFT);
		leftParams.addRule(CENTER_VERTICAL);
		addView(btn_left, leftParams);

		// Index 0 is android:text and index 1 is android:hint, in the order of this array.
		// getString(1) returns null when no hint is given, which leaves the right button blank.
		TypedArray a = context.obtainStyledAttributes(attrs, new int[] { android.R.attr.text, android.R.attr.hint });
		btn_right = newButton(context, a.getString(1), pad);
		// 只有取用右边按钮的界面才显示它
		btn_right.setVisibility(View.GONE);
		LayoutParams rightParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		rightParams.addRule(ALIGN_PARENT_RIGHT);
		rightParams.addRule(CENTER_VERTICAL);
		addView(btn_right, rightParams);

		tv_title = new TextView(context);
		tv_title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		tv_title.setSingleLine(true);
		// The title still reads from a, so recycle can only come after this line.
		tv_title.setText(a.getText(0));
		a.recycle();
		LayoutParams titleParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		titleParams.addRule(CENTER_IN_PARENT);
		addView(tv_title, titleParams);
	}

	private TextView newButton(Context context, String text, int pad) {
		TextView button = new TextView(context);
		button.setText(text);
		button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		button.setGravity(Gravity.CENTER);
		button.setPadding(pad, 0, pad, 0);
		button.setClickable(true);
		return button;
	}

	public View getBtn_left() {
		return btn_left;
	}

	public View getBtn_right() {
		// Fetching the button is what shows it, so callers need no separate setVisibility call.
		btn_right.setVisibility(View.VISIBLE);
		return btn_right;
	}

	public void setTvTitleText(String text) {
		tv_title.setText(text);
	}
}
