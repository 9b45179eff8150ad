/*
 * Shows the AP's app usage ranking for today: the total app count, the total usage time and a grid
 * of ranked apps. initData sends one request with the stored "ap_sn" and today's date. A status-1
 * response with a non-empty list fills the grid through a RankAdapter and sets both totals; any
 * other response shows the empty-state text instead. RankAdapter numbers rows by list position,
 * and ControlTimeTips turns the response's minute count into minute or hour text.
 */
package com.galnovik.educloud.ui.history.viewpager;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.galnovik.educloud.R;
import com.galnovik.educloud.base.FragmentSupport;
import com.galnovik.educloud.bean.HistoryRankBean;
import com.galnovik.educloud.bean.HistoryRankResponse;
import com.galnovik.educloud.http.GetData;
import com.galnovik.educloud.http.HttpGetData;
import com.galnovik.educloud.ui.adapter.ViewHolder;
import com.galnovik.educloud.utils.Arithmetic;
import com.galnovik.educloud.utils.ConnectDialog;
import com.galnovik.educloud.utils.SharePreferenceUtils;
import com.galnovik.educloud.utils.ShowToast;
import com.galnovik.educloud.utils.UtilToolsByDate;
import com.galnovik.educloud.utils.VerificationUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description :应用排行viewpager
 */
public class FragmentHistoryRank extends FragmentSupport {
	private TextView tv_app_count;//总应用数量
	private TextView tv_app_duration;//使用总时长
	private GridView gridView;//排行榜列表
	/**
	 * Made visible when the status is not 1 or the app list is null or empty.
	 */
	private TextView tv_empty;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.viewpager_history_rank, container,
				false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initView();
	}

	private void initView() {
		tv_app_count = (TextView) getView().findViewById(R.id.tv_app_count);
		tv_app_duration = (TextView) getView().findViewById(
				R.id.tv_app_duration);
		gridView = (GridView) getView().findViewById(R.id.gridView);
		tv_empty = (TextView) getView().findViewById(R.id.tv_empty);
		initListener();
		initData();
	}

	private void initListener() {

	}

	private void initData() {
		// Unlike the base page's chained request, this one asks for the loading dialog (true), and
		// both callbacks dismiss it.
		getApHistoryRank(UtilToolsByDate.DateToStr(new Date(), "yyyy-MM-dd"),true);
	}
	
	/**
	 * 获取历史排行数据
	 * @param date	选择的日期
	 */
	private void getApHistoryRank(String date, boolean isShowDialog) {
		JSONObject param = new JSONObject();
		try {
			param.put("SN", SharePreferenceUtils.getValueByString(getActivity(), "ap_sn"));
			param.put("date", date);
		} catch (JSONException e) {
			e.printStackTrace();
			ShowToast.showToast(getActivity(), "参数信息错误");
			return;
		}
		GetData.getApHistoryRank(getActivity(), param,
				HistoryRankResponse.class, new HttpGetData.GetResponseListener() {

					@Override
					public void getError(String error) {
						// Dismissed before the attachment check, so the dialog closes even if the
						// fragment was detached in the meantime.
						ConnectDialog.dismiss();
						if (getActivity() != null) {
							ShowToast.showToast(getActivity(), error);
						}
					}

					@Override
					public void getObject(Object res) {
						ConnectDialog.dismiss();
						if (getActivity() != null) {
							HistoryRankResponse bean = (HistoryRankResponse) res;
							if (1 == bean.getStatus()) {
								// Null and empty lists both lead to the empty-state text. The
								// count shown is the list size, not a separate total from the
								// server.
								if (bean.getAppList() != null && bean.getAppList().size() > 0) {
									gridView.setAdapter(new RankAdapter(getActivity(), bean.getAppList()));
									VerificationUtil.setViewValue(tv_app_count, String.valueOf(bean.getAppList().size()), "");
									VerificationUtil.setViewValue(tv_app_duration, ControlTimeTips(bean.getTime()), "");
								} else {
									tv_empty.setVisibility(View.VISIBLE);
								}
							} else {
								tv_empty.setVisibility(View.VISIBLE);
							}
						}
					}

					@Override
					public <T extends Response> void getArrayList(
							ArrayList<T> arrayList) {

					}
				}, isShowDialog);
	}

	/**
	 * Adapter over the response list in the order received. Row i shows list entry i, so the
	 * server's order is the ranking.
	 */
	class RankAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private ArrayList<HistoryRankBean> list;

		public RankAdapter(Context context, ArrayList<HistoryRankBean> list) {
			this.list = list;
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows are reused, and every field is set again below, so nothing from the
			// row's previous item is left behind.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.adapter_history_rank, null);
			}
			TextView tv_rank = ViewHolder.get(convertView, R.id.tv_rank);
			ImageView img_app = ViewHolder.get(convertView, R.id.img_app);
			TextView tv_app_name = ViewHolder.get(convertView, R.id.tv_app_name);
			TextView tv_app_type = ViewHolder.get(convertView, R.id.tv_app_type);
			// The rank is 1-based from the position, so the first entry shows 1.
			tv_rank.setText(String.valueOf(position + 1));
			ImageLoader.getInstance().displayImage(list.get(position).getIcon(), img_app);
			VerificationUtil.setViewValue(tv_app_name, list.get(position).getAppName(), "未知应用");
			VerificationUtil.setViewValue(tv_app_type, list.get(position).getCnName(), "未知");
			return convertView;
		}
	}
	
	/**
	 * 控制使用时间显示的字符串处理
	 */
	private String ControlTimeTips(String time) {
		String str = "";
		// Time is read as a whole number of minutes. Empty or non-numeric text gives "0 小时", under
		// 60 shows minutes as is (45 gives "45 分钟"), and 60 or more goes through Arithmetic.div
		// with 60 and 1 and is labelled hours.
		if (TextUtils.isEmpty(time)) {
			str = "0 小时";
		} else {
			try {
				int t = Integer.parseInt(time);
				if (t >= 60) {
					float f = t;
					str = String.valueOf(Arithmetic.div(f, 60, 1)) + " 小时";
				} else {
					str = String.valueOf(t) + " 分钟";
				}
			} catch (NumberFormatException e) {
				e.printStackTrace();
				str = "0 小时";
			}
		}
		return str;
	}
	
	@Override
	public void onDetach() {
		// Clears the support Fragment's private child manager field on this instance by name. If
		// the field is missing, detaching fails with a RuntimeException.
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
