/*
 * Hosts the internet-track screens and switches among them with three tabs. initData creates one
 * each of the month, week and day fragments and shows the month one first. Each tab click calls
 * cut, which restyles all three tabs and replaces the content of fl_content with the chosen
 * fragment. currIndex records the tab on screen, so tapping it again does nothing.
 */
package com.galnovik.educloud.ui.track;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galnovik.educloud.R;
import com.galnovik.educloud.base.ActivitySupport;

/**  
 * 类说明  : 上网轨迹
 */
public class TrackActivity extends ActivitySupport{
	private TextView tv_title_name;//标题
	private TextView tv_month;//月
	private TextView tv_week;//周
	private TextView tv_day;//日
	private ImageView img_back;//后退
	/**
	 * Tab index: 0 is month, 1 is week and 2 is day, matching the cases in cut.
	 */
	private int currIndex = 0;
	private TodayFragment todayFragment;//今日轨迹
	private MonthFragment monthFragment;//本月轨迹
	private WeekFragment weekFragment;//本周轨迹

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_track);
		initView();
	}
	
	private void initView() {
		tv_title_name = (TextView) findViewById(R.id.tv_title_name);
		img_back = (ImageView) findViewById(R.id.img_back);
		tv_month = (TextView) findViewById(R.id.tv_month);
		tv_week = (TextView) findViewById(R.id.tv_week);
		tv_day = (TextView) findViewById(R.id.tv_day);
		initListener();
		initData();
	}
	private void initListener() {
		img_back.setOnClickListener(this);
		tv_month.setOnClickListener(this);
		tv_week.setOnClickListener(this);
		tv_day.setOnClickListener(this);
	}
	private void initData() {
		tv_title_name.setText("上网轨迹");
		//添加fragment
		todayFragment = new TodayFragment();
		monthFragment = new MonthFragment();
		weekFragment = new WeekFragment();
		
		// isStart is needed here because currIndex already starts at 0. cut(0, false) would skip
		// the swap and leave fl_content empty.
		cut(0, true);
	}
	
	private void cut(int index, boolean isStart) {
		// Example: with currIndex 1, tapping week calls cut(1, false) and nothing happens. Tapping
		// day calls cut(2, false), which sets currIndex to 2 and swaps in the day fragment.
		if (isStart||currIndex != index) {
			currIndex = index;
			switch (index) {
			case 0:
				tv_month.setBackgroundResource(R.drawable.drawable_tab_left);
				tv_week.setBackgroundResource(android.R.color.transparent);
				tv_day.setBackgroundResource(android.R.color.transparent);
				tv_month.setTextColor(getResources().getColor(R.color.white));
				tv_week.setTextColor(getResources().getColor(R.color.green));
				tv_day.setTextColor(getResources().getColor(R.color.green));
				// commitAllowingStateLoss lets the swap go through even after the activity state
				// has been saved. The transaction may then be lost if that state is restored.
				getSupportFragmentManager().beginTransaction().replace(R.id.fl_content, monthFragment).commitAllowingStateLoss();
				break;
			case 1:
				tv_month.setBackgroundResource(android.R.color.transparent);
				// The middle tab uses a plain color background, while the outer tabs use the left
				// and right drawables.
				tv_week.setBackgroundResource(R.color.green);
				tv_day.setBackgroundResource(android.R.color.transparent);
				tv_week.setTextColor(getResources().getColor(R.color.white));
				tv_month.setTextColor(getResources().getColor(R.color.green));
				tv_day.setTextColor(getResources().getColor(R.color.green));
				getSupportFragmentManager().beginTransaction().replace(R.id.fl_content, weekFragment).commitAllowingStateLoss();
				break;
			case 2:
				tv_month.setBackgroundResource(android.R.color.transparent);
				tv_week.setBackgroundResource(android.R.color.transparent);
				tv_day.setBackgroundResource(R.drawable.drawable_tab_right);
				tv_day.setTextColor(getResources().getColor(R.color.white));
				tv_week.setTextColor(getResources().getColor(R.color.green));
				tv_month.setTextColor(getResources().getColor(R.color.green));
				getSupportFragmentManager().beginTransaction().replace(R.id.fl_content, todayFragment).commitAllowingStateLoss();
				break;
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		// The superclass sees each click first. The back button and the three tabs are then told
		// apart by view id.
		super.onClick(v);
		switch (v.getId()) {
		case R.id.img_back://标题后退按钮
			finish();
			break;
		case R.id.tv_month:
			cut(0, false);
			break;
		case R.id.tv_week:
			cut(1, false);
			break;
		case R.id.tv_day:
			cut(2, false);
			break;
		}
	}
}
