/*
 * Binds School items to rows showing a thumbnail, name, address and popularity, reusing rows
 * through a ViewHolder kept as the tag. The thumbnail goes through the base class's setCacheImage
 * with a default drawable. The address line always shows, with only its label when empty, while
 * the popularity line is hidden when empty.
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
import com.welvivex.client.model.School;

import org.apache.commons.lang.StringUtils;

/**
 * School rows show a logo, name, address and popularity.
 */
public class SchoolListAdapter extends BaseCacheListAdapter<School> {

	/**
	 * 用于将xml转换为view
	 */
	private LayoutInflater inflater;

	public SchoolListAdapter(Context context) {
		super(context);
		inflater=LayoutInflater.from(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent){
		ViewHolder holder;
		if (convertView==null) {
			// With a null parent, the root's layout_ attributes from XML are not applied, and the
			// list supplies default row params.
			convertView=inflater.inflate(R.layout.item_school, null, false);
			holder=new ViewHolder();

			holder.iv_thumb=(ImageView)convertView.findViewById(R.id.iv_thumb);
			holder.tv_name=(TextView)convertView.findViewById(R.id.tv_name);
			holder.tv_address=(TextView)convertView.findViewById(R.id.tv_address);
			holder.tv_praises=(TextView)convertView.findViewById(R.id.tv_praises);

			convertView.setTag(holder);
		}else{
			holder=(ViewHolder) convertView.getTag();
		}
		School bean=getItem(position);
		// Loads the thumbnail through the base class cache, with img_default as the fallback
		// image.
		setCacheImage(holder.iv_thumb, bean.getThumb(), R.drawable.img_default, 1);
		holder.tv_name.setText(bean.getName());
		// The address line stays visible in every case; a null or empty address leaves just the
		// label.
		if(!StringUtils.isEmpty(bean.getAddress())){
			holder.tv_address.setText("地址："+bean.getAddress());
		}else{
			holder.tv_address.setText("地址：");
		}
		// Popularity is hidden when null or empty. Visibility is reset on each bind because rows
		// are recycled.
		if(!StringUtils.isEmpty(bean.getPraises())){
			holder.tv_praises.setVisibility(View.VISIBLE);
			holder.tv_praises.setText("人气值："+bean.getPraises());
		}else{
			holder.tv_praises.setVisibility(View.GONE);
		}
		return convertView;
	}

	/**
	 * Caches the four views of one inflated school row.
	 */
	class ViewHolder{
		private TextView tv_name,tv_address,tv_praises;
		private ImageView iv_thumb;
	}
}
