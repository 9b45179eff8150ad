/*
 * Shows two swipeable lists in a ViewPager: page 0 holds non-green terminal alarm info and page 1
 * holds intercept alarm config, both fetched from the server by the device SN stored under
 * "ap_sn". On start the info request runs first, and its callbacks start the config request, so
 * one progress dialog spans both loads. Pull-to-refresh reloads only the list being pulled, and
 * stopOnLoad ends that refresh after each response. Header taps and page swipes both go through
 * pageChange to keep the two tab headers styled in step. Before display, entries for this device's
 * own MAC are removed.
 */
package com.galnovik.educloud.ui.alert;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.android.volley.Response;
import com.galnovik.educloud.R;
import com.galnovik.educloud.base.FragmentSupport;
import com.galnovik.educloud.bean.AlermConfigBean;
import com.galnovik.educloud.bean.AlermConfigResponse;
import com.galnovik.educloud.bean.AlermInfoBean;
import com.galnovik.educloud.bean.AlermInfoResponse;
import com.galnovik.educloud.bean.response.ResponseBean;
import com.galnovik.educloud.http.GetData;
import com.galnovik.educloud.http.HttpGetData;
import com.galnovik.educloud.ui.adapter.AlertAdapter;
import com.galnovik.educloud.ui.adapter.InterceptAdapter;
import com.galnovik.educloud.utils.ConnectDialog;
import com.galnovik.educloud.utils.DensityUtil;
import com.galnovik.educloud.utils.PowerPoint;
import com.galnovik.educloud.utils.SharePreferenceUtils;
import com.galnovik.educloud.utils.ShowToast;
import com.galnovik.educloud.utils.UtilToolsByDate;
import com.galnovik.educloud.utils.WifiAdmin;
import com.galnovik.educloud.view.IXListViewListener;
import com.galnovik.educloud.view.XLExpandableListView;
import com.galnovik.educloud.view.XListView;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 拦截报警与非绿提示管理
 */
public class AlertFragment extends FragmentSupport implements ViewPager.OnPageChangeListener,IXListViewListener {
	//viewpager对象
	private ViewPager viewPager;
	//默认选中的page
	private int currentPage = 0;
	
	//拦截adapter
	private InterceptAdapter adapter_intercept;
	//报警adapter
	private AlertAdapter adapter_alert;
	
	//非绿色终端信息ListView
	private XLExpandableListView not_green_listView;
	//拦截信息ListView
	private XListView intercept_listView;
	
	//非绿色终端信息TextView
	private TextView tv_not_green_alert;
	//拦截信息TextView
	private TextView tv_intercept_alert;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		return inflater.inflate(R.layout.fragment_alert, container, false);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// initView calls getView(), which returns the view only after onCreateView has returned,
		// so the lookups run here.
		initView();
	}
	
	/**
	 * 初始化视图
	 */
	private void initView() {
		//非绿色终端信息TextView
		tv_not_green_alert = (TextView) getView().findViewById(R.id.tv_not_green_alert);
		//拦截信息TextView
		tv_intercept_alert = (TextView) getView().findViewById(R.id.tv_intercept_alert);
		//viewpager视图
		viewPager = (ViewPager) getView().findViewById(R.id.viewPager);
		
		initListener();
		
		initData();
	}
	
	/**
	 * 初始化事件监听
	 */
	private void initListener() {
		// The fragment is the click listener for both headers; onClick tells them apart by view
		// id.
		tv_not_green_alert.setOnClickListener(this);
		tv_intercept_alert.setOnClickListener(this);
		
		// Swipes reach pageChange through onPageSelected, so headers follow the page however it
		// changes.
		viewPager.setOnPageChangeListener(this);
	}
	
	/**
	 * 初始化数据
	 */
	private void initData() {
		//非绿色终端信息ListView
		not_green_listView = (XLExpandableListView) 
				LayoutInflater.from(getActivity()).inflate(R.layout.viewpager_group_layout, null);
		//拦截信息ListView
		intercept_listView = (XListView) 
				LayoutInflater.from(getActivity()).inflate(R.layout.viewpager_xlistview, null);
		
		//设置监听器
		intercept_listView.setXListViewListener(this);
		// Both lists report pulls to this same fragment, and onRefresh uses isPullRefreshing to
		// tell which list asked.
		not_green_listView.setXListViewListener(this);
		//设置没有加载更多
		intercept_listView.setPullLoadEnable(false);
		// Load-more stays off, which is why onLoadMore is empty.
		not_green_listView.setPullLoadEnable(false);
		
		// The order sets the page indices: the non-green list is page 0 and the intercept list is
		// page 1.
		ArrayList<View> views = new ArrayList<View>();
		views.add(not_green_listView);
		views.add(intercept_listView);
		
		viewPager.setAdapter(new PowerPoint.ViewpagerAdapter(views, getActivity()));
		viewPager.setCurrentItem(0);
		
		// Because currentPage starts at 0, this call returns at its guard and leaves the headers
		// as the layout inflated them.
		pageChange(0);
		
		ConnectDialog.showDialog(getActivity());
		// Passing true makes the info request chain into a config request on success or error, so
		// both lists load one after the other. The dialog shown above is dismissed by the config
		// callbacks, or by the info callbacks when the fragment has detached before them.
		getAlermInfo(true);
	}
	
	/**
	 * 页面切换,设置字体大小颜色背景
	 * @param index 选中的页面索引
	 */
	private void pageChange(int index) {
		// This guard stops repeat restyling: onClick calls pageChange(1) and then
		// setCurrentItem(1), and the onPageSelected(1) that follows returns here.
		if (currentPage == index) {
			return;
		}
		currentPage = index;
		// The selected header gets alert_bg_color and dimension five, and the other header gets a
		// transparent background and dimension six. The dimension is converted from px to sp
		// because setTextSize takes sp by default.
		if (index == 0) {
			tv_not_green_alert.setBackgroundResource(R.color.alert_bg_color);
			tv_not_green_alert.setTextSize(DensityUtil.px2sp(getActivity(), getActivity().getResources()
					.getDimension(R.dimen.five)));

			tv_intercept_alert.setBackgroundResource(android.R.color.transparent);
			tv_intercept_alert.setTextSize(DensityUtil.px2sp(getActivity(), getActivity().getResources()
					.getDimension(R.dimen.six)));
		} else if (index == 1) {
			tv_not_green_alert.setBackgroundResource(android.R.color.transparent);
			tv_not_green_alert.setTextSize(DensityUtil.px2sp(getActivity(), getActivity().getResources()
					.getDimension(R.dimen.six)));

			tv_intercept_alert.setBackgroundResource(R.color.alert_bg_color);
			tv_intercept_alert.setTextSize(DensityUtil.px2sp(getActivity(), getActivity().getResources()
					.getDimension(R.dimen.five)));
		}
	}
	
	/**
	 * 获取报警配置
	 */
	private void getAlermConfig(final boolean isShowDialog) {
		Map<String, String> map = new HashMap<String, String>();
		//赋值
		map.put("SN", SharePreferenceUtils.getValueByString(getActivity(), "ap_sn"));
		GetData.getAlermConfig(getActivity(), map, AlermConfigResponse.class, new HttpGetData.GetResponseListener() {
			
			@Override
			public void getObject(Object res) {
				// The dialog is dismissed before the detach check so it never stays up after the
				// fragment has left.
				ConnectDialog.dismiss();
				if (getActivity() == null) {
					return;
				}
				AlermConfigResponse bean = (AlermConfigResponse) res;
				if (bean.getList() != null) {
					// The device's own entry is removed from the response list in place, and that
					// same list then backs the new adapter.
					removeAlermConfigCurrDevice(bean.getList());
					// Each response builds a new adapter, which replaces any earlier list contents
					// completely.
					adapter_intercept = new InterceptAdapter(AlertFragment.this, bean.getList());
					intercept_listView.setAdapter(adapter_intercept);
				} else {
					ShowToast.showToast(getActivity(), "获取数据失败！");
				}
				// Ends a pull refresh on whichever list started one. Nothing happens if this was
				// the initial load.
				stopOnLoad();
			}
			
			@Override
			public void getError(String error) {
				ConnectDialog.dismiss();
				if (getActivity() == null) {
					return;
				}
				ShowToast.showToast(getActivity(), error);
				stopOnLoad();
			}

			@Override
			public <T extends Response> void getArrayList(ArrayList<T> list) {

			}
		}, isShowDialog);
	}
	
	/**
	 * 获取报警信息
	 */
	private void getAlermInfo(final boolean isLoadConfig) {
		Map<String, String> map = new HashMap<String, String>();
		//赋值
		map.put("SN", SharePreferenceUtils.getValueByString(getActivity(), "ap_sn"));
		GetData.getAlermInfo(getActivity(), map, AlermInfoResponse.class, new HttpGetData.GetResponseListener() {
			
			@Override
			public void getObject(Object res) {
				// This callback dismisses the dialog only when detached, as no config request
				// follows then. Otherwise, when isLoadConfig is true, getAlermConfig's callbacks
				// close it.
				if (getActivity() == null) {
					// A detached fragment never starts the config request, so the dialog must be
					// closed here when this call was meant to chain into one.
					if (isLoadConfig) {
						ConnectDialog.dismiss();
					}
					return;
				}
				AlermInfoResponse bean = (AlermInfoResponse) res;
				if (bean.getLsit() != null) {
					removeAlermInfoCurrDevice(bean.getLsit());
					adapter_alert = new AlertAdapter(getActivity(), bean.getLsit());
					not_green_listView.setAdapter(adapter_alert);
				} else {
					ShowToast.showToast(getActivity(), "无非绿色上网信息！");
				}
				if (isLoadConfig) {
					// The chained call passes false and relies on the dialog that initData already
					// showed.
					getAlermConfig(false);
				}
				stopOnLoad();
			}
			
			@Override
			public void getError(String error) {
				if (getActivity() == null) {
					if (isLoadConfig) {
						ConnectDialog.dismiss();
					}
					return;
				}
				ShowToast.showToast(getActivity(), error);
				// The config request is chained on error too, so the intercept list still loads
				// when the info request fails.
				if (isLoadConfig) {
					getAlermConfig(false);
				}
				stopOnLoad();
			}

			@Override
			public <T extends Response> void getArrayList(ArrayList<T> list) {

			}
		}, false);
	}
	
	/**
	 * 移除当前终端信息
	 */
	private void removeAlermInfoCurrDevice(ArrayList<AlermInfoBean> list) {
		// MAC "NULL" or empty means no comparison is possible, so the list is left untouched.
		WifiAdmin admin = new WifiAdmin(getActivity());
		String currDeviceMac = admin.getMacAddress();
		if ("NULL".equals(currDeviceMac) || TextUtils.isEmpty(currDeviceMac)) {
			return ;
		}
		// Colons become hyphens and case is ignored, so "aa:bb:cc:dd:ee:ff" matches a client value
		// of "AA-BB-CC-DD-EE-FF".
		currDeviceMac = currDeviceMac.replace(":", "-");
		if (list != null) {
			for (int i = 0; i < list.size(); i++) {
				if (currDeviceMac.equalsIgnoreCase(list.get(i).getClient())) {
					list.remove(i);
					// Only the first match is removed, and breaking right after remove also avoids
					// stepping past the shifted next element.
					break;
				}
			}
		}
	}
	
	/**
	 * 移除当前终端信息
	 */
	private void removeAlermConfigCurrDevice(ArrayList<AlermConfigBean> list) {
		WifiAdmin admin = new WifiAdmin(getActivity());
		String currDeviceMac = admin.getMacAddress();
		if ("NULL".equals(currDeviceMac) || TextUtils.isEmpty(currDeviceMac)) {
			return ;
		}
		currDeviceMac = currDeviceMac.replace(":", "-");
		if (list != null) {
			for (int i = 0; i < list.size(); i++) {
				// The rule matches removeAlermInfoCurrDevice, but here the MAC is compared with
				// getMac instead of getClient.
				if (currDeviceMac.equalsIgnoreCase(list.get(i).getMac())) {
					list.remove(i);
					break;
				}
			}
		}
	}
	
	/**
	 * 设置报警配置
	 */
	public void setAlerm(String mac, int action) throws JSONException {
		// The request body carries the SN from preferences, the target client MAC and the action
		// code. put can throw JSONException, which is passed on to the caller.
		JSONObject jsonParam = new JSONObject();
		//赋值
		jsonParam.put("SN", SharePreferenceUtils.getValueByString(getActivity(), "ap_sn"));
		jsonParam.put("client", mac);
		jsonParam.put("action", action);
		GetData.setAlerm(getActivity(), jsonParam, ResponseBean.class, new HttpGetData.GetResponseListener() {
			
			@Override
			public void getObject(Object res) {
				ConnectDialog.dismiss();
				if (getActivity() == null) {
					return;
				}
				ShowToast.showToast(getActivity(), "信息设置成功！");
				// On success the config list is reloaded so the intercept page shows the new
				// setting.
				getAlermConfig(true);
			}
			
			@Override
			public void getError(String error) {
				ConnectDialog.dismiss();
				if (getActivity() == null) {
					return;
				}
				ShowToast.showToast(getActivity(), error);
			}
			
			@Override
			public <T extends Response> void getArrayList(
					ArrayList<T> list) {
				
			}
		}, true);
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		
	}

	@Override
	public void onPageSelected(int position) {
		// 页面切换,设置字体大小颜色背景
		pageChange(position);
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		super.onItemClick(parent, view, position, id);
	}
	
	@Override
	public void onClick(View v) {
		// The superclass handler runs first, then this switch selects the page for the tapped
		// header.
		super.onClick(v);
		switch (v.getId()) {
		case R.id.tv_not_green_alert:
			// Nothing changes if the tapped header's page is already showing.
			if (viewPager.getCurrentItem() != 0) {
				pageChange(0);
				viewPager.setCurrentItem(0);
			} 
			break;
		case R.id.tv_intercept_alert:
			if (viewPager.getCurrentItem() != 1) {
				pageChange(1);
				viewPager.setCurrentItem(1);
			}
			break;
		default:
			break;
		}
	}
	
	private void stopOnLoad() {
		// The intercept list is checked first, and at most one list is stopped per call. The
		// refresh time is stamped in the month-day hour:minute pattern.
		if (intercept_listView.isPullRefreshing()) {
			intercept_listView.stopRefresh();
			intercept_listView.stopLoadMore();
			intercept_listView.setRefreshTime(UtilToolsByDate.DateToStr(new Date(), "MM-dd HH:mm"));
		} else if (not_green_listView.isPullRefreshing()) {
			not_green_listView.stopRefresh();
			not_green_listView.stopLoadMore();
			not_green_listView.setRefreshTime(UtilToolsByDate.DateToStr(new Date(), "MM-dd HH:mm"));
		}
	}

	@Override
	public void onRefresh() {
		// Only the list being pulled is reloaded, and false means the refresh neither chains a
		// second request nor shows the dialog.
		if (intercept_listView.isPullRefreshing()) {
			getAlermConfig(false);
		} else if (not_green_listView.isPullRefreshing()) {
			getAlermInfo(false);
		}
	}

	@Override
	public void onLoadMore() {
		
	}
}
