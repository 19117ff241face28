/*
 * Gives the Gallery one ImageView per position, reusing convertView when one is offered. It picks
 * the drawable by position modulo the array length, so with 3 images position 4 shows images[1].
 * The images array must not be empty.
 */
package com.welvivex.client.ui.school;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Gallery;
import android.widget.ImageView;

import cn.taldeno.core.adapter.BaseListAdapter;

import com.welvivex.client.model.School;

/**
 * Brand gallery pages, one per school. The pictures are the given drawables taken in turn, so the
 * eight images repeat when there are more schools.
 */
public class ImageAdapter extends BaseListAdapter<School> {

	private Integer[] images;

	public ImageAdapter(Context context, Integer[] images) {
		super(context);
		this.images=images;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView iv;
		if(convertView==null){
			float density=context.getResources().getDisplayMetrics().density;
			iv=new ImageView(context);
			// Converts 200 by 150 dp to pixels, for example 400 by 300 at density 2.
			iv.setLayoutParams(new Gallery.LayoutParams((int)(200*density), (int)(150*density)));
			iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
		}else{
			iv=(ImageView)convertView;
		}
		iv.setImageResource(images[position%images.length]);
		return iv;
	}
}
