/*
 * Finds nearby Wi-Fi networks whose SSID starts with "DCGEDU" (upper or lower case, quotes
 * allowed), lets the user pick one and join it, then asks the joined device for its details and
 * moves on to router setup, login or diagnosis. A background thread started from initData keeps
 * rescanning, writes assign_ssid and appoint_ssids, and posts SWITCHAPCODE to handler, which
 * rebuilds the device count, the picker list and the picker dialog. Tapping connect runs
 * ConnectWifi through WifiAdmin, whose callbacks connectSuccess and connectFail become handler
 * messages 2 and 3. Message 2 after a button tap leads to getDeviceInfo and then
 * getCheckApNetwork. The scan loop stops once isConnectAp or isDestroy becomes true.
 */
package com.galnovik.educloud.ui;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.galnovik.educloud.R;
import com.galnovik.educloud.application.BtApplication;
import com.galnovik.educloud.base.ActivitySupport;
import com.galnovik.educloud.bean.APDeviceBean;
import com.galnovik.educloud.bean.DiagnoseBean;
import com.galnovik.educloud.http.GetData;
import com.galnovik.educloud.http.HttpGetData;
import com.galnovik.educloud.ui.adapter.DialogAdapter;
import com.galnovik.educloud.ui.config.ConnectRouterActivity;
import com.galnovik.educloud.ui.diagnose.DiagnoseActivity;
import com.galnovik.educloud.ui.login.LoginActivity;
import com.galnovik.educloud.utils.ConnectDialog;
import com.galnovik.educloud.utils.SharePreferenceUtils;
import com.galnovik.educloud.utils.ShowToast;
import com.galnovik.educloud.utils.VerificationUtil;
import com.galnovik.educloud.utils.WifiAdmin;

import java.util.ArrayList;

/**
 * 找到附近的AP设备，并连接
 */
public class ConnectActivity extends ActivitySupport implements WifiAdmin.ConnectWifiCallback{
	private TextView tv_ap_name,tv_ap_count;
	private Button btn_connected,btn_login;
	private Dialog dialog;
	/**
	 * Names shown in the device picker, rebuilt by handler from appoint_ssids on each
	 * SWITCHAPCODE.
	 */
	private ArrayList<String> dialog_list;
	private ListView dialog_listView;
	private DialogAdapter adapter;
	/**切换ap设备*/
	private int switchAp=0;
	private String assign_ssid="";//设备ssid/
	private boolean isDefaultConnect=false;//是否默认连接
	private boolean isConnectOtherWifi=false;

	/**
	 * Set by connectSuccess and cleared by handler when the joined network does not match the
	 * device pattern; the connect button skips reconnecting only while this is true.
	 */
	private boolean isConnected=false;//是否连接成功
	private boolean isWillConnected=false;

	/**
	 * Comma-joined matching SSIDs, strongest first, with a trailing comma, e.g.
	 * "DCGEDU_A,DCGEDU_B,"; empty means no device seen yet.
	 */
	private String appoint_ssids="";

	/**是否连接AP成功*/
	private volatile boolean isConnectAp=false;
	/**页面已销毁，扫描线程随之结束*/
	private volatile boolean isDestroy=false;
	/**如果检测到新的AP，就需要刷新*/
	public final static int SWITCHAPCODE=1;
	/**
	 * sn and mac are filled by getDeviceInfo; while either is empty, a successful connect fetches
	 * the device info again.
	 */
	private String sn="";
	private String mac="";
	/**
	 * True only between a connect-button tap and the next success message, so a success not
	 * started from the button does not bind the device.
	 */
	private boolean isInit=false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_connect);
		initView();
	}

	private void initView() {
		tv_ap_name=(TextView)findViewById(R.id.tv_ap_name);
		tv_ap_count=(TextView)findViewById(R.id.tv_ap_count);
		btn_connected=(Button)findViewById(R.id.btn_connected);
		btn_login=(Button)findViewById(R.id.btn_login);

		initListener();
		initData();
	}

	private void initListener() {
		tv_ap_count.setOnClickListener(this);
		btn_connected.setOnClickListener(this);
		btn_login.setOnClickListener(this);
	}

	private void initData() {
		tv_ap_name.setText("正在搜寻网络");
		isInit=false;
		// A switch_ap value of 1 means switching devices: the login button is hidden and
		// getDeviceInfo stores sn and mac under the switch_ap_ keys.
		switchAp=getIntent().getIntExtra("switch_ap", 0);
		if(1==switchAp){
			btn_login.setVisibility(View.GONE);
		}
		btn_connected.setEnabled(false);
		dialog_list=new ArrayList<String>();
		// Scanning sleeps for seconds at a time, so it runs off the UI thread and reaches the
		// views only through handler messages.
		Thread thread=new Thread(new Runnable() {

			@Override
			public void run() {
				getAssignWifi();
			}
		});
		thread.start();
	}

	private void getAssignWifi(){
		WifiAdmin adamin=new WifiAdmin(this);
		// When openWifi returns true, waits ten seconds before reading the current SSID.
		if(adamin.openWifi())
		{
			try {
				Thread.sleep(10000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

		}
		String curr_ssid=adamin.getSSID();

		// An already-joined device becomes the default pick with its quotes removed, e.g.
		// "\"DCGEDU_1\"" gives assign_ssid DCGEDU_1 and appoint_ssids "DCGEDU_1,".
		if(matchSSID(curr_ssid)){
			if(0==curr_ssid.indexOf("\""))
			{
				curr_ssid=curr_ssid.replace("\"", "");
			}
			assign_ssid=curr_ssid;
			appoint_ssids=assign_ssid+",";
			isDefaultConnect=true;

			handler.sendEmptyMessage(SWITCHAPCODE);

		}

		// Rescans every three seconds until a device is bound or the screen is destroyed; a null
		// scan list ends the loop for good.
		while(!isConnectAp&&!isDestroy){
			adamin.startScan();
			try {
				Thread.sleep(3000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			ArrayList<ScanResult> list=(ArrayList<ScanResult>)adamin.getWifiList();

			if(list ==null){
				break;
			}
			// After sorting, the first match is the strongest device, which becomes ssid.
			sortByLevel(list);
			boolean isFirst=true;
			String ssids="";
			String ssid="";
			boolean isHave=false;

			for(int i=0;i<list.size();i++){
				if(matchSSID(list.get(i).SSID)){
					if(isFirst){
						ssid=list.get(i).SSID;
						isFirst=false;
					}
					ssids+=list.get(i).SSID+",";
					isHave=true;
				}
			}
			if(isHave){
				// The UI is refreshed only when the joined list changes, so a scan with the same
				// devices in the same order posts nothing.
				if(!ssids.equals(appoint_ssids)){
					appoint_ssids=ssids;
					if(!TextUtils.isEmpty(assign_ssid)){

						// Keeps the user's current pick while it is still in range (a whole entry
						// of the joined list); otherwise falls back to the strongest device.
						if((","+appoint_ssids).indexOf(","+assign_ssid+",")!=-1){

						}else
						{
							assign_ssid=ssid;
						}
					}else
					{
						assign_ssid=ssid;
					}
					handler.sendEmptyMessage(SWITCHAPCODE);
				}

			}

		}

	}

	/**
	 * Sorts in place by signal level, strongest first, by swapping any later stronger entry
	 * forward; levels -70, -40, -55 end as -40, -55, -70.
	 */
	public void sortByLevel(ArrayList<ScanResult> list){
		for(int i=0;i<list.size();i++){
			for(int j=i;j<list.size();j++){
				if(list.get(i).level <list.get(j).level){
					ScanResult scanResult=list.get(i);
					list.set(i, list.get(j));
					list.set(j, scanResult);
				}
			}
		}
	}

	/**
	 * Matches names starting with "DCGEDU" or "dcgedu"; mixed case such as "DcgEdu" fails, and
	 * null or empty gives false. A name starting with a quote has all its quotes removed and is
	 * checked once more, which ends because no leading quote remains.
	 */
	public boolean matchSSID(String ssid){
		boolean isMatch=false;
		if(!TextUtils.isEmpty(ssid))
		{
			if(0==ssid.indexOf("DCGEDU"))
			{
				isMatch=true;
			}else
			{
				String prefix="DCGEDU".toLowerCase();
				if(0==ssid.indexOf(prefix)){
					isMatch=true;
				}else
				{
					if(0==ssid.indexOf("\"")){
						ssid=ssid.replace("\"", "");
						isMatch=matchSSID(ssid);
					}
				}
			}
		}
		return isMatch;
	}

	/**
	 * Handles SWITCHAPCODE (refresh the device list), 2 (connect succeeded) and 3 (connect failed,
	 * arg1 holding the code).
	 */
	private Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(msg.what==SWITCHAPCODE){
				// Once a device is bound, scan updates no longer change the screen.
				if(isConnectAp){

				}else
				{
					VerificationUtil.setViewValue(tv_ap_name, assign_ssid,"未知的网络");
					if(!TextUtils.isEmpty(appoint_ssids)){
						// split drops the trailing empty string, so "A,B," gives two devices.
						String[] appoint_ssid=appoint_ssids.split(",");
						VerificationUtil.setViewValue(tv_ap_count, "共"+appoint_ssid.length+"台设备");
						dialog_list.clear();
						int i=0;
						int select=0;
						// select ends as the index of assign_ssid in the list, or 0 when it is
						// absent.
						for( i=0;i<appoint_ssid.length;i++){
							if(!TextUtils.isEmpty(assign_ssid)){
								if(assign_ssid.equals(appoint_ssid[i])){
									select=i;
								}
							}
							dialog_list.add(appoint_ssid[i]);
						}
						btn_connected.setEnabled(true);
						// The picker is built only when more than one device is seen; later
						// refreshes notify the existing adapter instead of building a new dialog.
						if(appoint_ssid.length>1){
							if(null!=dialog&&null!=adapter){
								adapter.notifyDataSetChanged();
								adapter.setSelect(select);
							}else
							{
								dialog=createDailog(dialog_list,select);
							}
						}else
						{
							// When only one device remains, an open picker is closed.
							if(dialog!=null&&dialog.isShowing()){
								dialog.dismiss();
								adapter.notifyDataSetChanged();
								adapter.setSelect(select);
							}
						}
					}else
					{
						btn_connected.setEnabled(false);
						VerificationUtil.setViewValue(tv_ap_count, "共0台设备");
					}
				}

			}else if(msg.what==2)
			{
				ConnectDialog.dismiss();
				ShowToast.showToast(ConnectActivity.this, "网络连接成功！！");
				WifiAdmin adamin=new WifiAdmin(ConnectActivity.this);
				// The SSID is read again so that a success on some other network clears
				// isConnected rather than binding.
				if(matchSSID(adamin.getSSID()))
				{
					tv_ap_name.setText(adamin.getSSID().indexOf("\"")!=-1?adamin.getSSID().replace("\"", ""):adamin.getSSID());
					// isInit is cleared so a repeated success message does not start binding
					// twice.
					if(isInit)
					{
						ConnectDialog.dismiss();
						isInit=false;
						btn_connected.setText("已连接");
						isConnectAp=true;
						if(TextUtils.isEmpty(sn)||TextUtils.isEmpty(mac)){
							getDeviceInfo();
						}
					}
				}else
				{
					isConnected=false;
				}
			}else if(msg.what==3)
			{
				ConnectDialog.dismiss();
				// An arg1 of 1 is shown as a wrong password; any other code as a timeout.
				ShowToast.showToast(ConnectActivity.this, "网络连接失败！！原因："+ (msg.arg1==1?"密码错误":"连接超时！"));
			}
		}
	};

	/**
	 * Builds the device picker without showing it; tapping a row only moves the selection, and
	 * btn_confirm in onClick commits it.
	 */
	private Dialog createDailog(ArrayList<String> dialog_list,int selection) {
		Dialog dialog=new Dialog(this, R.style.loading_dialog);
		View view=LayoutInflater.from(this).inflate(R.layout.dialog_edit_client, null);
		TextView tv_title=(TextView)view.findViewById(R.id.tv_tips);
		tv_title.setText("请选择AP设备");
		Button btn_commit=(Button)view.findViewById(R.id.btn_confirm);
		dialog_listView=(ListView)view.findViewById(R.id.listView);
		btn_commit.setOnClickListener(this);
		adapter=new DialogAdapter(this, dialog_list,false);
		dialog_listView.setAdapter(adapter);
		dialog_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				adapter.setSelect(position);
			}
		});

		adapter.setSelect(selection);
		dialog.setContentView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		return dialog;
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.tv_ap_count:
			if(!TextUtils.isEmpty(appoint_ssids)){
				// The dialog exists here because handler creates it whenever it fills dialog_list
				// with more than one entry.
				if(dialog_list.size()>1){
					dialog.show();
				}else
				{
					ShowToast.showToast(this, "附近只有一台AP设备");
				}
			}else
			{
				ShowToast.showToast(this, "当前附近没有AP设备");
			}
			break;
		case R.id.btn_connected:
			// isInit is set before either path so the later success message goes on to bind the
			// device.
			isInit=true;
			WifiAdmin adamin=new WifiAdmin(this);
			// getSSID is compared both as returned and with quotes removed, so a quoted name still
			// counts as the chosen device.
			if(isConnected&&(adamin.getSSID().equals(assign_ssid)||adamin.getSSID().replace("\"", "").equals(assign_ssid)))
			{
				getDeviceInfo();
				btn_connected.setText("已连接");
			}else
			{
				ConnectWifi();
			}
			break;
		case R.id.btn_login:
			// Login is offered only when no openid is stored.
			if(TextUtils.isEmpty(SharePreferenceUtils.getValueByString(this, "openid")))
			{
				Bundle bundle=new Bundle();
				bundle.putInt("isLoginAP", 1);
				bundle.putInt("switch_ap", switchAp);

				jump(LoginActivity.class, bundle, false);
			}else
			{
				ConnectDialog.createTipsDialog(this, "当前已登录，请连接至云AP绑定AP！").show();
			}
			break;
		case R.id.btn_confirm:
			if(dialog!=null&&dialog.isShowing())
			{
				// Commits the picker's selection as the device to connect to.
				assign_ssid=adapter.getSelectValue();
				VerificationUtil.setViewValue(tv_ap_name, assign_ssid,"未知的网络");
				dialog.dismiss();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Fetches the joined device's details; on success it stores sn, mac and ssid and sets
	 * isConnectAp, which stops the scan loop. A first-time device (getFirst of 1) goes to router
	 * setup, any other goes to the network check.
	 */
	private void getDeviceInfo()
	{
		GetData.getAPDeviceInfo(this, new HttpGetData.GetResponseListener() {

			@Override
			public void getObject(Object object) {
				ConnectDialog.dismiss();
				APDeviceBean bean=(APDeviceBean)object;
				if(null!=bean){
					sn=bean.getSn();
					mac=bean.getMac();
					Log.e("bean info", bean.toString());
					SharePreferenceUtils.savePreferences(ConnectActivity.this, "ssid",assign_ssid);
					isConnectAp=true;
					// Switching devices keeps the first device's ap_mac and ap_sn and writes the
					// switch_ap_ keys instead.
					if(switchAp!=1)
					{
						SharePreferenceUtils.savePreferences(ConnectActivity.this, "ap_mac", bean.getMac());
						SharePreferenceUtils.savePreferences(ConnectActivity.this, "ap_sn", bean.getSn());
					}else
					{
						SharePreferenceUtils.savePreferences(ConnectActivity.this, "switch_ap_mac", bean.getMac());
						SharePreferenceUtils.savePreferences(ConnectActivity.this, "switch_ap_sn", bean.getSn());
					}
					if(bean.getFirst()==1)
					{
						Bundle bundle=new Bundle();
						bundle.putInt("isConfig", 1);
						bundle.putInt("switch_ap", getIntent().getIntExtra("switch_ap", 0));
						jump(ConnectRouterActivity.class,bundle,true);
					}else
					{
						getCheckApNetwork("", 0);
					}
				}else
				{
					Log.e("bean ", "bean is null");
					ShowToast.showToast(ConnectActivity.this, "获取设备信息失败！");
				}
			}

			@Override
			public <T extends Response> void getArrayList(
					ArrayList<T> t) {
			}

			@Override
			public void getError(String error) {
				ConnectDialog.dismiss();
				ShowToast.showToast(ConnectActivity.this, "获取设备信息失败！");
				Log.e("error", error);
			}
		},APDeviceBean.class,true);
	}

	//错误码
	private void getCheckApNetwork(final String before_error_code,int retryCount)
	{
		// A wan_status of "0" means the device is online and leads to login with approve set; any
		// other status opens diagnosis with the bean attached.
		GetData.getCheckApNetwork(this, DiagnoseBean.class, new HttpGetData.GetResponseListener() {

			@Override
			public void getObject(Object object) {
				ConnectDialog.dismiss();
				DiagnoseBean diagnoseBean=(DiagnoseBean)object;
				if(null!=diagnoseBean){
					if("0".equals(diagnoseBean.getWan_status()))//联网正常
					{
						Bundle bundle=new Bundle();
						bundle.putInt("approve", 1);
						bundle.putInt("switch_ap", switchAp);
						jump(LoginActivity.class, bundle, false);
					}else
					{
						Bundle bundle=new Bundle();
						bundle.putInt("switch_ap", switchAp);
						bundle.putSerializable(DiagnoseBean.class.getName(), diagnoseBean);
						jump(DiagnoseActivity.class, bundle,false);
					}
				}else
				{
					ShowToast.showToast(ConnectActivity.this, "获取网络连通性失败，请重试！");
				}
			}

			@Override
			public <T extends Response> void getArrayList(
					ArrayList<T> t) {
			}

			@Override
			public void getError(String error) {
				ConnectDialog.dismiss();
				ShowToast.showToast(ConnectActivity.this, error);
			}
		},true);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Registered in onResume and unregistered in onPause, so each register is paired with one
		// unregister.
		IntentFilter filter=new IntentFilter("android.net.wifi.STATE_CHANGE");
		filter.setPriority(1000);
		registerReceiver(receiver, filter);
	}

	@Override
	protected void onPause() {
		super.onPause();
		unregisterReceiver(receiver);
	}

	@Override
	protected void onDestroy() {
		// Lets the scanning thread leave its loop after its current sleep.
		isDestroy=true;
		super.onDestroy();
	}


	/**
	 * Only logs the network state from each Wi-Fi state broadcast; the connect flow itself runs
	 * through WifiAdmin callbacks.
	 */
	BroadcastReceiver receiver=new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			Parcelable parcelable=intent.getParcelableExtra("networkInfo");
			if(parcelable==null){
				return;
			}
			NetworkInfo networkInfo=(NetworkInfo)parcelable;
			NetworkInfo.State state=networkInfo.getState();
			Log.e("state", "connected="+state);
		}
	};

	/**
	 * Asks for the password of a secured network; submitting closes it, shows the progress dialog
	 * and connects with the scanned key type, with the result arriving in connectSuccess or
	 * connectFail.
	 */
	private Dialog createDialog(final String  SSID,final WifiAdmin.KeyEncryption keyEncryption){
		final WifiAdmin adamin=new WifiAdmin(this);
		final Dialog dialog=new Dialog(this, R.style.loading_dialog);
		View view=LayoutInflater.from(this).inflate(R.layout.dialog_wireless, null);
		TextView tv_tips=(TextView)view.findViewById(R.id.tv_tips);
		TextView tv_title=(TextView)view.findViewById(R.id.tv_title);
		tv_tips.setText("请正确输入您的密码！");
		tv_title.setText("连接到AP网络");
		final EditText ed_pwd=(EditText)view.findViewById(R.id.ed_pwd);
		ed_pwd.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
		Log.e("show", "隐藏0");
		ImageView img_visible=(ImageView)view.findViewById(R.id.img_visible);
		Button btn_commit=(Button)view.findViewById(R.id.btn_connect);

		img_visible.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The visible type is set without TYPE_CLASS_TEXT, so the checks compare against
				// those exact values; any other type switches to visible.
				if(ed_pwd.getInputType()==(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD))
				{
					Log.e("show", "显示1");
					ed_pwd.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				}else if(ed_pwd.getInputType()==InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD)
				{
					ed_pwd.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
					Log.e("show", "隐藏2");
				}else
				{
					ed_pwd.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
					Log.e("show", "显示3");
				}
			}
		});
		btn_commit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				ConnectDialog.showDialog(ConnectActivity.this, "网络正在连接中，请稍后...\n\n如果连接不上，请前往wifi中心手动连接！\n");
				adamin.connect(SSID,ed_pwd.getText().toString(),keyEncryption,ConnectActivity.this);
			}
		});

		dialog.setContentView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT));
		return dialog;
	}


	/**
	 * Shows the progress dialog first and hides it again only when a password must be asked for.
	 * Without a saved profile, the scan entry with exactly assign_ssid is looked up: a secured one
	 * asks for a password, while an open or unlisted one is joined with no key.
	 */
	private  void ConnectWifi()
	{
		WifiAdmin adamin=new WifiAdmin(this);
		ConnectDialog.showDialog(this, "网络正在连接中，请稍后...\n\n如果连接不上，请前往wifi中心手动连接！\n");
		adamin.startScan();
		ScanResult scanResult=null;
		WifiConfiguration wifiConfiguration=adamin.IsExsits(assign_ssid);
		if(wifiConfiguration==null)
		{
			if(adamin.getWifiList()!=null)
				for(int i=0;i<adamin.getWifiList().size();i++)
				{
					if(assign_ssid.equals(adamin.getWifiList().get(i).SSID))
					{
						scanResult=adamin.getWifiList().get(i);
						// Setting i to the list size ends the loop at the first exact match.
						i=adamin.getWifiList().size();
					}
				}
			{
				if(scanResult!=null){
					if(adamin.getKeyEncryption(scanResult)!=null&&
							adamin.getKeyEncryption(scanResult)!=WifiAdmin.KeyEncryption.NONE)
					{
						ConnectDialog.dismiss();
						Dialog dialog=createDialog(scanResult.SSID,adamin.getKeyEncryption(scanResult));
						dialog.show();
					}else
					{
						adamin.connect(assign_ssid,"",WifiAdmin.KeyEncryption.NONE,this);
					}
				}
				else
				{
					adamin.connect(assign_ssid,"",WifiAdmin.KeyEncryption.NONE,this);
				}
			}
		}else
		{
			// With a saved profile, it is reused when the scan does not list the network or its key
			// type matches the scanned one; a different secured type asks for a new password.
			adamin.startScan();
			if(adamin.getWifiList()!=null)
			{
				for(int i=0;i<adamin.getWifiList().size();i++)
				{
					if(assign_ssid.equals(adamin.getWifiList().get(i).SSID))
					{
						scanResult=adamin.getWifiList().get(i);
						i=adamin.getWifiList().size();
					}
				}
				if(scanResult==null)
				{
					adamin.connectWifi(wifiConfiguration, this);
				}else if(adamin.getKeyEncryption(wifiConfiguration)==adamin.getKeyEncryption(scanResult))
				{
					adamin.connectWifi(wifiConfiguration, this);
				}else
				{
					if(adamin.getKeyEncryption(scanResult)!=null&&adamin.getKeyEncryption(scanResult)!=WifiAdmin.KeyEncryption.NONE)
					{
						ConnectDialog.dismiss();
						Dialog dialog=createDialog(scanResult.SSID,adamin.getKeyEncryption(scanResult));
						dialog.show();
					}else
					{
						adamin.connect(assign_ssid,"",WifiAdmin.KeyEncryption.NONE,this);
					}

				}
			}else
			{
				// With no scan list at all, the saved profile is bypassed and an open connection
				// is tried.
				adamin.connect(assign_ssid,"",WifiAdmin.KeyEncryption.NONE,this);
			}
		}
	}

	@Override
	public void connectSuccess() {
		// isConnected is set before posting so the handler and the connect button see the new
		// state.
		isConnected=true;
		handler.sendEmptyMessage(2);

	}

	@Override
	public void connectFail(int code) {
		// arg1 carries WifiAdmin's failure code to handler, which reads 1 as a wrong password.
		Message msg=Message.obtain();
		msg.what=3;
		msg.arg1=code;
		handler.sendMessage(msg);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// When switching devices only this screen closes; otherwise "version" is cleared, the
			// whole app exits and the key is reported unhandled without calling super.
			if(switchAp==1)//切换ap的时候直接退出即可
			{
				finish();
			}else
			{
				finish();
				SharePreferenceUtils.savePreferences(this, "version", "");
				BtApplication.getInstance().exit();
				return false;
			}
			break;
		default:
			break;
		}
		return super.onKeyDown(keyCode, event);
	}
}
