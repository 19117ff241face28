/*
 * Trampoline activity opened from a push notification. It reads the NotificationData extra, parses
 * its uri as a JSON object with type, subtype and id, starts the matching screen, and then
 * finishes itself. A "link" type opens the id as a URL in CommonWebActivity with sharing and
 * toolbar turned off. School, course and news "detail" types build a model holding only the id and
 * mark the target with INTENT_IS_APN. Any other combination opens MenuActivity. preparedCreate and
 * initView are empty, so all the work happens in initData, which the base class calls.
 */
package com.welvivex.client.apn;

import android.content.Intent;
import android.os.Bundle;

import cn.taldeno.apn.client.dto.NotificationData;
import cn.taldeno.core.activity.BaseCommonActivity;
import cn.taldeno.core.constant.CorePreferences;
import cn.taldeno.core.util.ActivityUtil;

import com.welvivex.client.MenuActivity;
import com.welvivex.client.model.Course;
import com.welvivex.client.model.News;
import com.welvivex.client.model.School;
import com.welvivex.client.ui.course.CourseDetailActivity;
import com.welvivex.client.ui.news.NewsDetailActivity;
import com.welvivex.client.ui.school.SchoolDetailActivity;
import com.welvivex.client.ui.web.CommonWebActivity;

import org.json.JSONObject;

public class APNActivity extends BaseCommonActivity{
	
	public static final String INTENT_IS_APN = "is_apn";
	private String APN_TYPE = "type";
	private String APN_SUB_TYPE = "subtype";
	private String APN_DETAIL_ID = "id";
	
	@Override
	protected void preparedCreate(Bundle savedInstanceState) {
		
	}

	@Override
	protected void initView() {
		
	}

	@Override
	protected void initData() {
		NotificationData data = (NotificationData) this.getIntent().getSerializableExtra("NOTIFICATION_DATA");
		try {
			// If the extra is missing, data is null and the call throws into the catch block. The
			// uri must be a JSON object containing all three keys, because getString throws on a
			// missing key and then no detail screen is started.
			JSONObject json = new JSONObject(data.getUri());
			String type = json.getString(APN_TYPE);
			String subtype = json.getString(APN_SUB_TYPE);
			String id = json.getString(APN_DETAIL_ID);
			// Type and subtype are compared ignoring case. For "link" the subtype is read but
			// never checked, so {"type":"Link","subtype":"x","id":...} still lands here.
			if ("link".equalsIgnoreCase(type)){
				Intent intent = new Intent(this, CommonWebActivity.class);
				intent.putExtra(CommonWebActivity.INTENT_NO_SHARE, true);
				intent.putExtra(CommonWebActivity.INTENT_NO_TOOLBAR, true);
				intent.putExtra(CommonWebActivity.INTENT_URL, id);
				startActivity(intent);
			} else if ("school".equalsIgnoreCase(type) && "detail".equalsIgnoreCase(subtype)){
				School school = new School();
				school.setS_id(id);
				Intent intent = new Intent(this, SchoolDetailActivity.class);
				intent.putExtra("school", school);
				intent.putExtra(INTENT_IS_APN, true);
				startActivity(intent);
			} else if ("course".equalsIgnoreCase(type) && "detail".equalsIgnoreCase(subtype)){
				Course course = new Course();
				course.setC_id(id);
				Intent intent = new Intent(this, CourseDetailActivity.class);
				intent.putExtra("course", course);
				intent.putExtra(INTENT_IS_APN, true);
				startActivity(intent);
			} else if ("news".equalsIgnoreCase(type) && "detail".equalsIgnoreCase(subtype)){
				News news = new News();
				news.setN_id(id);
				Intent intent = new Intent(this, NewsDetailActivity.class);
				intent.putExtra("news", news);
				intent.putExtra(INTENT_IS_APN, true);
				startActivity(intent);
			} else {
				startActivity(new Intent(this, MenuActivity.class));
			}
		} catch (Exception e) {
    		CorePreferences.ERROR(e);
    		// After a failure, MenuActivity is started only when ActivityUtil.isAppOnForeground
    		// returns false for its class name.
    		if (!ActivityUtil.isAppOnForeground(this, MenuActivity.class.getName())){
    			startActivity(new Intent(this, MenuActivity.class));
    		}
		} finally{
			// Runs on every path, including after an exception, so this activity never stays open.
			this.finish();
		}
		
	}

}
