/*
 * A selectable filter entry with an id, a display name, an optional list of child options and an
 * arbitrary bean. The constructors fix every field except children, which stays null until
 * setChildren replaces it.
 */
package com.welvivex.client.tool;

import cn.taldeno.core.bean.BaseBean;

import java.util.List;

/**
 * 筛选项: id, name and the second-level children; bean keeps the object the option stands for.
 */
public class CommSelectOption extends BaseBean {

	private String id;
	private String name;
	private List<CommSelectOption> children;
	/**
	 * Untyped, so callers cast it back to whatever they stored.
	 */
	private Object bean;

	public CommSelectOption() {
	}

	public CommSelectOption(String id, String name) {
		this.id = id;
		this.name = name;
	}

	public CommSelectOption(String id, String name, Object bean) {
		this.id = id;
		this.name = name;
		this.bean = bean;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public List<CommSelectOption> getChildren() {
		return children;
	}

	public void setChildren(List<CommSelectOption> children) {
		this.children = children;
	}

	public Object getBean() {
		return bean;
	}
}
