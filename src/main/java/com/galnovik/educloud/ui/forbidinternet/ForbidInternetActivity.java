/*
 * Edits a daily time window, as start and end hour and minute on four wheels, plus a set of
 * weekdays on seven check boxes, in one of two modes. The chosen mode comes from the
 * "activity_num" extra. In Wi-Fi mode the form loads the device's settings from the server by the
 * stored "ap_sn" serial and saves them back on confirm. In the other mode it is filled from the
 * "forbid_time" and "weeks" extras and hands the edited values back to the caller as a result.
 * Time strings use the form "HH:MM-HH:MM". Weekdays are numbered 1 for Monday through 7 for
 * Sunday, in both the JSON lists and the check box mapping.
 */
package com.galnovik.educloud.ui.forbidinternet;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.galnovik.educloud.R;
import com.galnovik.educloud.base.ActivitySupport;
import com.galnovik.educloud.bean.WifiConfigResponse;
import com.galnovik.educloud.bean.response.ResponseBean;
import com.galnovik.educloud.http.GetData;
import com.galnovik.educloud.http.HttpGetData;
import com.galnovik.educloud.utils.ConnectDialog;
import com.galnovik.educloud.utils.DensityUtil;
import com.galnovik.educloud.utils.SharePreferenceUtils;
import com.galnovik.educloud.utils.ShowToast;
import com.galnovik.educloud.view.wheelview.NumericWheelAdapter;
import com.galnovik.educloud.view.wheelview.WheelView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

/**
 * 禁止上网时间设置界面
 * 
 */
public class ForbidInternetActivity extends ActivitySupport implements
		CompoundButton.OnCheckedChangeListener {
	/**
	 * Value of the "activity_num" extra that selects Wi-Fi mode; a missing extra reads as 0 and
	 * selects the time-limit mode.
	 */
	public static final int WIFI_ON_OFF=1;
	private ImageView img_back;
	private TextView tv_title_name;
	private TextView tv_option;
	private WheelView wv_hour_star;
	private WheelView wv_min_star;
	private WheelView wv_hour_end;
	private WheelView wv_min_end;
	private CheckBox cb_sunday;
	private CheckBox cb_monday;
	private CheckBox cb_tuesday;
	private CheckBox cb_wednesday;
	private CheckBox cb_thursday;
	private CheckBox cb_friday;
	private CheckBox cb_saturday;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forbid_internet);
		initView();
	}

	private void initView() {
		img_back = (ImageView) findViewById(R.id.img_back);
		tv_title_name = (TextView) findViewById(R.id.tv_title_name);
		tv_option = (TextView) findViewById(R.id.tv_option);
		wv_hour_star = (WheelView) findViewById(R.id.wv_hour_star);
		wv_min_star = (WheelView) findViewById(R.id.wv_min_star);
		wv_hour_end = (WheelView) findViewById(R.id.wv_hour_end);
		wv_min_end = (WheelView) findViewById(R.id.wv_min_end);
		cb_sunday = (CheckBox) findViewById(R.id.cb_sunday);
		cb_monday = (CheckBox) findViewById(R.id.cb_monday);
		cb_tuesday = (CheckBox) findViewById(R.id.cb_tuesday);
		cb_wednesday = (CheckBox) findViewById(R.id.cb_wednesday);
		cb_thursday = (CheckBox) findViewById(R.id.cb_thursday);
		cb_friday = (CheckBox) findViewById(R.id.cb_friday);
		cb_saturday = (CheckBox) findViewById(R.id.cb_saturday);

		initListener();
		initData();
	}

	/**
	 * Listeners are attached before initData, so the setChecked calls made while loading fire
	 * onCheckedChanged and the box colours match the loaded state.
	 */
	private void initListener() {
		img_back.setOnClickListener(this);
		tv_option.setOnClickListener(this);
		cb_sunday.setOnCheckedChangeListener(this);
		cb_thursday.setOnCheckedChangeListener(this);
		cb_monday.setOnCheckedChangeListener(this);
		cb_tuesday.setOnCheckedChangeListener(this);
		cb_wednesday.setOnCheckedChangeListener(this);
		cb_friday.setOnCheckedChangeListener(this);
		cb_saturday.setOnCheckedChangeListener(this);
	}

	private void initData() {
		if(this.getIntent().getIntExtra("activity_num", 0)==WIFI_ON_OFF){
			tv_title_name.setText("wifi开关");
			// Shows the current time on the wheels until the server reply replaces it.
			setTime("","");
			getWifiConfig();//获取wifi配置信息
		}else{
			tv_title_name.setText("禁止上网时间");
			String weeks=getIntent().getStringExtra("weeks");
			String forbid_time=getIntent().getStringExtra("forbid_time");
			if(!TextUtils.isEmpty(forbid_time)){
				// For example "08:00-17:30" splits into "08:00" and "17:30", which setTime then
				// splits on ":".
				String[] split=forbid_time.split("-");
				setTime(split[0],split[1]);
			}else{
				setTime("","");
			}
			setWeekDay(weeks);
		}
		tv_option.setText("确定");
		tv_option.setVisibility(View.VISIBLE);
	}

	/**
	 * 设置时间
	 * @param startTime
	 * @param endTime
	 */
	private void setTime(String startTime,String endTime) {
		// Fills all four wheels. Empty input shows the current time on both start and end;
		// otherwise each "HH:MM" string is parsed, e.g. "08:05" gives hour 8 and minute 5.
		Calendar calendar = Calendar.getInstance();
		// 当前小时
		int hour_start = calendar.get(Calendar.HOUR_OF_DAY);
		// 当前分钟
		int minute_start = calendar.get(Calendar.MINUTE);
		int hour_end = hour_start;
		int minute_end = minute_start;
		
		// Both strings must be present; if either is empty, both start and end fall back to the
		// current time.
		if(!TextUtils.isEmpty(startTime) && !TextUtils.isEmpty(endTime)){
			String[] star = startTime.split(":");
			String[] end = endTime.split(":");
			hour_start=Integer.parseInt(star[0]);
			minute_start=Integer.parseInt(star[1]);
			hour_end=Integer.parseInt(end[0]);
			minute_end=Integer.parseInt(end[1]);
		}
		
		// 16 dp is converted to pixels for this screen and written to each wheel's TEXT_SIZE
		// before its adapter is set.
		int textSzie = 16;
		textSzie = DensityUtil.dip2px(ForbidInternetActivity.this, textSzie);
		wv_hour_star.TEXT_SIZE = textSzie;
		wv_min_star.TEXT_SIZE = textSzie;
		wv_hour_end.TEXT_SIZE = textSzie;
		wv_min_end.TEXT_SIZE = textSzie;

		// Cyclic wheels wrap, so scrolling past 23 returns to 00 and past 59 returns to 0.
		wv_hour_star.setCyclic(true);
		wv_hour_star.setAdapter(new NumericWheelAdapter(0, 23, "%02d"));// 设置小时数据
		// Each range starts at 0, so the item index equals the hour or minute value; getForbidTime
		// relies on this when it reads getCurrentItem.
		wv_hour_star.setCurrentItem(hour_start);

		wv_hour_end.setCyclic(true);
		wv_hour_end.setAdapter(new NumericWheelAdapter(0, 23, "%02d"));
		wv_hour_end.setCurrentItem(hour_end);

		wv_min_star.setCyclic(true);
		wv_min_star.setAdapter(new NumericWheelAdapter(0, 59, "%02d"));
		wv_min_star.setCurrentItem(minute_start);

		wv_min_end.setCyclic(true);
		wv_min_end.setAdapter(new NumericWheelAdapter(0, 59, "%02d"));
		wv_min_end.setCurrentItem(minute_end);
	}
	
	/**
	 * 设置每周时间
	 */
	private void setWeekDay(String weeks){
		// Parses a JSON array such as "[1,7]", which checks Monday and Sunday. Only listed days
		// are set to checked; an empty string unchecks all seven boxes.
		if (TextUtils.isEmpty(weeks)) {
			cb_monday.setChecked(false);
			cb_tuesday.setChecked(false);
			cb_wednesday.setChecked(false);
			cb_thursday.setChecked(false);
			cb_friday.setChecked(false);
			cb_saturday.setChecked(false);
			cb_sunday.setChecked(false);
		}else{
			Gson gson = new Gson();
			ArrayList<Integer> list=gson.fromJson(weeks, new TypeToken<ArrayList<Integer>>(){}.getType());
			if(list!=null){
				for (int i = 0; i < list.size(); i++) {
					// Numbers outside 1 to 7 match no branch and are ignored.
					if(list.get(i)==1){
						cb_monday.setChecked(true);
					}else if(list.get(i)==2){
						cb_tuesday.setChecked(true);
					}else if(list.get(i)==3){
						cb_wednesday.setChecked(true);
					}else if(list.get(i)==4){
						cb_thursday.setChecked(true);
					}else if(list.get(i)==5){
						cb_friday.setChecked(true);
					}else if(list.get(i)==6){
						cb_saturday.setChecked(true);
					}else if(list.get(i)==7){
						cb_sunday.setChecked(true);
					}
				}
			}
		}
	}
	/**
	 * 设置每周时间
	 */
	private void setWeekDay(ArrayList<Integer> list){
		// Same mapping for a list already parsed; null or empty unchecks every day, and unlisted
		// days otherwise keep their state.
		if (list == null || list.size() == 0) {
			cb_monday.setChecked(false);
			cb_tuesday.setChecked(false);
			cb_wednesday.setChecked(false);
			cb_thursday.setChecked(false);
			cb_friday.setChecked(false);
			cb_saturday.setChecked(false);
			cb_sunday.setChecked(false);
		}else{
			for (int i = 0; i < list.size(); i++) {
				if(list.get(i)==1){
					cb_monday.setChecked(true);
				}else if(list.get(i)==2){
					cb_tuesday.setChecked(true);
				}else if(list.get(i)==3){
					cb_wednesday.setChecked(true);
				}else if(list.get(i)==4){
					cb_thursday.setChecked(true);
				}else if(list.get(i)==5){
					cb_friday.setChecked(true);
				}else if(list.get(i)==6){
					cb_saturday.setChecked(true);
				}else if(list.get(i)==7){
					cb_sunday.setChecked(true);
				}
			}
		}
	}
	/**
	 * 获取每周时间
	 */
	private ArrayList<Integer> getWeekDay(){
		// Builds the list in Monday-to-Sunday order, so checked Monday and Sunday give [1, 7]; no
		// checked box gives an empty list.
		ArrayList<Integer> list=new ArrayList<>();
		if (cb_monday.isChecked()) {
			list.add(1);
		}
		if (cb_tuesday.isChecked()) {
			list.add(2);
		}
		if (cb_wednesday.isChecked()) {
			list.add(3);
		}
		if (cb_thursday.isChecked()) {
			list.add(4);
		}
		if (cb_friday.isChecked()) {
			list.add(5);
		}
		if (cb_saturday.isChecked()) {
			list.add(6);
		}
		if (cb_sunday.isChecked()) {
			list.add(7);
		}
		return list;
	}
	
	/**
	 * 每日禁止联网时间
	 */
	private String getForbidTime(){
		// Pads each wheel value to two digits, e.g. start 7:05 and end 22:30 give "07:05-22:30",
		// the same form initData and setTime read.
		StringBuilder builder = new StringBuilder();
		builder.append(wv_hour_star.getCurrentItem() < 10 ? "0" + wv_hour_star.getCurrentItem() : wv_hour_star.getCurrentItem()+"");// 小时
		builder.append(":");
		builder.append(wv_min_star.getCurrentItem() < 10 ? "0" + wv_min_star.getCurrentItem() : wv_min_star.getCurrentItem()+"");// 分钟
		builder.append("-");
		builder.append(wv_hour_end.getCurrentItem() < 10 ? "0" + wv_hour_end.getCurrentItem() : wv_hour_end.getCurrentItem()+"");// 小时
		builder.append(":");
		builder.append(wv_min_end.getCurrentItem() < 10 ? "0" + wv_min_end.getCurrentItem() : wv_min_end.getCurrentItem()+"");// 分钟
		return builder.toString();
	}
	/**
	 * 设置wifi开关
	 */
	private void setWifiOnOff(String timeStart,String timeStop,ArrayList<Integer> weeks)throws JSONException{
		// Sends the serial stored under "ap_sn", the weekdays as a JSON array string and the start
		// and stop times as "HH:MM".
		String SN = SharePreferenceUtils.getValueByString(this, "ap_sn");
		Map<String, String> param = new HashMap<String, String>();
		param.put("SN", SN);
		
		Gson gson=new Gson();
		param.put("weekday", gson.toJson(weeks));
		param.put("timeStart", timeStart);
		param.put("timeStop", timeStop);
		GetData.setWifiConfig(this, param,ResponseBean.class, new HttpGetData.GetResponseListener() {
			
			@Override
			public void getObject(Object obj) {
				// Any object response is reported as a successful save; the response content is
				// not checked.
				ConnectDialog.dismiss();
				ShowToast.showToast(ForbidInternetActivity.this, "Wifi开关时间配置成功！");
			}
			
			@Override
			public void getError(String message) {
				ConnectDialog.dismiss();
				ShowToast.showToast(ForbidInternetActivity.this, message);
			}
			
			@Override
			public <T extends Response> void getArrayList(ArrayList<T> list) {
			}
		}, true);
	}
	/**
	 * 获取wifi配置信息
	 */
	private void getWifiConfig(){
		// Asks the server for the Wi-Fi settings of the device stored under "ap_sn" and fills the
		// form from the reply.
		String SN = SharePreferenceUtils.getValueByString(this, "ap_sn");
		Map<String, String> param = new HashMap<String, String>();
		param.put("SN", SN);
		GetData.getWifiConfig(this, param, WifiConfigResponse.class, new HttpGetData.GetResponseListener() {
			
			@Override
			public void getObject(Object obj) {
				ConnectDialog.dismiss();
				WifiConfigResponse bean=(WifiConfigResponse)obj;
				// A reply with a config fills the weekdays and wheels; without one the user is
				// told the load failed and the form is reset to no days and the current time.
				if(bean.getConfig()!=null){
					setWeekDay(bean.getConfig().getWeekday());
					setTime(bean.getConfig().getTimeStart(),bean.getConfig().getTimeStop());
				}else{
					ShowToast.showToast(ForbidInternetActivity.this, "获取wifi配置信息失败！");
					setWeekDay("");
					setTime("","");
				}
			}
			
			@Override
			public void getError(String message) {
				ConnectDialog.dismiss();
				ShowToast.showToast(ForbidInternetActivity.this, message);
			}
			
			@Override
			public <T extends Response> void getArrayList(ArrayList<T> list) {
			}
		}, true);
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.img_back:
			finish();
			break;
		case R.id.tv_option:
			// Wi-Fi mode saves to the server and stays open; the other mode returns the values to
			// the caller and closes.
			if(this.getIntent().getIntExtra("activity_num", 0)==WIFI_ON_OFF){
				// getForbidTime always contains exactly one "-", so this gives the start and stop
				// "HH:MM" parts.
				String[] time = getForbidTime().split("-");
				try {
					setWifiOnOff(time[0], time[1], getWeekDay());
				} catch (JSONException e) {
					e.printStackTrace();
					ShowToast.showToast(this, "参数错误");
				}
			}else{
				Intent data = new Intent();
				data.putExtra("forbid_time", getForbidTime());
				data.putExtra("weeks", new Gson().toJson(getWeekDay()));
				// The caller receives result code 49 with "forbid_time" and "weeks" in the same
				// formats this screen reads from its launch extras.
				setResult(49, data);
				finish();
			}
			break;
		default:
			break;
		}

	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Checked days are drawn in white and unchecked days in gray, whether the change comes
		// from a tap or from loading data.
		if(isChecked){
			if(buttonView==cb_sunday){
				cb_sunday.setTextColor(getResources().getColor(R.color.white));
			}else if(buttonView==cb_monday){
				cb_monday.setTextColor(getResources().getColor(R.color.white));
			}else if(buttonView==cb_tuesday){
				cb_tuesday.setTextColor(getResources().getColor(R.color.white));
			}else if(buttonView==cb_wednesday){
				cb_wednesday.setTextColor(getResources().getColor(R.color.white));
			}else if(buttonView==cb_thursday){
				cb_thursday.setTextColor(getResources().getColor(R.color.white));
			}else if(buttonView==cb_friday){
				cb_friday.setTextColor(getResources().getColor(R.color.white));
			}else if(buttonView==cb_saturday){
				cb_saturday.setTextColor(getResources().getColor(R.color.white));
			}
		}else{
			if(buttonView==cb_sunday){
				cb_sunday.setTextColor(getResources().getColor(R.color.gray));
			}else if(buttonView==cb_monday){
				cb_monday.setTextColor(getResources().getColor(R.color.gray));
			}else if(buttonView==cb_tuesday){
				cb_tuesday.setTextColor(getResources().getColor(R.color.gray));
			}else if(buttonView==cb_wednesday){
				cb_wednesday.setTextColor(getResources().getColor(R.color.gray));
			}else if(buttonView==cb_thursday){
				cb_thursday.setTextColor(getResources().getColor(R.color.gray));
			}else if(buttonView==cb_friday){
				cb_friday.setTextColor(getResources().getColor(R.color.gray));
			}else if(buttonView==cb_saturday){
				cb_saturday.setTextColor(getResources().getColor(R.color.gray));
			}
		}
	}
}
