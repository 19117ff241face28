/*
 * Fills item_teacher_grid cells from Teacher beans. The photo goes through the base adapter's
 * setCacheImage with img_default as the drawable argument, and the name is set as text. Recycled
 * cells keep their ViewHolder in the view tag, so view lookups happen only when a cell is first
 * inflated.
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
import com.welvivex.client.model.Teacher;

/**
 * Grid cells show a teacher's photo with the name below it.
 */
public class TeacherGridAdapter extends BaseCacheListAdapter<Teacher> {

	/**
	 * 用于将xml转换为view
	 */
	private LayoutInflater inflater;

	public TeacherGridAdapter(Context context) {
		super(context);
		inflater=LayoutInflater.from(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent){
		ViewHolder holder;
		if (convertView==null) {
			convertView=inflater.inflate(R.layout.item_teacher_grid, null, false);
			holder=new ViewHolder();

			holder.iv_pic=(ImageView)convertView.findViewById(R.id.iv_pic);
			holder.tv_name=(TextView)convertView.findViewById(R.id.tv_name);

			convertView.setTag(holder);
		}else{
			// The cast holds because every cell this adapter creates has its holder set before it
			// is returned.
			holder=(ViewHolder) convertView.getTag();
		}
		Teacher bean=getItem(position);
		setCacheImage(holder.iv_pic, bean.getPic(), R.drawable.img_default, 1);
		holder.tv_name.setText(bean.getName());
		return convertView;
	}

	class ViewHolder{
		private TextView tv_name;
		private ImageView iv_pic;
	}
}
