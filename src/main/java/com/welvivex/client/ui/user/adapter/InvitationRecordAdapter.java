package com.welvivex.client.ui.user.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.taldeno.core.adapter.BaseCacheListAdapter;

import com.welvivex.client.R;
import com.welvivex.client.model.InvitationRecordModel;

/**
 * Rows of users who registered with the invite code: their (masked) phone, nickname and the time.
 */
public class InvitationRecordAdapter extends BaseCacheListAdapter<InvitationRecordModel> {
	private LayoutInflater inflater;

	public InvitationRecordAdapter(Context context) {
		super(context);
		inflater=LayoutInflater.from(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(convertView==null){
			convertView=inflater.inflate(R.layout.item_invitation_record, null);
			holder=new ViewHolder();
			holder.tv_username=(TextView)convertView.findViewById(R.id.tv_username);
			holder.tv_nickname=(TextView)convertView.findViewById(R.id.tv_nickname);
			holder.tv_addtime=(TextView)convertView.findViewById(R.id.tv_addtime);
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder)convertView.getTag();
		}
		InvitationRecordModel record=getItem(position);
		holder.tv_username.setText(record.getU_username());
		holder.tv_nickname.setText(record.getU_nickname());
		holder.tv_addtime.setText(record.getAddtime());
		return convertView;
	}

	class ViewHolder{
		TextView tv_username,tv_nickname,tv_addtime;
	}
}
