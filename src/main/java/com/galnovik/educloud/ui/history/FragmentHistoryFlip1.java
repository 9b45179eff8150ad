/*
 * Shows the first history page: the stored AP serial, a date-range label, how many days have
 * passed since the device was bound, and a traffic request for the chosen range. initView finds
 * the views and calls initData. initData fills the name and label, builds the range popup, opens
 * the progress dialog and asks for the bind time. Whichever way that request ends, it chains into
 * getApTraffic, whose callbacks close the dialog. Picking a popup row stores the range in the
 * "type" preference, redraws the label and fetches traffic again.
 */
package com.galnovik.educloud.ui.history;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.volley.Response;
import com.galnovik.educloud.R;
import com.galnovik.educloud.base.FragmentSupport;
import com.galnovik.educloud.bean.APBindTimeResponse;
import com.galnovik.educloud.bean.APTrafficResponse;
import com.galnovik.educloud.http.GetData;
import com.galnovik.educloud.http.HttpGetData;
import com.galnovik.educloud.ui.adapter.PopAdapter;
import com.galnovik.educloud.utils.ConnectDialog;
import com.galnovik.educloud.utils.DensityUtil;
import com.galnovik.educloud.utils.SharePreferenceUtils;
import com.galnovik.educloud.utils.ShowToast;
import com.galnovik.educloud.utils.UtilToolsByDate;
import com.galnovik.educloud.utils.VerificationUtil;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 第一页，历史纪录存在的总天数
 * 今天、一周、一月的总使用流量
 */
public class FragmentHistoryFlip1 extends FragmentSupport {

	/**
	 * Byte thresholds for getFlow, each 1024 times the one before.
	 */
	private static final long KB_UNIT = 1024;
	private static final long MB_UNIT = 1024 * 1024;
	/**
	 * 1024 cubed is 1073741824, which still fits in an int, so no cast is needed here.
	 */
	private static long GB_UNIT = 1024 * 1024 * 1024;
	/**
	 * The cast makes the first factor a long, so the whole product is computed in long; in int
	 * arithmetic 1024 to the fourth power wraps to 0.
	 */
	private static long TB_UNIT = (long) 1024 * 1024 * 1024 * 1024;

	private TextView tv_bind_time, tv_year, tv_month, tv_day;
	private TextView tv_flow, tv_name, tv_date;

	/**
	 * Range picker, built once in initPop and toggled from the date label.
	 */
	private PopupWindow pop;
	private ListView listView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_history_1, container,
				false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		initView();

	}

	private void initView() {
		tv_date = (TextView) getView().findViewById(R.id.tv_date);
		tv_name = (TextView) getView().findViewById(R.id.tv_name);
		tv_year = (TextView) getView().findViewById(R.id.tv_year);
		tv_month = (TextView) getView().findViewById(R.id.tv_month);
		tv_day = (TextView) getView().findViewById(R.id.tv_day);
		tv_bind_time = (TextView) getView().findViewById(R.id.tv_bind_time);
		tv_flow = (TextView) getView().findViewById(R.id.tv_flow);

		initListener();

		initData();

	}

	private void initListener() {
		// The fragment itself handles the click, in onClick below.
		tv_date.setOnClickListener(this);
	}

	private void initData() {
		VerificationUtil.setViewValue(tv_name,
				SharePreferenceUtils.getValueByString(getActivity(), "ap_sn"),
				"AP设备");

		// Today as yyyy-MM-dd is both the label's start and the date sent to the server, so at
		// first the label shows today's month and day on both sides of the dash.
		String currDay = UtilToolsByDate.DateToStr(new Date(), "yyyy-MM-dd");
		setShowDate(currDay);

		// Built before any click can reach onClick, which uses pop without a null check.
		initPop();

		// The dialog stays open across both requests and is closed in the traffic callbacks, or
		// early when the fragment has lost its activity.
		ConnectDialog.showDialog(getActivity());

		getApBindTime(currDay);

	}

	private void initPop() {

		View contentView = LayoutInflater.from(getActivity()).inflate(
				R.layout.pop_layout, null);
		listView = (ListView) contentView.findViewById(R.id.listView);
		// Row taps go to onItemClick, whose positions follow this list's order: 0 today, 1 week, 2
		// month.
		listView.setOnItemClickListener(this);
		ArrayList<String> list = new ArrayList<String>();
		list.add("今天");
		list.add("一周");
		list.add("一月");
		PopAdapter adapter = new PopAdapter(getActivity(), list);
		listView.setAdapter(adapter);

		pop = new PopupWindow(contentView, WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT);
		// 设置监听返回按钮
		pop.setFocusable(true);
		// 设置监听点击其他区域
		pop.setOutsideTouchable(true);
		// 设置点击阴影区域，popwindow消失
		pop.setBackgroundDrawable(new BitmapDrawable(getActivity()
				.getResources(), (Bitmap) null));

	}

	/**
	 * 获取AP绑定时间
	 */
	private void getApBindTime(final String date) {
		Map<String, String> param = new HashMap<String, String>();
		param.put("SN",
				SharePreferenceUtils
						.getValueByString(getActivity(), "ap_sn"));
		GetData.getApBindTime(getActivity(), param, APBindTimeResponse.class,
				new HttpGetData.GetResponseListener() {

					@Override
					public void getObject(Object res) {

						// The response can arrive after the fragment is detached; then nothing is
						// updated and no traffic request follows to close the dialog, so it is
						// closed here.
						if (getActivity() == null) {
							ConnectDialog.dismiss();
							return;
						}
						APBindTimeResponse bean = (APBindTimeResponse) res;
						// Only status 1 with a non-empty date fills the bind fields; otherwise
						// they keep their current text, and the flow still moves on to traffic.
						if (1 == bean.getStatus()) {
							String date = bean.getDate();
							if (!TextUtils.isEmpty(date)) {
								try {
									// Whole days between the bind date and today, both parsed as
									// yyyy-MM-dd.
									int interval = UtilToolsByDate
											.intervalDayNum(date, UtilToolsByDate.DateToStr(new Date(), "yyyy-MM-dd"), "yyyy-MM-dd");
									
									String tips = "已陪伴你"+interval+"个日夜";
									
									SpannableString sbs = new SpannableString(tips);
									// The green span runs from just after "你" up to "个", which is
									// exactly the number; for an interval of 12 it covers the two
									// characters "12".
									sbs.setSpan(new ForegroundColorSpan(getActivity().getResources().getColor(R.color.green)), tips.lastIndexOf("你")+1, tips.lastIndexOf("个"), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
									
									tv_bind_time.setText(sbs);
									// Expects yyyy-MM-dd; fewer than three dash-separated parts
									// throw ArrayIndexOutOfBoundsException, caught below after the
									// day count is already shown.
									String[] split = date.split("-");
									tv_year.setText(split[0]);
									tv_month.setText(split[1]);
									tv_day.setText(split[2]);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}

						// Here date is the method parameter (today), not the bind date, because
						// the inner date is scoped to the if block above.
						getApTraffic(date, SharePreferenceUtils
								.getValueByint(getActivity(), "type"), false);
					}

					@Override
					public <T extends Response> void getArrayList(
							ArrayList<T> list) {

					}

					@Override
					public void getError(String error) {
						Log.e("error", error);

						if (getActivity() == null) {
							ConnectDialog.dismiss();
							return;
						}

						// A failed bind-time request still loads traffic, so the dialog still gets
						// closed.
						getApTraffic(date, SharePreferenceUtils
								.getValueByint(getActivity(), "type"), false);

					}
				}, false);

	}

	/**
	 * 获取流量信息
	 */
	private void getApTraffic(String date, int type, boolean isShowDialog) {
		// Parameters go into a JSONObject, unlike the map used for the bind-time call.
		JSONObject param = new JSONObject();
		try {
			param.put(
					"SN",
					SharePreferenceUtils.getValueByString(getActivity(),
							"ap_sn"));
			param.put("date", date);
			param.put("type", type);

		} catch (JSONException e) {
			e.printStackTrace();
			// On a JSON error no request is sent.
			ShowToast.showToast(getActivity(), "参数信息错误");
			return;
		}

		GetData.getApTraffic(getActivity(), param, APTrafficResponse.class,
				new HttpGetData.GetResponseListener() {

					@Override
					public void getObject(Object res) {
						// Dismissed before the activity check, so a detached fragment does not
						// leave it open.
						ConnectDialog.dismiss();

						if (getActivity() == null) {
							return;
						}

						APTrafficResponse bean = (APTrafficResponse) res;
						// Only a status other than 1 changes the label, setting it to a zero
						// total.
						if (1 != bean.getStatus()) {
							tv_flow.setText("昨日总使用流量共0.0MB");
						}

					}

					@Override
					public <T extends Response> void getArrayList(
							ArrayList<T> list) {

					}

					@Override
					public void getError(String error) {
						ConnectDialog.dismiss();
						if (getActivity() == null) {
							return;
						}
						ShowToast.showToast(getActivity(), error);

					}
				}, isShowDialog);
	}

	/**
	 * 流量计算
	 */
	private String getFlow(long num) {

		String flow;
		// Picks the largest unit the value reaches and divides with integer division, so fractions
		// drop: 1536 gives "1KB", 5 * 1024 * 1024 gives "5MB", 1023 gives "1023Byte".
		if (num < TB_UNIT) {
			if (num < GB_UNIT) {
				if (num < MB_UNIT) {
					if (num < KB_UNIT) {
						flow = String.valueOf(num) + "Byte";
					} else {
						flow = String.valueOf(num / KB_UNIT) + "KB";
					}
				} else {
					flow = String.valueOf(num / MB_UNIT) + "MB";
				}
			} else {
				flow = String.valueOf(num / GB_UNIT) + "GB";
			}
		} else {
			flow = String.valueOf(num / TB_UNIT) + "TB";
		}
		return flow;
	}

	/**
	 * 日期选择框
	 * 
	 * @param date
	 */
	private void setShowDate(String date) {
		// Only today's string supplies the index of the first dash, and that index is applied to
		// date as well; this works because both have a four-digit year. Each side loses its year
		// and gets slashes, so the label reads the start as MM/dd, a dash, then today as MM/dd.
		String currDay = UtilToolsByDate.DateToStr(new Date(), "yyyy-MM-dd");
		tv_date.setText(date.substring(currDay.indexOf("-") + 1)
				.replace("-", "/")
				+ "-"
				+ currDay.substring(currDay.indexOf("-") + 1).replace("-", "/"));
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.tv_date:
			// Each tap on the label toggles the popup.
			if (pop.isShowing()) {
				pop.dismiss();
			} else {
				// Places the popup's left edge 120dp left of the label's horizontal center.
				pop.showAsDropDown(tv_date, -DensityUtil.dip2px(getActivity(),
						120) + tv_date.getWidth() / 2, 0);
			}
			break;

		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		super.onItemClick(parent, view, position, id);
		switch (position) {
		case 0:
			// Each choice is saved before the read-back below, so the new request uses the new
			// range.
			SharePreferenceUtils.savePreferences(getActivity(), "type", 0);
			setShowDate(UtilToolsByDate.DateToStr(new Date(), "yyyy-MM-dd"));
			break;
		case 1:
			SharePreferenceUtils.savePreferences(getActivity(), "type", 1);
			setShowDate(UtilToolsByDate.DateToStr(UtilToolsByDate.getWeekStart(),
					"yyyy-MM-dd"));
			break;
		case 2:
			SharePreferenceUtils.savePreferences(getActivity(), "type", 2);
			setShowDate(UtilToolsByDate.DateToStr(
					UtilToolsByDate.getMonthStart(), "yyyy-MM-dd"));
			break;

		}
		// Closes the popup even for a position outside 0 to 2, which leaves the stored type
		// unchanged.
		pop.dismiss();
		// The date sent is always today; the stored type alone selects today, this week or this
		// month.
		getApTraffic(UtilToolsByDate.DateToStr(new Date(), "yyyy-MM-dd"),
				SharePreferenceUtils.getValueByint(getActivity(), "type"), true);
	}

	// 通过反射清空子FragmentManager的引用
	@Override
	public void onDetach() {
		super.onDetach();
		try {
			// After detaching, sets the support Fragment's private mChildFragmentManager to null
			// by reflection; a missing or inaccessible field is rethrown unchecked and the detach
			// fails.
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
