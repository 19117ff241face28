/*
 * Installs an input filter that keeps only printable ASCII characters in a password field.
 */
package com.welvivex.client.tools;

import android.text.InputFilter;
import android.text.Spanned;
import android.widget.EditText;

/**
 * 输入框限制
 */
public class InputUtil {

	/**
	 * 密码只能输入字母、数字和英文符号, 其他字符(空格、中文等)输入时被去掉
	 */
	public static void passwordInputCheck(EditText editText) {
		// setFilters replaces any filters the EditText already had, such as a length limit.
		editText.setFilters(new InputFilter[] { new InputFilter() {
			@Override
			public CharSequence filter(CharSequence source, int start, int end,
					Spanned dest, int dstart, int dend) {
				StringBuilder sb = new StringBuilder();
				for (int i = start; i < end; i++) {
					char c = source.charAt(i);
					// Keeps codes 33 to 126, so spaces, control characters and anything non-ASCII
					// are dropped.
					if (c > ' ' && c < 127) {
						sb.append(c);
					}
				}
				// Returning null accepts the input unchanged; otherwise the filtered text is
				// inserted, so pasting "a b" yields "ab".
				return sb.length() == end - start ? null : sb;
			}
		} });
	}
}
