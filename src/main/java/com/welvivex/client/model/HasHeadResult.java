package com.welvivex.client.model;

import cn.taldeno.core.bean.common.CommonResultInfo;

/**
 * The usual reply: result (1 = success), msg, and data, the payload kept as its JSON text.
 */
public class HasHeadResult extends CommonResultInfo {
}
