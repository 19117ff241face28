/*
 * Expandable adapter over the caller's ClassCourse list. Each group shows its category name, and
 * its children are that group's Course list, each showing title, class hours and price. Child rows
 * are reused through a ViewHolder kept as the view's tag, and they hide the hours or price field
 * when it is empty. Ids are plain positions and are declared unstable.
 */
package com.welvivex.client.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.welvivex.client.R;
import com.welvivex.client.model.ClassCourse;
import com.welvivex.client.model.Course;

import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * A school's courses grouped by category: each ClassCourse is a group and its courses are the
 * children. The list is the caller's own, so refilling it and calling notifyDataSetChanged redraws.
 */
public class SchoolClassCourseAdapter extends BaseExpandableListAdapter {

	private LayoutInflater inflater;
	private List<ClassCourse> list;

	public SchoolClassCourseAdapter(Context context, List<ClassCourse> list) {
		inflater=LayoutInflater.from(context);
		this.list=list;
	}

	@Override
	public int getGroupCount() {
		return list.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// A null course list counts as zero children, so such a group expands to nothing.
		List<Course> courses=list.get(groupPosition).getCourses();
		return courses==null?0:courses.size();
	}

	@Override
	public ClassCourse getGroup(int groupPosition) {
		return list.get(groupPosition);
	}

	@Override
	public Course getChild(int groupPosition, int childPosition) {
		// getChildrenCount reports 0 for a null list, so the list view asks for no children in
		// that group.
		return list.get(groupPosition).getCourses().get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Ids are bare positions; with hasStableIds false, the list view does not rely on them
		// across data changes.
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		if (convertView==null) {
			convertView=inflater.inflate(R.layout.item_class_course_group, parent, false);
		}
		// Group rows keep no holder, so the name view is looked up on every bind.
		TextView tv_category_name=(TextView)convertView.findViewById(R.id.tv_category_name);
		tv_category_name.setText(getGroup(groupPosition).getCategory_name());
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		ViewHolder holder;
		if (convertView==null) {
			convertView=inflater.inflate(R.layout.item_class_course_child, parent, false);
			holder=new ViewHolder();
			holder.tv_title=(TextView)convertView.findViewById(R.id.tv_title);
			holder.tv_class_hours=(TextView)convertView.findViewById(R.id.tv_class_hours);
			holder.tv_price=(TextView)convertView.findViewById(R.id.tv_price);
			convertView.setTag(holder);
		}else{
			// A recycled child row carries its holder, so the view lookups happen once per
			// inflated row.
			holder=(ViewHolder) convertView.getTag();
		}
		Course bean=getChild(groupPosition, childPosition);
		holder.tv_title.setText(bean.getTitle());
		// StringUtils.isEmpty is true for null or "", so both hide the field. Visibility is set in
		// both branches because a recycled row may still show the previous row's state.
		if(!StringUtils.isEmpty(bean.getClass_hours())){
			holder.tv_class_hours.setVisibility(View.VISIBLE);
			holder.tv_class_hours.setText("课时："+bean.getClass_hours());
		}else{
			holder.tv_class_hours.setVisibility(View.GONE);
		}
		// The price follows the same rule as the hours: hidden when null or empty, and reset on
		// every bind.
		if(!StringUtils.isEmpty(bean.getPrice())){
			holder.tv_price.setVisibility(View.VISIBLE);
			holder.tv_price.setText("价格："+bean.getPrice());
		}else{
			holder.tv_price.setVisibility(View.GONE);
		}
		return convertView;
	}

	/**
	 * Children must be selectable, or the fragment's child click listener never fires.
	 */
	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	/**
	 * Caches the three child TextViews of one inflated child row.
	 */
	class ViewHolder{
		private TextView tv_title,tv_class_hours,tv_price;
	}
}
