/*
 * Builds one full-size ImageView per advertisement for a paged banner and routes taps on it. Each
 * page loads the ad image through the base adapter's image cache with a default placeholder. It
 * also attaches a click listener that reads the ad's type: a web link opens the shared web screen,
 * while school, course or news ads open their detail screens with a model object carrying only the
 * target id. A tap does nothing when the URL or id that branch needs is empty.
 */
package com.welvivex.client.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.taldeno.core.adapter.BaseCacheListPagerAdapter;

import com.welvivex.client.R;
import com.welvivex.client.model.Advertise;
import com.welvivex.client.model.Course;
import com.welvivex.client.model.News;
import com.welvivex.client.model.School;
import com.welvivex.client.ui.course.CourseDetailActivity;
import com.welvivex.client.ui.news.NewsDetailActivity;
import com.welvivex.client.ui.school.SchoolDetailActivity;
import com.welvivex.client.ui.web.CommonWebActivity;

import org.apache.commons.lang.StringUtils;

/**
 * 广告图片滚动适配
 */
public class AdAdapter extends BaseCacheListPagerAdapter<Advertise> {
	
	public AdAdapter(Context context) {
		super(context);
	}
	
	@Override
	public View getAdapterView(PagerAdapter adapter, View container, int position) {
		
		// Both dimensions fill the parent so the image covers the whole banner page; a new view is
		// built on every call.
		LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
		ImageView iv = new ImageView(context); // 这个为切换显示的图片内容
		iv.setLayoutParams(mParams);
		// bean is final so the anonymous listener below can capture the ad for this position.
		final Advertise bean = getItem(position);
		
		setCacheImage(iv, bean.getAd_img(), R.drawable.img_default, 1);
		iv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The type compare is constant-first, so a null type does not throw and falls
				// through to the last branch.
				if("link".equals(bean.getAd_type())){
					if(!StringUtils.isEmpty(bean.getAd_url())){
						Intent intent = new Intent(context, CommonWebActivity.class);
						intent.putExtra(CommonWebActivity.INTENT_NO_SHARE, true);
						intent.putExtra(CommonWebActivity.INTENT_NO_TOOLBAR, true);
						intent.putExtra(CommonWebActivity.INTENT_URL, bean.getAd_url());
						context.startActivity(intent);
					}
				}else if("school".equals(bean.getAd_type())){
					if(!StringUtils.isEmpty(bean.getAd_obj_id())){
						// Only the id is set; the detail screen receives this otherwise empty
						// School under the "school" extra.
						School school = new School();
						school.setS_id(bean.getAd_obj_id());
						Intent intent = new Intent(context, SchoolDetailActivity.class);
						intent.putExtra("school", school);
						context.startActivity(intent);
					}
				}else if("course".equals(bean.getAd_type())){
					if(!StringUtils.isEmpty(bean.getAd_obj_id())){
						Course course = new Course();
						course.setC_id(bean.getAd_obj_id());
						Intent intent = new Intent(context, CourseDetailActivity.class);
						intent.putExtra("course", course);
						context.startActivity(intent);
					}
				}else if("news".equals(bean.getAd_type())){
					if(!StringUtils.isEmpty(bean.getAd_obj_id())){
						News news = new News();
						news.setN_id(bean.getAd_obj_id());
						Intent intent = new Intent(context, NewsDetailActivity.class);
						intent.putExtra("news", news);
						context.startActivity(intent);
					}
				}else{
					if(!StringUtils.isEmpty(bean.getAd_url())){
						Intent intent = new Intent(context, CommonWebActivity.class);
						intent.putExtra(CommonWebActivity.INTENT_NO_SHARE, true);
						intent.putExtra(CommonWebActivity.INTENT_NO_TOOLBAR, true);
						intent.putExtra(CommonWebActivity.INTENT_URL, bean.getAd_url());
						context.startActivity(intent);
					}
				}
			}
		});
		return iv;
	}
}
