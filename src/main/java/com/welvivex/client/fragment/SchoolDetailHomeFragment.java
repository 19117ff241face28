/*
 * Displays a school's logo, name, praise count, address, metro and bus details. onCreateView
 * inflates the layout and keeps a reference to each view, and refreshData later fills them from a
 * School. refreshData therefore works only after onCreateView has run, and only when the host
 * activity is a BaseCommonActivity, whose setImage loads the logo and is given img_default.
 */
package com.welvivex.client.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.taldeno.core.activity.BaseCommonActivity;

import com.welvivex.client.R;
import com.welvivex.client.application.FyApplication;
import com.welvivex.client.model.School;

public final class SchoolDetailHomeFragment extends Fragment {
	private FyApplication mApp;
	private ImageView imgv_logo;
	private TextView tv_praises, tv_name, tv_address, tv_metro, tv_bus;

	public static SchoolDetailHomeFragment newInstance(int index) {
		SchoolDetailHomeFragment f = new SchoolDetailHomeFragment();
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
		View view = inflater.inflate(R.layout.school_detail_home, null);
		imgv_logo = (ImageView) view.findViewById(R.id.imgv_logo);
		tv_name = (TextView) view.findViewById(R.id.tv_name);
		tv_praises = (TextView) view.findViewById(R.id.tv_praises);
		tv_address = (TextView) view.findViewById(R.id.tv_address);
		tv_metro = (TextView) view.findViewById(R.id.tv_metro);
		tv_bus = (TextView) view.findViewById(R.id.tv_bus);
		return view;
	}

	/**
	 * school must be non-null because every line reads from it, and each text view gets the
	 * getter's value as it is, with no handling of empty values.
	 */
	public void refreshData(School school) {
		((BaseCommonActivity) getActivity()).setImage(imgv_logo,
				school.getThumb(), R.drawable.img_default, 1);
		tv_name.setText(school.getName());
		tv_praises.setText(school.getPraises());
		tv_address.setText(school.getAddress());
		tv_metro.setText(school.getMetro_station());
		tv_bus.setText(school.getBus_station());
	}
}
