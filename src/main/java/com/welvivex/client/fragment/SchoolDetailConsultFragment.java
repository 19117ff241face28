/*
 * Shows a consultation form for one school, with name, phone and content fields. The phone field
 * is prefilled with the username of the current user, if there is one. On submit the fields are
 * checked in order and only the first failure is shown as a toast; a logged-in user's input is
 * then sent as a ConsultSignBean by a background task, and otherwise the login screen opens. The
 * server's reply message is always shown, and the fields are cleared only when the result code is
 * 1.
 */
package com.welvivex.client.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import cn.taldeno.core.http.exception.HtppApiException;
import cn.taldeno.core.http.exception.HttpParseException;
import cn.taldeno.core.http.exception.NetworkUnavailableException;
import cn.taldeno.core.util.ActivityUtil;
import cn.taldeno.core.util.RegexUtil;

import com.welvivex.client.LoginActivity;
import com.welvivex.client.R;
import com.welvivex.client.api.HttpApi;
import com.welvivex.client.application.FyApplication;
import com.welvivex.client.model.ConsultSignBean;
import com.welvivex.client.model.HasHeadResult;
import com.welvivex.client.task.FYAsyncTask;

import java.io.UnsupportedEncodingException;

import org.apache.commons.lang.StringUtils;

public final class SchoolDetailConsultFragment extends Fragment {
	private FyApplication mApp;
	private String schoolId;
	private EditText et_name;
	private EditText et_cellphone;
	private EditText et_content;
	private View tvbtn_submit;

	public static SchoolDetailConsultFragment newInstance(String schoolId) {

		SchoolDetailConsultFragment fragment = new SchoolDetailConsultFragment();
		Bundle args = new Bundle();
		args.putString("schoolId", schoolId);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Requires the arguments bundle from newInstance; the id is copied into every submitted
		// bean.
		schoolId = getArguments().getString("schoolId");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mApp = (FyApplication) getActivity().getApplicationContext();
		View view = inflater.inflate(R.layout.school_detail_consult, null);

		et_name = (EditText) view.findViewById(R.id.et_name);
		et_cellphone = (EditText) view.findViewById(R.id.et_cellphone);
		// Prefills only when a user object exists and the username is not empty.
		if (mApp.getUser_2() != null && !StringUtils.isEmpty(mApp.getUsername())) {
			et_cellphone.setText(mApp.getUsername());
		}
		et_content = (EditText) view.findViewById(R.id.et_content);
		tvbtn_submit = view.findViewById(R.id.tvbtn_submit);
		tvbtn_submit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				String name = et_name.getText().toString();
				String tel = et_cellphone.getText().toString();
				String content = et_content.getText().toString();
				// Checks run in a fixed order: name, then phone, then content. With an empty name
				// and a bad phone number, only the name prompt is shown.
				if(StringUtils.isEmpty(name)) {
					ActivityUtil.showToast(getActivity(), "请输入您的姓名");
				} else if(StringUtils.isEmpty(tel) || !RegexUtil.isMobileNumber(tel)) {
					ActivityUtil.showToast(getActivity(), "请输入11位手机号码");
				} else if (StringUtils.isEmpty(content)) {
					ActivityUtil.showToast(getActivity(), "请输入您要咨询的内容");
				} else {
					// Login is checked only after the input passes, and the typed text is not
					// cleared before the login screen opens.
					if (mApp.isLogin()) {
						ConsultSignBean con = new ConsultSignBean();
						con.setS_id(schoolId);
						con.setName(name);
						con.setTel(tel);
						con.setContent(content);
						doSubmit(con);
					} else {
						needLogin();
					}
				}
			}
		});
		return view;
	}

	private void needLogin() {
		Intent intent = new Intent(getActivity(), LoginActivity.class);
		startActivity(intent);
	}

	private void doSubmit(ConsultSignBean consult) {
		new SubmitConsultTask(getActivity(), consult).execute();
	}

	private class SubmitConsultTask extends FYAsyncTask<HasHeadResult> {
		private ConsultSignBean consult;

		public SubmitConsultTask(Context context, ConsultSignBean consult) {
			// The string resource is passed to the task as its loading text.
			super(context, R.string.text_submiting);
			this.consult = consult;
		}

		@Override
		public void onAfterDoInBackgroup(HasHeadResult r) {
			// A null result means the request produced nothing, for example after an encoding
			// failure, so a generic load-error toast is shown.
			if (r != null) {
				if (r.getResult() == 1) {
					et_name.setText("");
					et_cellphone.setText("");
					et_content.setText("");
				}
				// The server message is shown on success and on failure alike.
				ActivityUtil.showToast(context, r.getMsg());
			} else {
				ActivityUtil.showToast(context, R.string.msg_load_error);
			}
		}

		@Override
		public HasHeadResult onDoInBackgroup()
				throws NetworkUnavailableException, HtppApiException, HttpParseException {
			HasHeadResult result = null;
			try {
				result = ((HttpApi) mApp.getApi()).submitConsult(consult);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			return result;
		}

	}
}
