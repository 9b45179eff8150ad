/*
 * Shows the stored count of home devices as text and passes the same count to ClientView along
 * with its images and ring color. The count comes only from the "devices" preference; this page
 * makes no request. onTouch records where a press starts and, on release, compares the release
 * height with it. It consumes every event it receives.
 */
package com.galnovik.educloud.ui.history;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galnovik.educloud.R;
import com.galnovik.educloud.base.FragmentSupport;
import com.galnovik.educloud.utils.SharePreferenceUtils;
import com.galnovik.educloud.view.ClientView;
import com.galnovik.educloud.view.MyScrollView;

import java.lang.reflect.Field;

/**
 * 家中拥有电子设备共*台
 */
public class FragmentHistoryFlip3 extends FragmentSupport implements View.OnTouchListener {

	static final private int MOVE_RANGE = 20;
	private TextView tv_num;
	private ClientView clientView;
	private MyScrollView scrollView;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_history_3, container, false);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		initView();
	}

	
	private void initView() {
		tv_num = (TextView) getView().findViewById(R.id.tv_num);
		clientView = (ClientView) getView().findViewById(R.id.clientView);
		scrollView = (MyScrollView) getView().findViewById(R.id.scrollView);
		
		initData();
		initListener();
		
	}
	
	/**
	 * setRingColor receives the resource id R.color.dark_green itself; the annotation silences
	 * lint's check on resource ids passed where a color is expected.
	 */
	@SuppressLint("ResourceAsColor")
	private void initData() {
		int devices = SharePreferenceUtils.getValueByint(getActivity(), "devices");
		tv_num.setText("家中拥有电子设备共"+devices+"台");
		
		clientView.setBigImage(R.drawable.history_client_icon_1);
		clientView.setSmallImage(R.drawable.client_view);
		clientView.setRingColor(R.color.dark_green);
		clientView.setNum(devices);
	}
	
	private void initListener() {
	}

	/**
	 * Y of the latest ACTION_DOWN, kept between events so that ACTION_UP can tell whether the
	 * finger ended lower (a larger Y) or higher.
	 */
	private int downPositionY = 0;
	// 处理上下滚动事件
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downPositionY = (int) event.getY();
			break;
		case MotionEvent.ACTION_UP:
			Log.e("tag", "3 is call");
			if (event.getY() > downPositionY) {
				Log.e("tag", "3 is call");
				event.getY();
			} else {
				Log.e("tag", "3 is call");
				event.getY();
			}
			break;
		}
		// Returns true for every action, so the view this listener is attached to gets no further
		// handling of the event.
		return true;
	}
	
	/**
	 * 通过反射清空子FragmentManager的引用
	 */
	@Override
	public void onDetach() {
		super.onDetach();
		try {
			// Clears the private child FragmentManager by reflection after detach; any failure is
			// rethrown as RuntimeException.
			Field childFragmentManager = Fragment.class
					.getDeclaredField("mChildFragmentManager");
			childFragmentManager.setAccessible(true);
			childFragmentManager.set(this, null);
		} catch (NoSuchFieldException e) {
			throw new RuntimeException(e);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

}
