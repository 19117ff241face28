/*
 * Binds News items to rows of item_news with a cached thumbnail, title, add time, a view-count
 * line and an ad tag. Rows are reused through a ViewHolder held in the view tag.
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
import com.welvivex.client.model.News;

import org.apache.commons.lang.StringUtils;

public class NewsListAdapter extends BaseCacheListAdapter<News> {

	/**
	 * 用于将xml转换为view
	 */
	private LayoutInflater inflater;
	
	public NewsListAdapter(Context context) {
		super(context);
		inflater=LayoutInflater.from(context);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent){
		ViewHolder holder;
		if (convertView==null) {
			 convertView=inflater.inflate(R.layout.item_news, null, false);
			holder=new ViewHolder();
			
			holder.imgv_thumb=(ImageView)convertView.findViewById(R.id.imgv_thumb);
			holder.tv_title=(TextView)convertView.findViewById(R.id.tv_title);
			holder.tv_is_ad=(TextView)convertView.findViewById(R.id.tv_is_ad);
			holder.tv_addtime=(TextView)convertView.findViewById(R.id.tv_addtime);
			holder.tv_views=(TextView)convertView.findViewById(R.id.tv_views);
		
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder) convertView.getTag();
		}
		News news = getItem(position);
		holder.tv_title.setText(news.getTitle());
		holder.tv_addtime.setText(news.getAddtime());
		// The thumbnail goes through the base adapter's image cache, with img_default as the
		// placeholder.
		setCacheImage(holder.imgv_thumb, news.getThumb(), R.drawable.img_default, 1);
		holder.tv_views.setText("浏览量："+news.getViews());
		// Only the exact value "1" shows the ad tag; anything else, including null, hides it, so
		// recycled rows do not keep it.
		if(!StringUtils.isEmpty(news.getIs_ad())&&"1".equals(news.getIs_ad())){
			holder.tv_is_ad.setVisibility(View.VISIBLE);
		}else{
			holder.tv_is_ad.setVisibility(View.GONE);
		}
		
		return convertView;
	}

	/**
	 * Keeps the row's views found once at inflation, so later binds skip findViewById.
	 */
	class ViewHolder{
		private TextView  tv_title,tv_addtime,tv_views,tv_is_ad;
		private ImageView imgv_thumb;
	}
}
