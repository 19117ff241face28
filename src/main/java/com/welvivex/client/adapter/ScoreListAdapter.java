/*
 * Turns each ScoreInfo in the adapter's list into an item_score row showing its description, add
 * time and score. getView inflates a row and stores a ViewHolder in the row's tag only when no
 * recycled view is passed in. A recycled row reuses its holder, so findViewById runs once per row
 * view, while the three texts are rewritten on every call.
 */
package com.welvivex.client.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.taldeno.core.adapter.BaseCacheListAdapter;

import com.welvivex.client.R;
import com.welvivex.client.model.ScoreInfo;

/**
 * Score rows show what the points were for, when, and the signed amount, e.g. +5.
 */
public class ScoreListAdapter extends BaseCacheListAdapter<ScoreInfo> {

	/**
	 * 用于将xml转换为view
	 */
	private LayoutInflater inflater;

	public ScoreListAdapter(Context context) {
		super(context);
		inflater=LayoutInflater.from(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent){
		ViewHolder holder;
		if (convertView==null) {
			convertView=inflater.inflate(R.layout.item_score, null, false);
			holder=new ViewHolder();

			holder.tv_desc=(TextView)convertView.findViewById(R.id.tv_desc);
			holder.tv_addtime=(TextView)convertView.findViewById(R.id.tv_addtime);
			holder.tv_score=(TextView)convertView.findViewById(R.id.tv_score);

			convertView.setTag(holder);
		}else{
			holder=(ViewHolder) convertView.getTag();
		}
		ScoreInfo bean=getItem(position);
		holder.tv_desc.setText(bean.getDesc());
		holder.tv_addtime.setText(bean.getAddtime());
		// The score text is shown exactly as the bean holds it; no sign is added here.
		holder.tv_score.setText(bean.getScore());
		return convertView;
	}

	class ViewHolder{
		private TextView tv_desc,tv_addtime,tv_score;
	}
}
