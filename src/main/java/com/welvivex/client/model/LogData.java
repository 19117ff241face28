/*
 * Bean with no fields of its own beyond those BaseBean provides.
 */
package com.welvivex.client.model;

import cn.taldeno.core.bean.BaseBean;

public class LogData extends BaseBean {
}
