/*
 * Serializable root type for entities built from server JSON.
 */
package cn.taldeno.core.bean;

import java.io.Serializable;

/**
 * 服务器返回的实体基类
 */
public class BaseBean implements Serializable {
	private static final long serialVersionUID = 1L;
}
