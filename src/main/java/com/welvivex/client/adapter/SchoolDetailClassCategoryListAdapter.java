/*
 * Shows each ClassCourse in the base adapter's list as one row holding only its category name.
 * Recycled rows are rebound with the new text.
 */
package com.welvivex.client.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.taldeno.core.adapter.BaseCacheListAdapter;

import com.welvivex.client.R;
import com.welvivex.client.model.ClassCourse;

/**
 * One row per course category in the single-choice filter dialog. The row is checkable, so the
 * dialog's list marks the chosen category.
 */
public class SchoolDetailClassCategoryListAdapter extends BaseCacheListAdapter<ClassCourse> {

	/**
	 * 用于将xml转换为view
	 */
	private LayoutInflater inflater;

	public SchoolDetailClassCategoryListAdapter(Context context) {
		super(context);
		inflater=LayoutInflater.from(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent){
		// The root of item_class_category must be a TextView, because the whole row is cast to one
		// and given the name.
		if (convertView==null) {
			// Passing parent with attachToRoot false applies the parent's layout params without
			// adding the row to it.
			convertView=inflater.inflate(R.layout.item_class_category, parent, false);
		}
		((TextView)convertView).setText(getItem(position).getCategory_name());
		return convertView;
	}
}
