/*
 * Holds the region, category and sort option lists for a find filter. The region and category
 * getters insert "all" entries into the stored lists themselves, so each call changes those lists.
 * getSort and the setters pass their lists through unchanged.
 */
package com.welvivex.client.model;

import cn.taldeno.core.bean.BaseBean;

import com.welvivex.client.tool.CommSelectOption;

import java.util.List;

public class FindFilterDic extends BaseBean {

	private List<CommSelectOption> region, category, sort;

	/**
	 * Each call inserts again: two calls put two "全部区域" entries at the top and two "all" entries
	 * at the head of every child list.
	 */
	public List<CommSelectOption> getRegion() {
		if (region != null) {
			region.add(0, new CommSelectOption("", "全部区域"));
			for (CommSelectOption option : region) {
				if (option != null && option.getChildren() != null) {
					// The child "all" entry reuses its parent's id, e.g. a parent with id "12" and
					// name "A" gets ("12", "全部A") at index 0. The insert changes only the child
					// list, not region, which is the list being iterated.
					option.getChildren().add(0, new CommSelectOption(option.getId(),"全部" + option.getName()));
				}
			}
		}
		return region;
	}

	public void setRegion(List<CommSelectOption> region) {
		this.region = region;
	}

	/**
	 * With add true and a non-null category, this runs the inserting getCategory(); otherwise the
	 * list is returned as it is.
	 */
	public List<CommSelectOption> getCategory(boolean add) {
		if (this.category != null && add) {
			this.getCategory();
		}
		return this.category;
	}

	public List<CommSelectOption> getCategory() {
		if (category != null) {
			category.add(0, new CommSelectOption("", "全部分类"));
			for (CommSelectOption option : category) {
				if (option != null && option.getChildren() != null) {
					option.getChildren().add(0, new CommSelectOption(option.getId(), "全部"+ option.getName()));
				}
			}
		}
		return category;
	}

	public void setCategory(List<CommSelectOption> category) {
		this.category = category;
	}

	public List<CommSelectOption> getSort() {
		return sort;
	}

	public void setSort(List<CommSelectOption> sort) {
		this.sort = sort;
	}

}
