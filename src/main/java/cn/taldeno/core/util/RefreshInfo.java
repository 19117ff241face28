/*
 * Mutable paging state shared between a list screen and BaseListAsyncTask, which resets page to 1
 * on refresh and increments it after each non-empty page.
 */
package cn.taldeno.core.util;

import cn.taldeno.core.constant.CorePreferences;

/**
 * 列表分页状态: refresh 为 true 时从第一页重新加载, 否则加载下一页; page 为要请求的页码, 从 1 开始
 */
public class RefreshInfo {
	public boolean refresh;
	public int page = 1;
	private boolean hasFooter;

	public void setRefresh(boolean refresh) {
		this.refresh = refresh;
	}

	public int getAvgpage() {
		return CorePreferences.avgpage;
	}

	/**
	 * 列表是否带 "加载更多"
	 */
	public void setHasFooter(boolean hasFooter) {
		this.hasFooter = hasFooter;
	}
}
