/*
 * Binds Bill records to rows of item_list_bill, reusing recycled rows through a ViewHolder stored
 * in the view tag, and signs and colors each amount by the bill's status.
 */
package com.welvivex.client.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.taldeno.core.adapter.BaseCacheListAdapter;

import com.welvivex.client.R;
import com.welvivex.client.model.Bill;

public class BillListAdapter extends BaseCacheListAdapter<Bill> {

	public BillListAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// The row is inflated and its three text views looked up only for a new row; a recycled
		// row gets its holder back from the tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_list_bill, null);
			holder = new ViewHolder();
			holder.tv_desc = (TextView) convertView.findViewById(R.id.tv_desc);
			holder.tv_createtime = (TextView) convertView
					.findViewById(R.id.tv_createtime);
			holder.tv_money = (TextView) convertView
					.findViewById(R.id.tv_money);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Bill item = list.get(position);
		holder.tv_desc. setText(item.getDescs());
		holder.tv_createtime. setText(item.getAddtime());
        // Status "2" shows an orange outgoing amount and "1" a cyan incoming one. Anything else,
        // including null, shows dark text with no sign. For example, status "2" with num 30 reads
        // "-￥30", using the fullwidth currency sign.
        if("2".equals(item.getStatus())){
        	holder.tv_money.setTextColor(context.getResources().getColor(R.color.orange));
        	holder.tv_money. setText("-\uffe5"+item.getNum());
        }else if("1".equals(item.getStatus())){
        	holder.tv_money.setTextColor(context.getResources().getColor(R.color.cyan));
        	holder.tv_money. setText("+\uffe5"+item.getNum());
        }else{
        	holder.tv_money.setTextColor(context.getResources().getColor(R.color.text_dark));
        	holder.tv_money. setText("\uffe5"+item.getNum());
        }
       
		return convertView;
	}

	private class ViewHolder {
		TextView tv_desc;
		TextView tv_money;
		TextView tv_createtime;
	}
}
