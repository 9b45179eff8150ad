/*
 * Shows the clients of one access point, identified by the serial stored under "ap_sn", in a
 * pull-to-refresh expandable list, and keeps that list current by polling. getAPDevices fetches
 * the clients, and sortByStatus removes this phone's own entry and orders the rest by status. The
 * response then refills the shared devices list that ClientAdapter reads, and each answered load
 * queues the next poll through handler. onResume registers a receiver that updates the connection
 * label and restarts polling; onPause unregisters it and sets isPause, which ends the poll chain.
 * Checkbox taps in child rows send app or URL intercept requests, long-pressing a group offers to
 * stop following that client, and tapping a group opens ModeActivity.
 */
package com.galnovik.educloud.ui.home;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.galnovik.educloud.R;
import com.galnovik.educloud.application.BtApplication;
import com.galnovik.educloud.base.FragmentSupport;
import com.galnovik.educloud.bean.PersonalDeviceBean;
import com.galnovik.educloud.bean.PersonalDeviceInfoBean;
import com.galnovik.educloud.bean.PersonalDeviceResponse;
import com.galnovik.educloud.bean.response.ResponseBean;
import com.galnovik.educloud.http.GetData;
import com.galnovik.educloud.http.HttpGetData;
import com.galnovik.educloud.service.CheckAPAliveService;
import com.galnovik.educloud.ui.adapter.ClientAdapter;
import com.galnovik.educloud.ui.mode.ModeActivity;
import com.galnovik.educloud.utils.ConnectDialog;
import com.galnovik.educloud.utils.DensityUtil;
import com.galnovik.educloud.utils.SharePreferenceUtils;
import com.galnovik.educloud.utils.ShowToast;
import com.galnovik.educloud.utils.UtilToolsByDate;
import com.galnovik.educloud.utils.VerificationUtil;
import com.galnovik.educloud.utils.WidgetController;
import com.galnovik.educloud.utils.WifiAdmin;
import com.galnovik.educloud.view.IXListViewListener;
import com.galnovik.educloud.view.XLExpandableListView;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class HomeFragment extends FragmentSupport implements ExpandableListView.OnGroupClickListener, IXListViewListener, AdapterView.OnItemLongClickListener {

	private static String TAG = HomeFragment.class.getSimpleName();

	private TextView tv_ap_name;
	private TextView tv_count;
	private TextView tv_connect_state;
	private XLExpandableListView listView;
	private ClientAdapter adapter;

	private RelativeLayout rl_root;
	private RelativeLayout rl_top;

	/**
	 * True while the long-press confirmation dialog is open; while it is set, the poll handler
	 * postpones each refresh in 3 s steps instead of loading.
	 */
	private boolean isNoAgainAttentionDialogShow = false;
	private Dialog noAgainAttentionDialog;

	/**
	 * Group data shared with ClientAdapter; it is cleared and refilled in place and never
	 * reassigned after initData, so an existing adapter sees new data after notifyDataSetChanged.
	 */
	private ArrayList<PersonalDeviceBean> devices;
	/**
	 * Request code sent with the ModeActivity jump; onActivityResult here only delegates to the
	 * superclass and does not inspect it.
	 */
	private static final int JUMP_MODE_REQUESTCODE = 1;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		return inflater.inflate(R.layout.fragment_home, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// initView reads views through getView(), which is only non-null after onCreateView has
		// returned the inflated layout, so it runs here.
		initView();
	}

	private void initView() {
		rl_root = (RelativeLayout) getView().findViewById(R.id.rl_root);
		rl_top = (RelativeLayout) getView().findViewById(R.id.rl_top);

		tv_count = (TextView) getView().findViewById(R.id.tv_count);
		tv_connect_state = (TextView) getView().findViewById(R.id.tv_connect_state);
		tv_ap_name = (TextView) getView().findViewById(R.id.tv_ap_name);

		listView = (XLExpandableListView) getView().findViewById(R.id.listView);

		// initData starts the first request, so all views must be looked up and listeners set
		// before it runs.
		initListener();
		initData();

	}

	private void initListener() {
		// onItemClick in this class only forwards to the superclass.
		listView.setOnItemClickListener(this);
		listView.setOnGroupClickListener(this);
		listView.setXListViewListener(this);
		listView.setOnItemLongClickListener(this);

	}

	private void initData() {
		VerificationUtil.setViewValue(tv_ap_name, SharePreferenceUtils.getValueByString(getActivity(), "ap_sn"), "AP名称");

		DisplayMetrics outMetrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
		// The header takes a third of the screen height, e.g. a 1920 px tall display gives a 640
		// px header.
		int height = outMetrics.heightPixels / 3;
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) rl_top.getLayoutParams();
		layoutParams.height = height;
		rl_top.setLayoutParams(layoutParams);

		ImageView imgView = new ImageView(getActivity());
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		imgView.setLayoutParams(params);
		imgView.setImageResource(R.drawable.home_phone);
		rl_root.addView(imgView);
		// The vertical offset is 20 dp plus the header height minus the image height, e.g. 60 +
		// 640 − 200 = 500 px at density 3, which places the image's bottom edge 20 dp below the
		// header's bottom.
		WidgetController.setLayout(imgView, 0, DensityUtil.dip2px(getActivity(), 20) + height - WidgetController.getHeight(imgView));

		devices = new ArrayList<PersonalDeviceBean>();
		// Only pull-to-refresh is used; onLoadMore is empty.
		listView.setPullLoadEnable(false);
		// The first load shows the progress dialog, and isRefresh is false so a failure schedules
		// a retry.
		getAPDevices(true,false);

	}

	/**
	 * Both handled actions end in the same label update from the application's isApAlive flag. For
	 * the Wi-Fi action the label changes only when the new state is CONNECTED, so a disconnect
	 * leaves the previous text.
	 */
	BroadcastReceiver receiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(intent.getAction())) {

				Parcelable parcelableExtra = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
				if (null != parcelableExtra) {
					NetworkInfo networkInfo = (NetworkInfo) parcelableExtra;
					NetworkInfo.State state = networkInfo.getState();
					boolean isConnected = state == NetworkInfo.State.CONNECTED;// 判断网络是否已经连接
					if (isConnected) {
						WifiAdmin wifiAdmin = new WifiAdmin(context);
						if (BtApplication.getInstance().isApAlive()) {
							tv_connect_state.setText("已连接");
						} else {
							tv_connect_state.setText("Ap已离线");
						}
					}
				}
			} else if(CheckAPAliveService.class.getName().equals(intent.getAction())) {
				WifiAdmin wifiAdmin = new WifiAdmin(getActivity());
				if (BtApplication.getInstance().isApAlive()) {
					tv_connect_state.setText("已连接");
				} else {
					tv_connect_state.setText("Ap已离线");
				}
			}
		}
	};
	
	/**
	 * Set in onPause and cleared in onResume; it stops the poll handler and makes an in-flight
	 * device response clear the list instead of drawing it.
	 */
	private boolean isPause = false;

	@Override
	public void onPause() {
		super.onPause();
		// Pairs with the registration in onResume, so each pause/resume cycle registers and
		// unregisters the receiver once.
		getActivity().unregisterReceiver(receiver);
		isPause = true;
	}

	@Override
	public void onResume() {
		super.onResume();
		IntentFilter filter = new IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION);// 监听网络连接状态的变化
		filter.addAction(CheckAPAliveService.class.getName());
		filter.setPriority(1000);
		getActivity().registerReceiver(receiver, filter);// 注册监听
		isPause = false;
		// Loads on every resume without a dialog; this restarts the poll chain that isPause ended.
		getAPDevices(false,false);
	}

	/**
	 * 判断ssid是否为当前AP的ssid
	 * 
	 * @param ssid
	 * @return true:连接ap ； false：未连接AP
	 */
	private boolean matchSSID(String ssid) {

		boolean ret = false;
		if (!TextUtils.isEmpty(ssid)) {

			Log.e(TAG, "System SSID: " + ssid);
			String apmac = SharePreferenceUtils.getValueByString(getActivity(), "ap_mac");
			if (!TextUtils.isEmpty(apmac)) {
				// Dashes are removed and the last six characters kept, e.g. "AA-BB-CC-DD-EE-FF"
				// becomes "DDEEFF", so the expected SSID is "DCGEDU_DDEEFF".
				apmac = apmac.replace("-", "");
				apmac = apmac.substring(apmac.length() - 6);
				// Android reports a known SSID wrapped in double quotes; all quotes are stripped,
				// but only when the string starts with one.
				if (ssid.indexOf("\"") == 0) {
					ssid = ssid.replace("\"", "");
				}

				if (ssid.equalsIgnoreCase("DCGEDU_" + apmac)) {
					ret = true;
				}
			}
		}
		return ret;
	}

	/**
	 * The only message code the handler acts on; any other what is ignored.
	 */
	private static final int MSG_REFRESH_DEVICES = 1;
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case MSG_REFRESH_DEVICES:
				// A detached or paused fragment drops the message without rescheduling, which ends
				// polling until onResume calls getAPDevices again.
				if (!isDetached() && !isPause) {
					// 提示框显示时推迟刷新
					if (isNoAgainAttentionDialogShow) {
						handler.sendEmptyMessageDelayed(MSG_REFRESH_DEVICES, 3000);
						break;
					}
					getAPDevices(false,false);
				}

				break;
			}
		}
	};

	/**
	 * isShowDialog is passed to GetData to show a progress dialog; isRefresh is true only from
	 * pull-to-refresh, and then an error schedules no retry.
	 */
	public void getAPDevices(final boolean isShowDialog,final boolean isRefresh) {

		if (getActivity() == null || isDetached()) {
			return;
		}
		Map<String, String> map = new HashMap<String, String>();
		// The request carries only the stored AP serial.
		map.put("SN", SharePreferenceUtils.getValueByString(getActivity(), "ap_sn"));
		GetData.getApClient(getActivity(), map, PersonalDeviceResponse.class, new HttpGetData.GetResponseListener() {
			@Override
			public void getObject(Object res) {

				ConnectDialog.dismiss();
				// Leaves the list empty, tells the attached adapter, and drops it so the next
				// response builds a new one. No next poll is queued here; onResume starts polling
				// again.
				if(getActivity() == null || isDetached() || listView==null || isPause) {

					devices.clear();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
					adapter = null;
					return;
				}

				PersonalDeviceResponse bean = (PersonalDeviceResponse) res;
				// A null device list leaves the screen untouched; the next poll is still queued
				// and the refresh header stopped.
				if (bean.getDevices() != null) {

					// Sorting mutates the response's own list before it is copied into devices.
					sortByStatus(bean.getDevices());

					// Each group's children are its app entries followed by its URL entries. The
					// checkbox handler depends on this order, e.g. with 3 apps and 2 URLs, child
					// indexes 0–2 are apps and 3–4 are URLs.
					for (int i = 0; i < bean.getDevices().size(); i++) {
						ArrayList<PersonalDeviceInfoBean> childs = new ArrayList<PersonalDeviceInfoBean>();
						if (bean.getDevices().get(i).getAppList() != null) {
							childs.addAll(bean.getDevices().get(i).getAppList());
						}
						if (bean.getDevices().get(i).getUrlList() != null) {
							childs.addAll(bean.getDevices().get(i).getUrlList());
						}
						bean.getDevices().get(i).setChilds(childs);
					}
					devices.clear();
					devices.addAll(bean.getDevices());
					// The client count is saved under the "devices" preference and also shown in
					// tv_count.
					SharePreferenceUtils.savePreferences(getActivity(), "devices", devices.size());
					VerificationUtil.setViewValue(tv_count, String.valueOf(devices.size()), String.valueOf(0));
					// The adapter is reused only while it is still attached to listView.
					// Otherwise, on the first load or after it was dropped while paused, a new one
					// is built over the same devices list.
					if (adapter != null && listView.getAdapter() != null) {
						adapter.notifyDataSetChanged();
					} else {

						adapter = new ClientAdapter(getActivity(), devices, new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								CheckBox cb = (CheckBox) v;
								// The checkbox tag holds "group,child", e.g. "2,4" means group 2,
								// child 4; tags without exactly one comma are ignored.
								String tag = (String) cb.getTag();
								if (!TextUtils.isEmpty(tag)) {
									String[] splits = tag.split(",");
									if (splits.length == 2) {
										int groupPosition = Integer.parseInt(splits[0]);
										int childPosition = Integer.parseInt(splits[1]);
										// A child index below the app list size sends an app
										// intercept by appid; otherwise it sends a URL intercept
										// by url, and a group with no app list treats every child
										// as a URL.
										if (devices.get(groupPosition).getAppList() != null) {
											if (devices.get(groupPosition).getAppList().size() > childPosition) {
												addAppIntercept(devices.get(groupPosition).getMac(),
														devices.get(groupPosition).getChilds().get(childPosition).getAppid(), 1, cb);
											} else {
												addUrlIntercept(devices.get(groupPosition).getMac(),
														devices.get(groupPosition).getChilds().get(childPosition).getUrl(), 1, cb);
											}
										} else {
											addUrlIntercept(devices.get(groupPosition).getMac(),
													devices.get(groupPosition).getChilds().get(childPosition).getUrl(), 1, cb);
										}
									}
								}
							}

						});

						listView.setAdapter(adapter);
					}

					// Status-1 groups are expanded only while the AP is alive; other groups are
					// never collapsed here, so they keep whatever state the user left.
					for (int i = 0; i < adapter.getGroupCount(); i++) {
						if (devices.get(i).getStatus() == 1 && BtApplication.getInstance().isApAlive()) {
							listView.expandGroup(i);
						}
					}

				}
				// Only one poll is kept pending,
				// and the next runs 20 s after each answered load.
				if (handler.hasMessages(MSG_REFRESH_DEVICES)) {
					handler.removeMessages(MSG_REFRESH_DEVICES);
				}
				handler.sendEmptyMessageDelayed(MSG_REFRESH_DEVICES, 20000);
				stopOnLoad();
			}

			@Override
			public <T extends Response> void getArrayList(ArrayList<T> list) {

			}

			@Override
			public void getError(String error) {

				// The progress dialog is closed even if the fragment has already lost its
				// activity.
				ConnectDialog.dismiss();
				if (getActivity() == null) {
					return;
				}

				Log.e(TAG, error);
				ShowToast.showToast(getActivity(), error);
				// Pull-to-refresh failures leave any pending poll as it was; other failures
				// replace it with a retry after 30 s.
				if(!isRefresh) {
					if (handler.hasMessages(MSG_REFRESH_DEVICES)) {
						handler.removeMessages(MSG_REFRESH_DEVICES);
					}
					handler.sendEmptyMessageDelayed(MSG_REFRESH_DEVICES, 30000);
				}
				// Stops the refresh header on the error path too, so a failed pull does not spin
				// forever.
				stopOnLoad();
			}

		}, isShowDialog);
	}

	/**
	 * Descrption: 添加URL过滤
	 */
	private void addUrlIntercept(String mac, String url, int type, final CheckBox cb) {
		if (getActivity() == null) {
			return;
		}
		Map<String, String> map = new HashMap<String, String>();
		map.put("SN", SharePreferenceUtils.getValueByString(getActivity(), "ap_sn"));
		map.put("client", mac);
		// Builds a one-element JSON array by string concatenation, e.g. url "a.com" with type 1
		// gives [{"url":"a.com","type":1,"name":""}].
		map.put("urlList", "[{" + "\"url\":\"" + url + "\"," + "\"type\":" + type + "," + "\"name\":\"\"" + "}]");

		GetData.setLearnCustomUrl(getActivity(), map, ResponseBean.class, new HttpGetData.GetResponseListener() {
			@Override
			public void getObject(Object res) {
				if (getActivity() == null) {
					return;
				}
				ConnectDialog.dismiss();
				ResponseBean bean = (ResponseBean) res;
				if (1 == bean.getStatus()) {
					ShowToast.showToast(getActivity(), "拦截成功！");
				} else {
					// The tap has already toggled the checkbox, so a status other than 1 flips it
					// back to match the server.
					cb.toggle();
					ShowToast.showToast(getActivity(), "拦截失败！");
				}
				// The pending poll is cancelled and a full reload with dialog follows; that
				// reload's response queues the next poll.
				if (handler.hasMessages(MSG_REFRESH_DEVICES)) {
					handler.removeMessages(MSG_REFRESH_DEVICES);
				}
				getAPDevices(true,false);

			}

			@Override
			public <T extends Response> void getArrayList(ArrayList<T> list) {

			}

			@Override
			public void getError(String error) {
				if (getActivity() == null) {
					return;
				}

				ConnectDialog.dismiss();
				// Reverts the tap, then schedules the poll after only 0.5 s instead of loading at
				// once.
				cb.toggle();
				ShowToast.showToast(getActivity(), error);
				if (handler.hasMessages(MSG_REFRESH_DEVICES)) {
					handler.removeMessages(MSG_REFRESH_DEVICES);
				}
				handler.sendEmptyMessageDelayed(MSG_REFRESH_DEVICES, 500);
			}
		}, true);
	}

	private void addAppIntercept(String mac, String appid, int type, final CheckBox cb) {
		if (getActivity() == null) {
			return;
		}
		Map<String, String> map = new HashMap<String, String>();
		map.put("SN", SharePreferenceUtils.getValueByString(getActivity(), "ap_sn"));
		map.put("client", mac);
		// Same flow as the URL intercept, but with an app array, e.g. appid "42" with type 1 gives
		// [{"appid":"42","type":1}].
		map.put("appList", "[{" + "\"appid\":\"" + appid + "\"," + "\"type\":" + type + "}]");

		GetData.setAppIntercept(getActivity(), map, ResponseBean.class, new HttpGetData.GetResponseListener() {
			@Override
			public void getObject(Object res) {
				if (getActivity() == null) {
					return;
				}
				ConnectDialog.dismiss();
				ResponseBean bean = (ResponseBean) res;
				if (1 == bean.getStatus()) {
					ShowToast.showToast(getActivity(), "拦截成功！");
				} else {
					ShowToast.showToast(getActivity(), "拦截失败！");
					// A status other than 1 reverts the checkbox the user just toggled.
					cb.toggle();
				}
				if (handler.hasMessages(MSG_REFRESH_DEVICES)) {
					handler.removeMessages(MSG_REFRESH_DEVICES);
				}
				getAPDevices(true,false);

			}

			@Override
			public <T extends Response> void getArrayList(ArrayList<T> list) {

			}

			@Override
			public void getError(String error) {
				if (getActivity() == null) {
					return;
				}

				ConnectDialog.dismiss();
				ShowToast.showToast(getActivity(), error);

				cb.toggle();
				if (handler.hasMessages(MSG_REFRESH_DEVICES)) {
					handler.removeMessages(MSG_REFRESH_DEVICES);
				}
				// Replaces any pending poll with one 0.5 s away, so the list reloads from the
				// server soon after the failed request.
				handler.sendEmptyMessageDelayed(MSG_REFRESH_DEVICES, 500);
			}
		}, true);
	}

	public void sortByStatus(ArrayList<PersonalDeviceBean> list) {

		// Removes at most one entry: the first whose MAC equals this phone's Wi-Fi MAC, with
		// colons turned into dashes and case ignored. The step is skipped when the MAC is empty or
		// the text "NULL".
		WifiAdmin admin = new WifiAdmin(getActivity());
		String currDeviceMac = admin.getMacAddress();
		int i = 0;
		if (!"NULL".equals(currDeviceMac) && !TextUtils.isEmpty(currDeviceMac)) {
			currDeviceMac = currDeviceMac.replace(":", "-");
			for (i = 0; i < list.size(); i++) {
				if (currDeviceMac.equalsIgnoreCase(list.get(i).getMac())) {
					list.remove(i);
					break;
				}
			}
		}

		// An in-place exchange sort by descending status that is O(n²) and not stable, e.g.
		// statuses [0,1,2] become [1,0,2], then [2,0,1], then [2,1,0].
		for (i = 0; i < list.size(); i++) {
			for (int j = i; j < list.size(); j++) {
				if (list.get(i).getStatus() < list.get(j).getStatus()) {
					PersonalDeviceBean temp = list.get(i);
					list.set(i, list.get(j));
					list.set(j, temp);
				}

			}
		}
	}

	private void stopOnLoad() {
		listView.stopRefresh();
		listView.stopLoadMore();
		// Stamps the header with the current time as month-day hour:minute.
		listView.setRefreshTime(UtilToolsByDate.DateToStr(new Date(), "MM-dd HH:mm"));
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		super.onItemClick(parent, view, position, id);
	};

	@Override
	public void onDestroy() {

		super.onDestroy();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {

		// The client's name, MAC, mode and status go to ModeActivity.
		Bundle bundle = new Bundle();
		bundle.putString("name", devices.get(groupPosition).getName());
		bundle.putString("mac", devices.get(groupPosition).getMac());
		bundle.putInt("mode", devices.get(groupPosition).getMode());
		bundle.putInt("status", devices.get(groupPosition).getStatus());
		jump(ModeActivity.class, bundle, JUMP_MODE_REQUESTCODE);

		// Returning true consumes the tap, so groups never expand or collapse by touch; expansion
		// comes only from the load loop.
		return true;
	}

	@Override
	public void onRefresh() {
		// A pull loads without a dialog, and isRefresh is true so a failure adds no retry.
		getAPDevices(false,true);
	}

	@Override
	public void onLoadMore() {

	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

		try {
			// Only rows containing tv_client_name carry the group index as an Integer tag; rows
			// without that view, and any exception such as a failed cast, fall through to return
			// false.
			View clientNameView = view.findViewById(R.id.tv_client_name);
			if (clientNameView != null) {
				int groupPosition = (Integer) clientNameView.getTag();
				ClientAdapter adapter = (ClientAdapter) listView.getExpandableListAdapter();
				final PersonalDeviceBean bean = (PersonalDeviceBean) adapter.getGroup(groupPosition);
				noAgainAttentionDialog = ConnectDialog.createTipsDialog(getActivity(), "您确定不再关注" + bean.getName() + "这个终端吗？", "确定", "取消", new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						try {
							String tag = (String) v.getTag();
							// Buttons are told apart by a tag equal to their label text; only the
							// confirm button sends the request, and both dismiss the dialog.
							if ("确定".equals(tag)) {
								addAttention(bean.getMac());
							}
							noAgainAttentionDialog.dismiss();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
				// Clearing the flag on any dismissal lets postponed polls load again.
				noAgainAttentionDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

					@Override
					public void onDismiss(DialogInterface dialog) {
						isNoAgainAttentionDialogShow = false;
					}
				});
				noAgainAttentionDialog.show();
				// Set after show; from here the poll handler keeps postponing until the dismiss
				// listener clears it.
				isNoAgainAttentionDialogShow = true;
				// Consumed, so releasing the finger does not also click the group open.
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return false;
	}

	private void addAttention(String client) {

		// An empty MAC shows a toast and sends no request.
		if (TextUtils.isEmpty(client)) {
			ShowToast.showToast(getActivity(), "参数不合法");
			return;
		}
		Map<String, String> map = new HashMap<String, String>();
		map.put("SN", SharePreferenceUtils.getValueByString(getActivity(), "ap_sn"));
		map.put("client", client);
		// Neither callback reloads the list, so a newly unfollowed client stays visible until the
		// next poll.
		GetData.setAddAttention(getActivity(), map, ResponseBean.class, new HttpGetData.GetResponseListener() {
			@Override
			public void getObject(Object res) {
				if (getActivity() == null) {
					return;
				}
				ShowToast.showToast(getActivity(), "添加不再关注名单成功");

			}

			@Override
			public <T extends Response> void getArrayList(ArrayList<T> list) {

			}

			@Override
			public void getError(String error) {
				if (getActivity() == null) {
					return;
				}
				ShowToast.showToast(getActivity(), error);
			}
		}, true);
	}
}
