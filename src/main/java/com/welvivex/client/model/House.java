/*
 * Bean with no fields of its own beyond those BaseBean gives.
 */
package com.welvivex.client.model;

import cn.taldeno.core.bean.BaseBean;

public class House extends BaseBean {
}
