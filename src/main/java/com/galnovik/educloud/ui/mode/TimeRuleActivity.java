/*
 * Lets a user view and edit a network time rule for one client device, identified by the "mac"
 * intent extra and the stored "ap_sn" value. On start it fetches the current config, sets the seek
 * bar to its duration percentage and splits the hours outside the forbidden period into green time
 * and learning time. Dragging the seek bar updates both labels as it moves, and releasing it sends
 * the whole rule back. Tapping the forbidden row opens ForbidInternetActivity, whose result
 * replaces the period and weekdays, recomputes the hours and saves again. The fields forbidTime,
 * weeks and available_hour carry state between these callbacks.
 */
package com.galnovik.educloud.ui.mode;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.android.volley.Response;
import com.galnovik.educloud.R;
import com.galnovik.educloud.base.ActivitySupport;
import com.galnovik.educloud.bean.TimeConfigResponse;
import com.galnovik.educloud.bean.response.ResponseBean;
import com.galnovik.educloud.http.GetData;
import com.galnovik.educloud.http.HttpGetData.GetResponseListener;
import com.galnovik.educloud.ui.forbidinternet.ForbidInternetActivity;
import com.galnovik.educloud.utils.ConnectDialog;
import com.galnovik.educloud.utils.SharePreferenceUtils;
import com.galnovik.educloud.utils.ShowToast;
import com.galnovik.educloud.utils.UtilToolsByDate;
import com.galnovik.educloud.utils.VerificationUtil;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class TimeRuleActivity extends ActivitySupport implements
		OnSeekBarChangeListener {
	private static final String TAG = TimeRuleActivity.class.getSimpleName();
	private ImageView img_back;
	private TextView tv_learn_time;
	private TextView tv_green_time;
	private SeekBar sb_process;
	private TextView tv_forbid;
	private RelativeLayout rl_forbid;

	/**
	 * Hours left outside the forbidden period; it starts at a full day until a period is known and
	 * scales every green/learning split.
	 */
	private int available_hour = DAY_HOUR;
	private static final int DAY_HOUR = 24;
	private static final int M_HOUR = 3600*1000;
	private static final int MAX_PROGRESS = 100;

	/**
	 * Forbidden period as "start-stop" with HH:mm parts; empty means not set, which makes
	 * setTimeConfig refuse to save.
	 */
	private String forbidTime = "";
	/**
	 * JSON text of the weekday list, sent as the weekday parameter.
	 */
	private String weeks = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_time_rule);
		initView();
	}

	private void initView() {
		img_back = (ImageView) findViewById(R.id.img_back);
		tv_learn_time = (TextView) findViewById(R.id.tv_learn_time);
		tv_green_time = (TextView) findViewById(R.id.tv_green_time);
		sb_process = (SeekBar) findViewById(R.id.sb_process);
		tv_forbid = (TextView) findViewById(R.id.tv_forbid);
		rl_forbid = (RelativeLayout) findViewById(R.id.rl_forbid);
		initListener();
		initData();
	}

	private void initListener() {
		img_back.setOnClickListener(this);
		sb_process.setOnSeekBarChangeListener(this);
		rl_forbid.setOnClickListener(this);
	}

	private void initData() {
		String clientMac = getIntent().getStringExtra("mac");
		getTimeConfigInfo(clientMac);
	}

	private void getTimeConfigInfo(String clientMac) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("SN", SharePreferenceUtils.getValueByString(
				TimeRuleActivity.this, "ap_sn"));
		map.put("client", clientMac);
		GetData.getTimeConfig(this, map, TimeConfigResponse.class,
				new GetResponseListener() {

					@Override
					public void getObject(Object res) {
						ConnectDialog.dismiss();
						TimeConfigResponse bean = (TimeConfigResponse) res;
						if (1 == bean.getStatus()) {
							ShowToast.showToast(TimeRuleActivity.this, "获取配置信息成功！");
							// setProgress fires onProgressChanged while available_hour still holds
							// its old value, so the labels are recomputed below once the new hours
							// are known; it does not fire onStopTrackingTouch, so loading never
							// triggers a save.
							sb_process.setProgress(bean.getConfig()
									.getDuration());

							forbidTime = bean.getConfig().getTimeStart() + "-"
									+ bean.getConfig().getTimeStop();

							String start = bean.getConfig().getTimeStart();
							String end = bean.getConfig().getTimeStop();
							int hour = countForbidTime(start, end);
							available_hour = DAY_HOUR - hour;
							
							// Integer division truncates: with 15 available hours and duration 50,
							// green is 750/100 = 7 and learning is 7, so the two can sum to one
							// less than available_hour.
							int green_time = available_hour*bean.getConfig().getDuration()/MAX_PROGRESS;
							int learn_time = available_hour*(MAX_PROGRESS-bean.getConfig().getDuration())/MAX_PROGRESS;
							
							tv_green_time.setText("绿色时间:" + green_time+"小时");
							tv_learn_time.setText("学习时间:" + learn_time+"小时");

							tv_forbid.setText(forbidTime);
							weeks = new Gson().toJson(bean.getConfig()
									.getWeekday());
						} else {
							ShowToast.showToast(TimeRuleActivity.this, "获取配置信息失败！");
							// Clearing the period makes later saves show a toast instead of
							// sending, until a period is chosen.
							weeks = "";
							forbidTime = "";
							tv_forbid.setText("未设置");
						}
					}

					@Override
					public void getError(String error) {
						ConnectDialog.dismiss();
						ShowToast.showToast(TimeRuleActivity.this, error);
						Log.e(TAG, error);
						// Same reset as a failed status, so a failed fetch also blocks saving.
						weeks = "";
						forbidTime = "";
						tv_forbid.setText("未设置");
					}

					@Override
					public <T extends Response> void getArrayList(
							ArrayList<T> results) {

					}
				}, true);
	}
	
	/**
	 * Sends the full rule: the period split into timeStart and timeStop, the weekdays and the
	 * current seek bar progress as duration; runs after each seek bar release and each accepted
	 * result.
	 */
	private void setTimeConfig(String clientMac,String times,String weeks){
		// Without a period nothing is sent, so moving the seek bar first only changes the labels.
		if(TextUtils.isEmpty(times)){
			ShowToast.showToast(TimeRuleActivity.this, "请修改禁止上网时间段！");
			return;
		}
		
		// Expects one '-' between start and stop, read from index 0 and 1.
		String[] time = times.split("-");
		
		if(TextUtils.isEmpty(weeks)){
			// An empty weekday value is sent as an empty JSON array.
			weeks = "[]";
		}
		
		Map<String,String> map = new HashMap<String,String>();
		map.put("SN",SharePreferenceUtils.getValueByString(TimeRuleActivity.this, "ap_sn"));
		map.put("client",clientMac);
		map.put("timeStart",time[0]);
		map.put("timeStop",time[1]);
		map.put("weekday",weeks);
		map.put("duration", String.valueOf(sb_process.getProgress()));
		
		GetData.setTimeConfig(this, map, ResponseBean.class,
				new GetResponseListener() {
					
					@Override
					public void getObject(Object res) {
						ConnectDialog.dismiss();
						ResponseBean bean = (ResponseBean) res;
						if(1 == bean.getStatus()){
							ShowToast.showToast(TimeRuleActivity.this,"时间控制配置成功！");
						}else{
							ShowToast.showToast(TimeRuleActivity.this,"时间控制配置失败！");
						}
					}
					
					@Override
					public void getError(String error) {
						ConnectDialog.dismiss();
						Log.e(TAG, error);
						ShowToast.showToast(TimeRuleActivity.this, error);
					}
					
					@Override
					public <T extends Response> void getArrayList(
							ArrayList<T> results) {
						
					}
				}, true);
		
	}

	/**
	 * 计算禁止上网时间段的小时数
	 * @param start 开始时间(HH:mm)
	 * @param end 结束时间(HH:mm)
	 * @return 禁止上网的小时数
	 */
	private int countForbidTime(String start, String end) {
		// Only the hour parts pick the branch; minutes are compared only when the hours are equal.
		int h_start = Integer.parseInt(start.substring(0, start.indexOf(":")));
		int h_end = Integer.parseInt(end.substring(0, end.indexOf(":")));
		
		int forbid = 0;
		// A start hour after the end hour means the period crosses midnight, so the end is placed
		// on the next day: 22:00-06:00 gives 8 hours.
		if (h_start > h_end) {
			String today = UtilToolsByDate.DateToStr(new Date(), "yyyy-MM-dd");
			String[] date = today.split("-");
			// The next day is formed by adding one to the day-of-month text of today's date.
			Date d_end = UtilToolsByDate.StrToDate(date[0] + "-" + date[1]
					+ "-" + (Integer.parseInt(date[2]) + 1) + " " + end,
					"yyyy-MM-dd HH:mm");
			Date d_start = UtilToolsByDate.StrToDate(today + " " + start,
					"yyyy-MM-dd HH:mm");

			// Dividing milliseconds by M_HOUR truncates to whole hours, so 22:30-06:00 (7.5 hours)
			// counts as 7.
			forbid = (int) ((d_end.getTime() - d_start.getTime()) / M_HOUR);
		} else if (h_start < h_end) {
			// Same-day period: 08:00-12:00 gives 4.
			String today = UtilToolsByDate.DateToStr(new Date(), "yyyy-MM-dd");
			Date d_end = UtilToolsByDate.StrToDate(today + " " + end,
					"yyyy-MM-dd HH:mm");
			Date d_start = UtilToolsByDate.StrToDate(today + " " + start,
					"yyyy-MM-dd HH:mm");

			forbid = (int) ((d_end.getTime() - d_start.getTime()) / M_HOUR);
		} else {
			int m_start = Integer.parseInt(start.substring(start.indexOf(":") + 1));
			int m_end = Integer.parseInt(end.substring(end.indexOf(":") + 1));
			// Start minutes after end minutes wrap around nearly a whole day: 08:30-08:10 is
			// 23h40m, which truncates to 23.
			if (m_start > m_end) {
				String today = UtilToolsByDate.DateToStr(new Date(),"yyyy-MM-dd");
				String[] date = today.split("-");
				Date d_end = UtilToolsByDate.StrToDate(date[0] + "-" + date[1]+ "-"+ (Integer.parseInt(date[2]) + 1) + " " + end,"yyyy-MM-dd HH:mm");
				Date d_start = UtilToolsByDate.StrToDate(today + " " + start,"yyyy-MM-dd HH:mm");

				forbid = (int) ((d_end.getTime() - d_start.getTime()) / M_HOUR);
			} else if (m_start < m_end) {
				// A span inside one hour, such as 08:10-08:30, counts as 0, as does an identical
				// start and end.
				forbid = 0;
			} else {
				forbid = 0;
			}
		}
		return forbid;
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.img_back:
			this.finish();
			break;
		case R.id.rl_forbid:
			Bundle bundle = new Bundle();
			// The null checks cover fields that onActivityResult may fill from absent extras; 17
			// is the request code onActivityResult matches.
			bundle.putString("forbid_time", (forbidTime == null)?"":forbidTime);
			bundle.putString("weeks", (weeks == null)?"":weeks);
			jump(ForbidInternetActivity.class, bundle, 17);
			break;
		}
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		// Runs for every progress change, from the user or from setProgress, using the current
		// available_hour.
		int green_time = available_hour*progress/MAX_PROGRESS;
		int learn_time = available_hour*(MAX_PROGRESS-progress)/MAX_PROGRESS;
		
		tv_green_time.setText("绿色时间:" + green_time+"小时");
		tv_learn_time.setText("学习时间:" + learn_time+"小时");
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {

	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// Each release of the seek bar saves the rule with the new duration.
		String clientMac = getIntent().getStringExtra("mac");
		setTimeConfig(clientMac,forbidTime,weeks);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request 17 with result code 49 and a data intent is applied; any other result
		// leaves the state as it was.
		if (17 == requestCode && 49 == resultCode && null != data) {
			forbidTime = data.getStringExtra("forbid_time");
			weeks = data.getStringExtra("weeks");
			VerificationUtil.setViewValue(tv_forbid, forbidTime, "未设置");
			
			// Hours are recomputed only for a period containing '-'; otherwise available_hour
			// keeps its earlier value.
			if(!TextUtils.isEmpty(forbidTime) && forbidTime.contains("-")){
				String time[] = forbidTime.split("-");
				String start = time[0];
				String end = time[1];
				
				int hour = countForbidTime(start, end);
				available_hour = DAY_HOUR - hour;
				
				int green_time = available_hour*sb_process.getProgress()/MAX_PROGRESS;
				int learn_time = available_hour*(MAX_PROGRESS-sb_process.getProgress())/MAX_PROGRESS;
				
				tv_green_time.setText("绿色时间:" + green_time+"小时");
				tv_learn_time.setText("学习时间:" + learn_time+"小时");
			}
			
			String clientMac = getIntent().getStringExtra("mac");
			// Saving runs even when forbidTime is empty, in which case setTimeConfig only shows a
			// toast.
			setTimeConfig(clientMac, forbidTime, weeks);
		}
	}
}
