/*
 * Binds coupon entries to rows of item_coupon_info and lets the user claim one. Each row fills
 * amount, duration, phone, sign name, category and school, hiding any optional field whose value
 * is empty. The status decides between a colored status label and a claim button, and tapping the
 * button opens the coupon-claim screen with the whole coupon under the "coupon" extra. A nested
 * background task submits a consultation sign-up through the app API and toasts the server's
 * message.
 */
package com.welvivex.client.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import cn.taldeno.core.adapter.BaseCacheListAdapter;
import cn.taldeno.core.http.exception.HtppApiException;
import cn.taldeno.core.http.exception.HttpParseException;
import cn.taldeno.core.http.exception.NetworkUnavailableException;
import cn.taldeno.core.util.ActivityUtil;

import com.welvivex.client.R;
import com.welvivex.client.api.HttpApi;
import com.welvivex.client.application.FyApplication;
import com.welvivex.client.model.ConsultSignBean;
import com.welvivex.client.model.CouponBean;
import com.welvivex.client.model.HasHeadResult;
import com.welvivex.client.task.FYAsyncTask;
import com.welvivex.client.ui.user.GetCouponActivity;

import java.io.UnsupportedEncodingException;

import org.apache.commons.lang.StringUtils;

public class CouponInfoListAdapter extends BaseCacheListAdapter<CouponBean> {
 private FyApplication mApp;
	
	/**
	 * 用于将xml转换为view
	 */
	private LayoutInflater inflater;
	
	public CouponInfoListAdapter(Context context) {
		super(context);
		// The inflater is created once here and reused for every new row.
		inflater=LayoutInflater.from(context);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent){
		ViewHolder holder;
		if (convertView==null) {
			 // With a null parent and attachToRoot false, inflate returns the row itself,
			 // detached, which is what getView must hand back.
			 convertView=inflater.inflate(R.layout.item_coupon_info, null, false);
			holder=new ViewHolder();
			
			holder.tv_c_num=(TextView)convertView.findViewById(R.id.tv_c_num);
			holder.tv_amount=(TextView)convertView.findViewById(R.id.tv_amount);
			holder.tv_duration=(TextView)convertView.findViewById(R.id.tv_duration);
			holder.tv_tel=(TextView)convertView.findViewById(R.id.tv_tel);
			holder.tv_sign_name=(TextView)convertView.findViewById(R.id.tv_sign_name);
			holder.tv_category_name=(TextView)convertView.findViewById(R.id.tv_category_name);
			holder.tv_school_name=(TextView)convertView.findViewById(R.id.tv_school_name);
			holder.tv_status=(TextView)convertView.findViewById(R.id.tv_status);
			
			holder.tv_get_coupon=(TextView)convertView.findViewById(R.id.tv_get_coupon);
		
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder) convertView.getTag();
		}
		final CouponBean bean=getItem(position);
		holder.tv_amount.setText(bean.getAmount());
		// Each optional field follows the same pattern: it is shown and filled when non-empty,
		// otherwise set GONE so a recycled row shows no earlier value.
		if(!StringUtils.isEmpty(bean.getDuration())){
			holder.tv_duration.setVisibility(View.VISIBLE);
			holder.tv_duration.setText(bean.getDuration());
		}else{
			holder.tv_duration.setVisibility(View.GONE);
		}
		if(!StringUtils.isEmpty(bean.getSign_tel())){
			holder.tv_tel.setVisibility(View.VISIBLE);
			holder.tv_tel.setText("电话："+bean.getSign_tel());
		}else{
			holder.tv_tel.setVisibility(View.GONE);
		}
		if(!StringUtils.isEmpty(bean.getSign_name())){
			holder.tv_sign_name.setVisibility(View.VISIBLE);
			holder.tv_sign_name.setText(bean.getSign_name());
		}else{
			holder.tv_sign_name.setVisibility(View.GONE);
		}
		if(!StringUtils.isEmpty(bean.getCategory_name())){
			holder.tv_category_name.setVisibility(View.VISIBLE);
			holder.tv_category_name.setText(bean.getCategory_name());
		}else{
			holder.tv_category_name.setVisibility(View.GONE);
		}
		if(!StringUtils.isEmpty(bean.getSchool_name())){
			holder.tv_school_name.setVisibility(View.VISIBLE);
			holder.tv_school_name.setText(bean.getSchool_name());
		}else{
			holder.tv_school_name.setVisibility(View.GONE);
		}
		String status = bean.getStatus();
		String status_str = bean.getStatus_str();
		// Status 1 means claimable: hide the status text and show the claim button. Statuses 2 and
		// 3 do the opposite, showing status_str in blue for 2 and light gray for 3. Any other status
		// shows neither.
		holder.tv_status.setVisibility(View.GONE);
		holder.tv_get_coupon.setVisibility(View.GONE);
		// Both views are hidden before the branch, so an empty or unknown status leaves a recycled
		// row with neither visible.
		if (!StringUtils.isEmpty(status)) {
			if ("1".equals(status)) {
				holder.tv_status.setVisibility(View.GONE);
				holder.tv_get_coupon.setVisibility(View.VISIBLE);
				
			} else if("2".equals(status)||"3".equals(status)) {
				holder.tv_status.setVisibility(View.VISIBLE);
				holder.tv_get_coupon.setVisibility(View.GONE);
				if (!StringUtils.isEmpty(status_str)) {
					holder.tv_status.setText(status_str);
				}
				if ("2".equals(status)) {
					holder.tv_status.setTextColor(context
							.getResources().getColor(R.color.blue_coupon));
				} else if ("3".equals(status)) {
					holder.tv_status.setTextColor(context
							.getResources().getColor(R.color.gray_light));
				}
			}
		}
		// The listener is replaced on every bind, so a recycled row always claims the coupon it
		// currently shows.
		holder.tv_get_coupon.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(context, GetCouponActivity.class);
				intent.putExtra("coupon", bean);
				context.startActivity(intent);
			}
		});
		return convertView;
	}

	

	   /**
	    * Calls submitCourseSign off the UI thread: onDoInBackgroup makes the call and
	    * onAfterDoInBackgroup reports its result.
	    */
	   private class SubmitSignTask extends FYAsyncTask<HasHeadResult> {
		   
		   private ConsultSignBean bean;
		   
		   public SubmitSignTask(Context context,ConsultSignBean bean){
			   // The base task receives the submitting string resource along with the context.
			   super(context,R.string.text_submiting);
			   this.bean=bean;
		   }
		   
			@Override
			public void onAfterDoInBackgroup(HasHeadResult result) {
				// A null result, including the one returned after an encoding failure below, shows
				// the generic load-error toast instead of a server message.
				if(result!=null){
					Toast.makeText(context, result.getMsg(), Toast.LENGTH_LONG).show();;
				}else{
					ActivityUtil.showToast(context, R.string.msg_load_error);
				}
			}

			/**
			 * Network, API and parse exceptions are declared rather than caught, so they pass up
			 * to the base task.
			 */
			@Override
			public HasHeadResult onDoInBackgroup() throws NetworkUnavailableException, HtppApiException, HttpParseException  {
				try {
					return ((HttpApi) mApp.getApi()).submitCourseSign(bean);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				return null;
			}
		   
	   }
	   
		/**
		 * Holds the row's text views so getView looks them up only once per inflated row.
		 */
		class ViewHolder{
			private TextView tv_c_num,tv_amount,tv_duration,tv_tel,tv_sign_name,tv_category_name,tv_school_name,tv_status,tv_get_coupon;
		}
}
