/*
 * Holds three mode check boxes, for learning, green and timed mode, and checking any one of them
 * unchecks the other two. Views are looked up once the host activity exists. Clicks on the back
 * arrow and the three rows are passed to this fragment as its click listener, and no requests are
 * made here.
 */
package com.galnovik.educloud.ui.mode;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galnovik.educloud.R;
import com.galnovik.educloud.base.FragmentSupport;

public class ModeFragment extends FragmentSupport implements
		CompoundButton.OnCheckedChangeListener {

	private ImageView img_back;
	private TextView tv_title_name;
	private RelativeLayout rl_learn_mode, rl_green_mode, rl_time_mode;
	private CheckBox cb_learn_mode, cb_green_mode, cb_time_mode;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_mode, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initView();
	}

	/**
	 * getView() returns a view only after onCreateView has returned, which is why the lookups wait
	 * for onActivityCreated.
	 */
	private void initView() {
		img_back = (ImageView) getView().findViewById(R.id.img_back);
		tv_title_name = (TextView) getView().findViewById(R.id.tv_title_name);
		rl_learn_mode = (RelativeLayout) getView().findViewById(
				R.id.rl_learn_mode);
		rl_green_mode = (RelativeLayout) getView().findViewById(
				R.id.rl_green_mode);
		rl_time_mode = (RelativeLayout) getView().findViewById(
				R.id.rl_time_mode);
		cb_learn_mode = (CheckBox) getView().findViewById(R.id.cb_learn_mode);
		cb_green_mode = (CheckBox) getView().findViewById(R.id.cb_green_mode);
		cb_time_mode = (CheckBox) getView().findViewById(R.id.cb_time_mode);
		initListener();
		initData();
	}

	private void initListener() {
		img_back.setOnClickListener(this);
		rl_learn_mode.setOnClickListener(this);
		rl_green_mode.setOnClickListener(this);
		rl_time_mode.setOnClickListener(this);
		cb_learn_mode.setOnCheckedChangeListener(this);
		cb_green_mode.setOnCheckedChangeListener(this);
		cb_time_mode.setOnCheckedChangeListener(this);
	}

	private void initData() {

	}

	/**
	 * Unchecking a box calls this again with isChecked false, which matches no branch, so the
	 * chain of unchecks stops after one step.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (buttonView == cb_green_mode && isChecked) {
			cb_learn_mode.setChecked(false);
			cb_time_mode.setChecked(false);
		} else if (buttonView == cb_learn_mode && isChecked) {
			cb_green_mode.setChecked(false);
			cb_time_mode.setChecked(false);
		} else if (buttonView == cb_time_mode && isChecked) {
			cb_learn_mode.setChecked(false);
			cb_green_mode.setChecked(false);
		}
	}
}
