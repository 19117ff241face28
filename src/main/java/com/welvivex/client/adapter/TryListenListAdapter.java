/*
 * Fills item_try_listen rows from TryListenInfo beans. Category is always set; school, address and
 * views each get a label prefix and are shown only when non-empty. Recycled rows reuse the
 * ViewHolder stored in their tag, so each call must reset the text and visibility left by the
 * previous bean.
 */
package com.welvivex.client.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.taldeno.core.adapter.BaseCacheListAdapter;

import com.welvivex.client.R;
import com.welvivex.client.model.TryListenInfo;

import org.apache.commons.lang.StringUtils;

/**
 * Trial lesson rows show the category, school, address and view count. School, address and views
 * are hidden when empty.
 */
public class TryListenListAdapter extends BaseCacheListAdapter<TryListenInfo> {

	/**
	 * 用于将xml转换为view
	 */
	private LayoutInflater inflater;

	public TryListenListAdapter(Context context) {
		super(context);
		inflater=LayoutInflater.from(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent){
		ViewHolder holder;
		if (convertView==null) {
			convertView=inflater.inflate(R.layout.item_try_listen, null, false);
			holder=new ViewHolder();

			holder.tv_category=(TextView)convertView.findViewById(R.id.tv_category);
			holder.tv_school=(TextView)convertView.findViewById(R.id.tv_school);
			holder.tv_address=(TextView)convertView.findViewById(R.id.tv_address);
			holder.tv_views=(TextView)convertView.findViewById(R.id.tv_views);

			convertView.setTag(holder);
		}else{
			holder=(ViewHolder) convertView.getTag();
		}
		TryListenInfo bean=getItem(position);
		holder.tv_category.setText(bean.getCategory());
		// Each optional field sets its visibility in both branches, since a recycled row may still
		// be hidden or visible from the bean it showed before. Null and empty both count as empty
		// here.
		if(!StringUtils.isEmpty(bean.getSchool())){
			holder.tv_school.setVisibility(View.VISIBLE);
			holder.tv_school.setText("学校："+bean.getSchool());
		}else{
			holder.tv_school.setVisibility(View.GONE);
		}
		if(!StringUtils.isEmpty(bean.getAddress())){
			holder.tv_address.setVisibility(View.VISIBLE);
			holder.tv_address.setText("地址："+bean.getAddress());
		}else{
			holder.tv_address.setVisibility(View.GONE);
		}
		// views is a string, so a value such as "0" is non-empty and is shown with its label.
		if(!StringUtils.isEmpty(bean.getViews())){
			holder.tv_views.setVisibility(View.VISIBLE);
			holder.tv_views.setText("浏览量："+bean.getViews());
		}else{
			holder.tv_views.setVisibility(View.GONE);
		}
		return convertView;
	}

	class ViewHolder{
		private TextView tv_category,tv_school,tv_address,tv_views;
	}
}
