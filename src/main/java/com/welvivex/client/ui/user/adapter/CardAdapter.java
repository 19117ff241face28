package com.welvivex.client.ui.user.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.taldeno.core.adapter.BaseCacheListAdapter;

import com.welvivex.client.R;
import com.welvivex.client.model.CardInfo;

/**
 * Bank card rows show the bank, the masked card number and the account holder.
 */
public class CardAdapter extends BaseCacheListAdapter<CardInfo> {
	private LayoutInflater inflater;

	public CardAdapter(Context context) {
		super(context);
		inflater=LayoutInflater.from(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(convertView==null){
			convertView=inflater.inflate(R.layout.item_card, null);
			holder=new ViewHolder();
			holder.tv_depositname=(TextView)convertView.findViewById(R.id.tv_depositname);
			holder.tv_banknumber=(TextView)convertView.findViewById(R.id.tv_banknumber);
			holder.tv_name=(TextView)convertView.findViewById(R.id.tv_name);
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder)convertView.getTag();
		}
		CardInfo card=getItem(position);
		holder.tv_depositname.setText(card.getDepositname());
		holder.tv_banknumber.setText(card.getEncryNum());
		holder.tv_name.setText("持卡人:"+card.getName());
		return convertView;
	}

	class ViewHolder{
		TextView tv_depositname,tv_banknumber,tv_name;
	}
}
