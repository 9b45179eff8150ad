/*
 * Shows the current day's internet track for one device as a list. Once the view exists, it
 * requests /app/get/trackDay with the stored access point SN and the mac from the host activity's
 * intent. The reply's list is wrapped in a TrackAdapter for the ListView.
 */
package com.galnovik.educloud.ui.track;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.android.volley.Response;
import com.galnovik.educloud.R;
import com.galnovik.educloud.base.FragmentSupport;
import com.galnovik.educloud.bean.TodayTrackResponse;
import com.galnovik.educloud.http.GetData;
import com.galnovik.educloud.http.HttpGetData;
import com.galnovik.educloud.ui.adapter.TrackAdapter;
import com.galnovik.educloud.utils.ConnectDialog;
import com.galnovik.educloud.utils.SharePreferenceUtils;
import com.galnovik.educloud.utils.ShowToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**  
 * 类说明  : 上网轨迹 日 数据
 */
public class TodayFragment extends FragmentSupport{
	private ListView listView;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_today, container, false);
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// getView() is usable only after onCreateView has returned the layout, so widget lookup
		// waits until here.
		initView();
	}
	
	private void initView() {
		listView = (ListView) getView().findViewById(R.id.listView);
		initListener();
		initData();
	}
	
	private void initListener() {
		
	}
	private void initData() {
		// A missing mac extra yields null, which is then sent as the client value.
		String mac=getActivity().getIntent().getStringExtra("mac");
		getTrackDay(mac);
	}
	private void getTrackDay(String mac) {
		Map<String, String> map=new HashMap<String, String>();
		map.put("SN", SharePreferenceUtils.getValueByString(getActivity(), "ap_sn"));
		map.put("client", mac);
		GetData.getTrack(getActivity(), "/app/get/trackDay", map, TodayTrackResponse.class, 
				new HttpGetData.GetResponseListener() {
			
			@Override
			public void getObject(Object res) {
				ConnectDialog.dismiss();
				TodayTrackResponse bean=(TodayTrackResponse) res;
				// Unlike the week and month screens, success here means a non-null list rather
				// than a status code. An empty list still gets an adapter and simply shows no
				// rows.
				if (bean.getList()!=null) {
					TrackAdapter adapter=new TrackAdapter(getActivity(), bean.getList());
					listView.setAdapter(adapter);
				}else{
					ShowToast.showToast(getActivity(), "数据获取失败！");
				}
			}
			
			@Override
			public void getError(String error) {
				// The progress dialog is dismissed on both the success and the error path before
				// any toast.
				ConnectDialog.dismiss();
				ShowToast.showToast(getActivity(), error);
			}

			@Override
			public <T extends Response> void getArrayList(ArrayList<T> list) {
				
			}
			
		}, true);
	}
}
