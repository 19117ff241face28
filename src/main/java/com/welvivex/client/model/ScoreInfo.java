/*
 * Bean for one score entry: a description, the score and the add time, all strings.
 */
package com.welvivex.client.model;

import cn.taldeno.core.bean.BaseBean;

public class ScoreInfo extends BaseBean {

	private String desc;
	private String score;
	private String addtime;

	public String getDesc() {
		return desc;
	}

	public String getScore() {
		return score;
	}

	public String getAddtime() {
		return addtime;
	}
}
