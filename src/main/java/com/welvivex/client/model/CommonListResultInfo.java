package com.welvivex.client.model;

import cn.taldeno.core.bean.common.CommonResultInfo;

/**
 * A reply whose data is the JSON text of a list.
 */
public class CommonListResultInfo extends CommonResultInfo {
}
