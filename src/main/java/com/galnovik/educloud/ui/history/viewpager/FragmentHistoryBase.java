/*
 * Shows the AP device's base history page: a name built from the stored MAC, the days since
 * binding, today's traffic as text, and a ring chart of today's share of the monthly traffic.
 * initData starts getApBindTime, fills in the name, and sets the ring to 0. The bind-time
 * callback, on success or on error, chains into getApTraffic whenever the fragment is still
 * attached, so the two requests run in that order. Both requests send the "ap_sn" preference as
 * SN, and getFlow turns the byte count into the unit text that the traffic callback displays.
 */
package com.galnovik.educloud.ui.history.viewpager;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.Response;
import com.galnovik.educloud.R;
import com.galnovik.educloud.base.FragmentSupport;
import com.galnovik.educloud.bean.APBindTimeResponse;
import com.galnovik.educloud.bean.APTrafficResponse;
import com.galnovik.educloud.http.GetData;
import com.galnovik.educloud.http.HttpGetData;
import com.galnovik.educloud.utils.ConnectDialog;
import com.galnovik.educloud.utils.DensityUtil;
import com.galnovik.educloud.utils.SharePreferenceUtils;
import com.galnovik.educloud.utils.ShowToast;
import com.galnovik.educloud.utils.UtilToolsByDate;
import com.galnovik.educloud.utils.VerificationUtil;
import com.galnovik.educloud.view.RingChartView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description :基础情况viewpager
 */
public class FragmentHistoryBase extends FragmentSupport {
	private RingChartView ringChartView;// 环形图
	private TextView tv_client_name;// 名字
	private TextView tv_date;// 绑定日期
	private TextView tv_flux;// 流量值，会根据流量的值的大小变化单位
	private TextView tv_days;// 时间天数
	private TextView tv_use_flux;// 今天使用流量
	/**
	 * Binary units, each 1024 times the previous one, so TB_UNIT is 1024^4 = 1099511627776. The
	 * cast to long before multiplying keeps that product from being computed in int.
	 */
	private static final long KB_UNIT = 1024;
	private static final long MB_UNIT = 1024 * 1024;
	private static long GB_UNIT = 1024 * 1024 * 1024;
	private static long TB_UNIT = (long) 1024 * 1024 * 1024 * 1024;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.viewpager_history_base, container,
				false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initView();
	}

	private void initView() {
		tv_client_name = (TextView) getView().findViewById(R.id.tv_client_name);
		tv_date = (TextView) getView().findViewById(R.id.tv_date);
		tv_flux = (TextView) getView().findViewById(R.id.tv_flux);
		tv_days = (TextView) getView().findViewById(R.id.tv_days);
		tv_use_flux = (TextView) getView().findViewById(R.id.tv_use_flux);
		ringChartView = (RingChartView) getView().findViewById(
				R.id.ringChartView);
		initListener();
		initData();
	}

	private void initData() {
		// Requests bind time for today's date in yyyy-MM-dd form. The chained traffic request
		// reuses this same date string.
		getApBindTime(UtilToolsByDate.DateToStr(new Date(), "yyyy-MM-dd"));
		String mac = SharePreferenceUtils.getValueByString(getActivity(),
				"ap_mac");
		// Dashes are removed and only the last 6 characters are kept. For example,
		// AA-BB-CC-DD-EE-FF becomes AABBCCDDEEFF, then DDEEFF, shown as DCGEDU_DDEEFF.
		mac = mac.replace("-", "");
		mac = mac.substring(mac.length() - 6);
		VerificationUtil.setViewValue(tv_client_name,
				"DCGEDU_" + mac, "AP设备");
		ringChartView.setShaderColor(getResources().getColor(R.color.green));
		ringChartView.setBgRingColor(getResources().getColor(R.color.g_g_green));
		ringChartView.setRingWidth(DensityUtil.dip2px(getActivity(), 10));
		// The ring starts empty until the traffic response sets the real ratio.
		ringChartView.setData(0);
	}

	private void initListener() {

	}

	/**
	 * 获取AP是否绑定的时间
	 * 
	 * @param date
	 *            查询的日期
	 */
	private void getApBindTime(final String date) {
		Map<String, String> param = new HashMap<String, String>();
		param.put("SN",
				SharePreferenceUtils
						.getValueByString(getActivity(), "ap_sn"));
		GetData.getApBindTime(getActivity(), param,
				APBindTimeResponse.class,
				new HttpGetData.GetResponseListener() {

					@Override
					public void getError(String error) {
						Log.e("error", error);
						// On failure the traffic request still runs, but with the stored "type"
						// preference instead of 0. getActivity() is checked first because the
						// callback may arrive after the fragment has been detached.
						if (getActivity() != null) {
							getApTraffic(
									date,
									SharePreferenceUtils.getValueByint(
											getActivity(), "type"),
									false);
						}
					}

					@Override
					public void getObject(Object res) {
						if (getActivity() != null) {
							APBindTimeResponse bean = (APBindTimeResponse) res;
							if (1 == bean.getStatus()) {
								// This local date is the bind date and exists only inside this
								// block. The day count runs from it to today's date, so a device
								// bound two days ago shows "2天".
								String date = bean.getDate();
								if (!TextUtils.isEmpty(date)) {
									int interval = UtilToolsByDate
											.intervalDayNum(
													date,
													UtilToolsByDate.DateToStr(
															new Date(),
															"yyyy-MM-dd"),
													"yyyy-MM-dd");
									String tips = interval + "天";
									tv_days.setText(tips);
									tv_date.setText(date);
								}
							}
							// Here date is the queried date passed to getApBindTime, not the bind
							// date, and type is fixed at 0. No loading dialog is shown for this
							// chained call, whatever the status was.
							getApTraffic(
									date,
									0,
									false);
						}
					}

					@Override
					public <T extends Response> void getArrayList(
							ArrayList<T> list) {

					}
				}, false);
	}

	/**
	 * 获取AP的流量
	 * 
	 * @param date
	 * @param type
	 */
	private void getApTraffic(String date, int type, boolean isShowDialog) {
		JSONObject param = new JSONObject();
		try {
			param.put("SN", SharePreferenceUtils.getValueByString(
					getActivity(), "ap_sn"));
			param.put("date", date);
			param.put("type", type);
		} catch (JSONException e) {
			e.printStackTrace();
			ShowToast.showToast(getActivity(),
					"参数信息错误");
			return;
		}
		GetData.getApTraffic(getActivity(), param, APTrafficResponse.class,
				new HttpGetData.GetResponseListener() {

					@Override
					public void getError(String error) {
						// Dismissed before the attachment check, so the dialog closes even if the
						// fragment is gone.
						ConnectDialog.dismiss();
						if (getActivity() != null) {
							ShowToast.showToast(getActivity(), error);
						}
					}

					@Override
					public void getObject(Object res) {
						ConnectDialog.dismiss();
						if (getActivity() != null) {
							APTrafficResponse bean = (APTrafficResponse) res;
							if (1 == bean.getStatus()) {
								// A status other than 1 shows "0MB", but the ring and caption
								// below still use the response's day and month traffic.
								tv_flux.setText(getFlow(bean.getDayTraffic()));
							} else {
								tv_flux.setText("0MB");
							}
							float today = bean.getDayTraffic();
							float month = bean.getMonthTraffic();
							// The ring fill is the float ratio of today to month; for example, 200
							// of 1000 gives 0.2.
							ringChartView.setData(today / month);
							// The caption repeats the flux text with a label on a second line. The
							// span from the label's start to the end halves only the label, so
							// "1MB\n今天使用流量" keeps 1MB at full size.
							String use_flux = tv_flux.getText().toString() + "\n"
									+ "今天使用流量";
							SpannableString span = new SpannableString(use_flux);
							span.setSpan(new RelativeSizeSpan(0.5f),
									use_flux.indexOf("今天使用流量"),
									use_flux.length(),
									Spannable.SPAN_INCLUSIVE_INCLUSIVE);
							tv_use_flux.setText(span);
						}

					}

					@Override
					public <T extends Response> void getArrayList(
							ArrayList<T> arrayList) {

					}
				}, isShowDialog);
	}

	/**
	 * Picks the largest unit the value reaches and divides with integer division, dropping any
	 * fraction. For example, 1572864 bytes is 1.5 MB but shows as "1MB", while 1023 stays "1023B".
	 */
	private String getFlow(long flux) {
		String str = "";
		if (flux > TB_UNIT || flux == TB_UNIT) {
			str = flux / TB_UNIT + "TB";
		} else if (flux > GB_UNIT || flux == GB_UNIT) {
			str = flux / GB_UNIT + "GB";
		} else if (flux > MB_UNIT || flux == MB_UNIT) {
			str = flux / MB_UNIT + "MB";
		} else if (flux > KB_UNIT || flux == KB_UNIT) {
			str = flux / KB_UNIT + "KB";
		} else {
			str = flux + "B";
		}
		return str;
	}

	@Override
	public void onDetach() {
		// Reflection nulls the support Fragment's private child manager field on this instance. If
		// the field cannot be found, detaching fails with a RuntimeException.
		super.onDetach();
		try {
			// 通过反射清空子FragmentManager
			Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager"); 
			childFragmentManager.setAccessible(true); 
			childFragmentManager.set(this, null);
		} catch (NoSuchFieldException e) { 
			throw new RuntimeException(e); 
		} catch (IllegalAccessException e) { 
			throw new RuntimeException(e); 
		}
	}
}
