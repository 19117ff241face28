/*
 * Binds Course entries to rows of item_course: a cached thumbnail, title, class hours, price,
 * distance, view count, address and an ad marker. Rows are recycled through a ViewHolder kept in
 * the view tag. Every field is rewritten or hidden on each bind, so nothing carries over from an
 * earlier item.
 */
package com.welvivex.client.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.taldeno.core.adapter.BaseCacheListAdapter;

import com.welvivex.client.R;
import com.welvivex.client.model.Course;

import org.apache.commons.lang.StringUtils;

public class CourseListAdapter extends BaseCacheListAdapter<Course> {

	/**
	 * 用于将xml转换为view
	 */
	private LayoutInflater inflater;
	
	public CourseListAdapter(Context context) {
		super(context);
		inflater=LayoutInflater.from(context);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent){
		ViewHolder holder;
		if (convertView==null) {
			 convertView=inflater.inflate(R.layout.item_course, null, false);
			holder=new ViewHolder();
			
			holder.tv_title=(TextView)convertView.findViewById(R.id.tv_title);
			holder.tv_class_hours=(TextView)convertView.findViewById(R.id.tv_class_hours);
			holder.tv_price=(TextView)convertView.findViewById(R.id.tv_price);
			holder.tv_distance=(TextView)convertView.findViewById(R.id.tv_distance);
			holder.tv_views=(TextView)convertView.findViewById(R.id.tv_views);
			holder.tv_address=(TextView)convertView.findViewById(R.id.tv_address);
			holder.tv_is_ad=(TextView)convertView.findViewById(R.id.tv_is_ad);
			holder.iv=(ImageView)convertView.findViewById(R.id.iv);
		
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder) convertView.getTag();
		}
		final Course bean=getItem(position);
		// Loads the thumbnail through the base adapter's image cache, with img_default as the
		// placeholder.
		setCacheImage(holder.iv, bean.getThumb(), R.drawable.img_default, 1);
		holder.tv_title.setText(bean.getTitle());
		// Class hours and address always stay visible; when empty they show only their label, e.g.
		// "课时：" with nothing after it.
		if(!StringUtils.isEmpty(bean.getClass_hours())){
			holder.tv_class_hours.setText("课时："+bean.getClass_hours());
		}else{
			holder.tv_class_hours.setText("课时：");
		}
		// Price and distance are hidden with GONE when empty instead, so the row shrinks rather
		// than showing a bare label.
		if(!StringUtils.isEmpty(bean.getPrice())){
			holder.tv_price.setVisibility(View.VISIBLE);
			holder.tv_price.setText("价格："+bean.getPrice());
		}else{
			holder.tv_price.setVisibility(View.GONE);
		}
		if(!StringUtils.isEmpty(bean.getDistance())){
			holder.tv_distance.setVisibility(View.VISIBLE);
			holder.tv_distance.setText(bean.getDistance());
		}else{
			holder.tv_distance.setVisibility(View.GONE);
		}
		holder.tv_views.setText(bean.getViews());
		if(!StringUtils.isEmpty(bean.getAddress())){
			holder.tv_address.setText("地址："+bean.getAddress());
		}else{
			holder.tv_address.setText("地址：");
		}
		// Only the exact value "1" shows the ad tag; null, empty or any other value hides it.
		if(!StringUtils.isEmpty(bean.getIs_ad())&&"1".equals(bean.getIs_ad())){
			holder.tv_is_ad.setVisibility(View.VISIBLE);
		}else{
			holder.tv_is_ad.setVisibility(View.GONE);
		}
		
		return convertView;
	}

	/**
	 * Caches the row's views so findViewById runs only when a row is first inflated.
	 */
	class ViewHolder{
		private TextView tv_title,tv_class_hours,tv_price,tv_distance,tv_views,tv_address,tv_is_ad;
		private ImageView iv;
	}
}
