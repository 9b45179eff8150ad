/*
 * Shows one device's internet use for the week as a bar chart of app time and a pie chart of time
 * per category, with one chart visible at a time. After the view is created, the widgets are bound
 * and /app/get/trackWeek is requested with the stored access point SN and the mac from the intent.
 * A reply with status 1 sets appList and classList, from which setBarData and setPieData build the
 * chart items. The mark icon then toggles between the charts.
 */
package com.galnovik.educloud.ui.track;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.galnovik.educloud.R;
import com.galnovik.educloud.base.FragmentSupport;
import com.galnovik.educloud.bean.AppTrackBean;
import com.galnovik.educloud.bean.TrackResponse;
import com.galnovik.educloud.bean.TypeTrackBean;
import com.galnovik.educloud.http.GetData;
import com.galnovik.educloud.http.HttpGetData;
import com.galnovik.educloud.utils.ConnectDialog;
import com.galnovik.educloud.utils.SharePreferenceUtils;
import com.galnovik.educloud.utils.ShowToast;
import com.galnovik.educloud.view.BarChatView;
import com.galnovik.educloud.view.PieChatView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**  
 * 类说明  : 上网轨迹 周轨迹 数据展示
 */
public class WeekFragment extends FragmentSupport{
	private BarChatView barChatView;//条形统计图
	private PieChatView pieChatView;//饼图
	private ImageView img_mark;//切换饼图统计图标志
	private TextView tv_tips;
	/**
	 * Null until a reply with status 1 is received, and read only by the set methods called right
	 * after assignment.
	 */
	private ArrayList<AppTrackBean> appList;//应用使用时间排名
	private ArrayList<TypeTrackBean> classList;//上网时间分类
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflates the same fragment_month layout as the month screen, so both find the same four
		// view ids.
		return inflater.inflate(R.layout.fragment_month, container, false);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// getView() holds the inflated layout only after onCreateView, so binding waits for this
		// callback.
		initView();
	}
	private void initView() {
		barChatView = (BarChatView) getView().findViewById(R.id.barChatView);
		pieChatView = (PieChatView) getView().findViewById(R.id.pieChatView);
		img_mark = (ImageView) getView().findViewById(R.id.img_mark);
		tv_tips = (TextView) getView().findViewById(R.id.tv_tips);
		initListener();
		initData();
	}
	private void initListener() {
		// Clicks on the mark icon reach onClick below through this fragment.
		img_mark.setOnClickListener(this);
	}
	private void initData() {
		// Starting on the bar chart matters: onClick relies on barChatView.isShown() to choose the
		// next chart.
		barChatView.setVisibility(View.VISIBLE);
		pieChatView.setVisibility(View.GONE);
		tv_tips.setText("应用使用时间排名");
		// getStringExtra yields null when the intent lacks a mac, and that null becomes the client
		// value.
		String mac=getActivity().getIntent().getStringExtra("mac");
		getTrack(mac);
	}
	
	private void setBarData() {
		ArrayList<BarChatView.ChatItem> items = new ArrayList<BarChatView.ChatItem>();
		
		for (int i = 0; i < appList.size(); i++) {
			BarChatView.ChatItem item = new BarChatView.ChatItem();
			item.name = appList.get(i).getName();
			// One bar per app, keeping the server's order, with name and time copied as given.
			item.num = appList.get(i).getTime();
			items.add(item);
		}
		barChatView.setItems(items);
	}
	
	private void setPieData() {
		int[] colors = {R.color.track_dark_green,R.color.track_croci,R.color.track_dark_croci,R.color.track_yellow_green,R.color.track_yellow,R.color.track_jacinth};
		ArrayList<PieChatView.PieItem> items = new ArrayList<PieChatView.PieItem>();
		int totalTime=0;
		// The first pass keeps raw times in radio and accumulates totalTime, which the percentage
		// pass below needs.
		for (int i = 0; i < classList.size(); i++) {
			PieChatView.PieItem item = new PieChatView.PieItem();
			item.setInfo(classList.get(i).getName());
			item.setRadio(classList.get(i).getTime());
			// With six colors, indexes wrap: category 7 (i = 6) reuses colors[0], and category 8
			// reuses colors[1].
			item.setColor(colors[i % colors.length]);
			items.add(item);
			totalTime += classList.get(i).getTime();
		}
		// 将各分类时间换算为百分比
		for (int i = 0; i <items.size(); i++) {
			// Example: times 20, 20 and 60 give totalTime 100 and radios 20.0, 20.0 and 60.0.
			// A zero totalTime gives every radio 0.
			items.get(i).setRadio(totalTime == 0 ? 0 : items.get(i).getRadio()*100.0F/totalTime);
		}
		pieChatView.setList(items);
	}
	
	private void getTrack(String mac) {
		Map<String, String> map=new HashMap<String, String>();
		// The SN is read from shared preferences under ap_sn and must have been stored beforehand.
		map.put("SN", SharePreferenceUtils.getValueByString(getActivity(), "ap_sn"));
		map.put("client", mac);
		GetData.getTrack(getActivity(), "/app/get/trackWeek", map, TrackResponse.class, 
				new HttpGetData.GetResponseListener() {
			
			@Override
			public void getObject(Object res) {
				ConnectDialog.dismiss();
				TrackResponse bean=(TrackResponse) res;
				// Status 1 is the only success case. Otherwise the previous lists and charts are
				// kept and a failure toast appears.
				if (1==bean.getStatus()) {
					appList=bean.getAppList();
					classList=bean.getClassList();
					// Order matters: both set methods read the lists just assigned above.
					setBarData();
					setPieData();
				}else{
					ShowToast.showToast(getActivity(), "获取数据失败！");
				}
			}
			
			@Override
			public void getError(String error) {
				// Closes the progress dialog on failure too, then shows the error text from the
				// request.
				ConnectDialog.dismiss();
				ShowToast.showToast(getActivity(), error);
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
			case R.id.img_mark:
				// The visible chart decides the direction: bar to pie while the bar chart shows,
				// otherwise back to bar, updating tv_tips to match.
				if (barChatView.isShown()) {
					barChatView.setVisibility(View.GONE);
					pieChatView.setVisibility(View.VISIBLE);
					// Warns when the newly shown chart has a null or empty list, as before any
					// successful reply.
					if(pieChatView.getList()==null||pieChatView.getList().size()==0){
						ShowToast.showToast(getActivity(), "当前暂无数据");
					}
					tv_tips.setText("上网时间分类");
				}else{
					barChatView.setVisibility(View.VISIBLE);
					pieChatView.setVisibility(View.GONE);
					if(barChatView.getItems()==null||barChatView.getItems().size()==0){
						ShowToast.showToast(getActivity(), "当前暂无数据");
					}
					tv_tips.setText("应用使用时间排名");
				}
				break;
		}
	}
}
