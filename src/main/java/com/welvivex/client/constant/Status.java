/*
 * Customer progress status codes, a display label for each code, and a grouping of the codes into
 * five steps. Codes 1 to 15 rise with progress in groups of three, so getStep can work by
 * threshold comparisons alone. The negative codes mark unregistered, invalid and appeal states.
 */
package com.welvivex.client.constant;

import cn.taldeno.core.bean.BaseBean;

public class Status extends BaseBean{

	public static int STATUS_UN_REG = -1;
	
	public static int STATUS_REG = 1;
	
	public static int STATUS_REG_UN_CHECKED = 2;
	
	public static int STATUS_REG_CHECKED = 3;
	
	public static int STATUS_DATE = 4;
	
	public static int STATUS_DATE_INVALITE = 5;
	
	public static int STATUS_DATE_VALITE = 6;
	
	public static int STATUS_PRE_BUY = 7;
	
	public static int STATUS_PRE_BUY_INVALIDATE = 8;
	
	public static int STATUS_PRE_BUY_VALIDATE = 9;
	
	public static int STATUS_BUY = 10;
	
	public static int STATUS_BUY_INVALIDATE = 11;
	
	public static int STATUS_BUY_VALIDATE = 12;
	
	public static int STATUS_DONE = 13;
	
	public static int STATUS_DONE_INVALIDATE = 14;
	
	public static int STATUS_DONE_VALIDATE = 15;
	
	public static int STATUS_INVALIDATE = -2;
	
	public static int STATUS_APPLY = -3;

	/**
	 * Checks each code in turn and returns the label of the first match. Any unlisted value, such
	 * as 0 or 16, gets an empty string. The fields are not final, so the comparisons use whatever
	 * values the fields hold at call time.
	 */
	public static String getStatusDesc(int status) {
		return (status == STATUS_UN_REG) ? "未报备" : 				
				(status == STATUS_REG) ? "已报备" :
				(status == STATUS_REG_CHECKED) ? "审核通过" :
				(status == STATUS_REG_UN_CHECKED) ? "无效客户" :																		
				(status == STATUS_DATE) ? "预约" :				
				(status == STATUS_DATE_INVALITE) ? "到期未到访" :				
				(status == STATUS_DATE_VALITE) ? "已到访" :				
				(status == STATUS_PRE_BUY) ? "申请认筹" :
				(status == STATUS_PRE_BUY_INVALIDATE) ? "未认筹" :
				(status == STATUS_PRE_BUY_VALIDATE) ? "已认筹" :								
				(status == STATUS_BUY) ? "申请成交" :				
				(status == STATUS_BUY_INVALIDATE) ? "未成交" :				
				(status == STATUS_BUY_VALIDATE) ? "已成交" :				
				(status == STATUS_DONE) ? "申请结佣" :												
				(status == STATUS_DONE_INVALIDATE) ? "结佣未通过" :				
				(status == STATUS_DONE_VALIDATE) ? "已结佣" :	
				(status == STATUS_INVALIDATE) ? "无效客户" :													
				(status == STATUS_APPLY) ? "我的申诉" :									
				"";
	}
	
	/**
	 * Walks the thresholds 3, 6, 9, 12 and 15. For example, status 7 passes 3 and 6, stops at 9
	 * and returns step 3. The negative codes and 0 are all at most 3, so they return step 1.
	 */
	public static int getStep(int status) {
		int step = 1;
		if (status <= STATUS_REG_CHECKED) return step;
		step++;
		if (status <= STATUS_DATE_VALITE) return step;
		step++;
		if (status <= STATUS_PRE_BUY_VALIDATE) return step;
		step++;
		if (status <= STATUS_BUY_VALIDATE) return step;
		step++;
		if (status <= STATUS_DONE_VALIDATE) return step;
		// unknown statuses beyond the last step fall back to the first step
		return 1;
	}
}
