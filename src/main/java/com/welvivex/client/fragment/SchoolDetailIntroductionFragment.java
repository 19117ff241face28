/*
 * Displays a school's introduction, written as HTML, in a scrollable text view. onCreateView
 * inflates the layout and keeps the text view, and refreshData, called after that, fills it.
 */
package com.welvivex.client.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welvivex.client.R;
import com.welvivex.client.application.FyApplication;
import com.welvivex.client.model.School;

import org.apache.commons.lang.StringUtils;

public final class SchoolDetailIntroductionFragment extends Fragment {
	private FyApplication mApp;
	private TextView tv_introduction;

	public static SchoolDetailIntroductionFragment newInstance(int index) {
		SchoolDetailIntroductionFragment f = new SchoolDetailIntroductionFragment();
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mApp = (FyApplication) getActivity().getApplicationContext();
		View view = inflater.inflate(R.layout.school_detail_introduction, null);
		tv_introduction = (TextView) view.findViewById(R.id.tv_introduction);
		View scrollView = view.findViewById(R.id.scrollView);
		scrollView.setFocusable(false);
		return view;
	}

	public void refreshData(School school) {
		// StringUtils.isEmpty is true for both null and "", and in that case the text view keeps
		// whatever it showed before; otherwise Html.fromHtml turns the markup into styled text.
		if (!StringUtils.isEmpty(school.getIntroduction())) {
			tv_introduction.setText(Html.fromHtml(school.getIntroduction()));
		}
	}
}
