/*
 * Shows one guide page with a title, body text, image and optional start button. getInstance packs
 * the values into the arguments Bundle, and onCreateView reads them back. Tapping the start button
 * opens MenuActivity and finishes the host.
 */
package com.welvivex.client.adapter;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.taldeno.core.activity.BaseCommonActivity;
import cn.taldeno.core.anim.AnimBean;

import com.welvivex.client.MenuActivity;
import com.welvivex.client.R;

public class GuideFragment extends Fragment{
	
	  /**
	   * Because the values go through setArguments, the fragment can rebuild its view from the
	   * same Bundle after the system recreates it.
	   */
	  public static GuideFragment getInstance(String text,int drawableId,String buttonText){
		  GuideFragment instance=new GuideFragment();
		  Bundle bundle=new Bundle();
		  bundle.putString("text", text);
		  bundle.putInt("drawableId", drawableId);
		  bundle.putString("buttonText", buttonText);
		  instance.setArguments(bundle);
		  return instance;
	  }
	  /**
	   * The empty button text makes onCreateView hide the button.
	   */
	  public static GuideFragment getInstance(String text,int drawableId){
		  return getInstance(text, drawableId,"");
	  }
	
	  @Override
	  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		  
		  View view =inflater.inflate(R.layout.layout_common_guide, null);
		  Bundle bundle=getArguments();
		  // The text must be non-null and contain "---", or tips[1] cannot be read. The part
		  // before the separator is the title and the part after it is the body; e.g.
		  // "Welcome---Tap to begin" gives title "Welcome" and body "Tap to begin".
		  String []tips=bundle.getString("text").split("---");
		  TextView tv_title=(TextView)view.findViewById(R.id.tv_title);
		  tv_title.setText(tips[0]);
		  TextView tv_text=(TextView)view.findViewById(R.id.tv_text);
		  tv_text.setText(tips[1]);
		  ImageView iv_photo=(ImageView)view.findViewById(R.id.iv_photo);
		  iv_photo.setImageResource(bundle.getInt("drawableId", R.drawable.img_default));
		  Button button=(Button)view.findViewById(R.id.btn_begin);
		  if(!TextUtils.isEmpty(bundle.getString("buttonText"))){
		     button.setText(bundle.getString("buttonText"));
		     button.setVisibility(View.VISIBLE);
		     button.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					startActivity(new Intent(getActivity(), MenuActivity.class));
					// The host must be a BaseCommonActivity; its start animation is applied only
					// when both the in and out ids are positive.
					AnimBean animBean = ((BaseCommonActivity) getActivity()).getStartAnim();
					if (animBean != null && animBean.getIn() > 0
							&& animBean.getOut() > 0) {
						((BaseCommonActivity) getActivity()).overridePendingTransition(animBean.getIn(), animBean.getOut());
					}
					getActivity().finish();
				}
			});
		  }else{
			  // INVISIBLE keeps the button's space in the layout, so pages with and without a
			  // button keep the same arrangement.
			  button.setVisibility(View.INVISIBLE);
		  }
		  return view;
	  }

}
