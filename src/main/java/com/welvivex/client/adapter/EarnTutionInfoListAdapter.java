/*
 * Binds EarnTuitionBean records to rows of item_earn_tuition_info, reusing rows through a
 * ViewHolder kept in the view tag. Name, phone and time are always shown. Status, salary and
 * remarks appear with a label only when non-empty.
 */
package com.welvivex.client.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.taldeno.core.adapter.BaseCacheListAdapter;

import com.welvivex.client.R;
import com.welvivex.client.model.EarnTuitionBean;

import org.apache.commons.lang.StringUtils;

public class EarnTutionInfoListAdapter extends BaseCacheListAdapter<EarnTuitionBean> {

	/**
	 * 用于将xml转换为view
	 */
	private LayoutInflater inflater;
	
	public EarnTutionInfoListAdapter(Context context) {
		super(context);
		inflater=LayoutInflater.from(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent){
		ViewHolder holder;
		if (convertView==null) {
			 convertView=inflater.inflate(R.layout.item_earn_tuition_info, null, false);
			holder=new ViewHolder();
			
			holder.tv_name=(TextView)convertView.findViewById(R.id.tv_name);
			holder.tv_tel=(TextView)convertView.findViewById(R.id.tv_tel);
			holder.tv_salary=(TextView)convertView.findViewById(R.id.tv_salary);
			holder.tv_stauts_desc=(TextView)convertView.findViewById(R.id.tv_stauts_desc);
			holder.tv_remarks=(TextView)convertView.findViewById(R.id.tv_remarks);
			holder.tv_addtime=(TextView)convertView.findViewById(R.id.tv_addtime);
	
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder) convertView.getTag();
		}
		final EarnTuitionBean bean=getItem(position);
		holder.tv_name.setText(bean.getName());
		// Phone and time always get their label and are never hidden, unlike the optional fields
		// below.
		holder.tv_tel.setText("电话："+bean.getCellphone());
		// Each optional field is set VISIBLE with its labelled text when non-empty and GONE
		// otherwise, so a recycled row cannot show the previous item's value.
		if(!StringUtils.isEmpty(bean.getStatus_desc())){
			holder.tv_stauts_desc.setVisibility(View.VISIBLE);
			holder.tv_stauts_desc.setText("状态："+bean.getStatus_desc());
		}else{
			holder.tv_stauts_desc.setVisibility(View.GONE);
		}
		if(!StringUtils.isEmpty(bean.getSalary())){
			holder.tv_salary.setVisibility(View.VISIBLE);
			// The salary label is joined to the value with no colon, unlike the other labels.
			holder.tv_salary.setText("佣金"+bean.getSalary());
		}else{
			holder.tv_salary.setVisibility(View.GONE);
		}
		if(!StringUtils.isEmpty(bean.getRemarks())){
			holder.tv_remarks.setVisibility(View.VISIBLE);
			holder.tv_remarks.setText("说明："+bean.getRemarks());
		}else{
			holder.tv_remarks.setVisibility(View.GONE);
		}
		holder.tv_addtime.setText("推荐时间："+bean.getDatetime());
		
		
		return convertView;
	}

	/**
	 * Caches the six text views found when the row is first inflated.
	 */
	class ViewHolder{
		private TextView tv_name,tv_tel,tv_salary,tv_stauts_desc,tv_remarks,tv_addtime;
	}
}
