/*
 * Shows one teacher's picture, name, qualification and HTML introduction. The teacher passed in
 * the intent supplies only the id, and the screen is filled from a GetTeacherDetailByIdTask
 * result.
 */
package com.welvivex.client.ui.school;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.taldeno.core.activity.BaseCommonActivity;

import com.welvivex.client.R;
import com.welvivex.client.application.FyApplication;
import com.welvivex.client.interfaces.DealResultListener;
import com.welvivex.client.model.Teacher;
import com.welvivex.client.task.GetTeacherDetailByIdTask;

public class TeacherDetailActivity extends BaseCommonActivity {

	private Context context;
	private View goback;
	private ImageView imgv_thumb;
	private TextView tv_name, tv_qualification, tv_introduction;

	private String teacher_id;
	private Teacher teacher;
	private FyApplication mApp;

	@Override
	protected void preparedCreate(Bundle savedInstanceState) {
		setContentView(R.layout.teacher_detail);
		context = this;
		mApp = (FyApplication) getApplication();

		// If the "teacher" extra is absent, teacher_id stays null and is still passed to the
		// detail task.
		teacher = (Teacher) getIntent().getSerializableExtra("teacher");
		if (teacher != null)
			teacher_id = teacher.getT_id();
	}

	@Override
	protected void initView() {
		goback = findViewById(R.id.goback);
		goback.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		imgv_thumb = (ImageView) findViewById(R.id.imgv_thumb);
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_qualification = (TextView) findViewById(R.id.tv_qualification);
		tv_introduction=(TextView) findViewById(R.id.tv_introduction);

	}

	@Override
	protected void initData() {
		getDetailById();
	}

	private void getDetailById() {
		new GetTeacherDetailByIdTask(this, new DealResultListener<Teacher>() {
			@Override
			public void dealResult(Teacher result) {
				dealData(result);
			}
		}, teacher_id).execute();
	}

	/**
	 * Replaces the teacher from the intent with the fetched one. The picture falls back to
	 * img_default, and the introduction is rendered from HTML markup.
	 */
	private void dealData(Teacher result) {
		teacher = result;
		setImage(imgv_thumb, teacher.getPic(), R.drawable.img_default, 1);
		tv_name.setText(teacher.getName());
		tv_qualification.setText(teacher.getQualification() );
		tv_introduction.setText(Html.fromHtml(teacher.getIntroduction()));
	}
}
