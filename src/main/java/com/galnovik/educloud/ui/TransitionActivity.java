/*
 * Splash and first-launch screen that decides where the app goes next. On the first run it records
 * the app version and shows a three-page guide whose last page restarts this activity. Later runs
 * show a splash image and step through handler messages on the main thread: network check (1),
 * config load on a worker thread (5), Wi-Fi SSID and update check (2), and finally ConnectActivity
 * (3), the AP binding lookup, or an exit. The nested VersionManager reads or creates a properties
 * file of service endpoints and writes the resulting root URLs into Constant and preferences.
 */
package com.galnovik.educloud.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.galnovik.educloud.R;
import com.galnovik.educloud.application.BtApplication;
import com.galnovik.educloud.base.ActivitySupport;
import com.galnovik.educloud.bean.UserBindAPResponse;
import com.galnovik.educloud.http.GetData;
import com.galnovik.educloud.http.HttpGetData.GetResponseListener;
import com.galnovik.educloud.utils.ConnectDialog;
import com.galnovik.educloud.utils.Constant;
import com.galnovik.educloud.utils.DensityUtil;
import com.galnovik.educloud.utils.Md5;
import com.galnovik.educloud.utils.PowerPoint.ViewpagerAdapter;
import com.galnovik.educloud.utils.SharePreferenceUtils;
import com.galnovik.educloud.utils.ShowToast;
import com.galnovik.educloud.utils.WifiAdmin;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengDialogButtonListener;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

public class TransitionActivity extends ActivitySupport {
	private static final String TAG = TransitionActivity.class.getSimpleName();
	/**
	 * Kept as a field so the tips dialog's own click listener can dismiss it.
	 */
	private Dialog dialog;
	/** 别名设置失败后已重试的次数 */
	private int aliasRetry = 0;
	/**
	 * Created on the activity's thread during construction, so messages sent from the worker
	 * thread in getSoftwareVersion are handled on the UI thread.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				judgeNetworkIsEnable();
				break;
			case 2:
				final WifiAdmin admin = new WifiAdmin(TransitionActivity.this);
				// A prefix-matching SSID skips the update check and binding lookup and goes
				// straight to ConnectActivity after three seconds.
				if (matchSSID(admin.getSSID())){
					handler.sendEmptyMessageDelayed(3, 3000);
				}else{
					// Auto-popup is turned off so the listener below decides whether to show the
					// update dialog.
					UmengUpdateAgent.setDefault();
					UmengUpdateAgent.setUpdateAutoPopup(false);
					UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
						@Override
						public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo) {
							// Only status 0 breaks early; statuses 1, 2, 3 and any other value
							// fall through, logging each label on the way, into the default branch
							// that continues startup.
							switch (updateStatus) {
							case 0: // has update
								Log.e("UMENG", "has update");
								UmengUpdateAgent.showUpdateDialog(TransitionActivity.this, updateInfo);
								break;
							case 1: // has no update
								Log.e("UMENG", "has not update");
							case 2: // none wifi
								Log.e("UMENG", "none wifi");
							case 3: // time out
								Log.e("UMENG", "time out");
							default:
								Log.e("update", "no update");
								// Without a stored openid there is no user to look up, so the flow
								// goes to ConnectActivity instead of the binding request.
								if (TextUtils.isEmpty(SharePreferenceUtils.getValueByString(TransitionActivity.this, "openid"))){
									handler.sendEmptyMessageDelayed(3, 3000);
								}else{
									getUserBindAP();
								}
								break;
							}
						}
					});

					UmengUpdateAgent.setDialogListener(new UmengDialogButtonListener() {
						@Override
						public void onClick(int status) {
							// The listener is cleared before continuing so a later update dialog
							// cannot run this startup step a second time.
							UmengUpdateAgent.setDialogListener(null);
							if (TextUtils.isEmpty(SharePreferenceUtils.getValueByString(TransitionActivity.this, "openid"))){
								handler.sendEmptyMessageDelayed(3, 3000);
							}else{
								getUserBindAP();
							}
						}
					});
					// Results arrive through the two listeners above; either path ends in message
					// 3 or getUserBindAP.
					UmengUpdateAgent.update(TransitionActivity.this);
				}
				break;
			case 3:
				jump(ConnectActivity.class, true);
				break;
			case 5:
				getSoftwareVersion();
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setDefaultResource();
		// An empty app_version marks the first launch; it is stored before the guide is shown, so
		// the restart from the guide button takes the splash branch.
		if (TextUtils.isEmpty(SharePreferenceUtils.getValueByString(this, "app_version"))){
			SharePreferenceUtils.savePreferences(this, "app_version", getVersion());
			setContentView(firstOpen());
		}else{
			ImageView img = new ImageView(this);
			img.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			img.setScaleType(ScaleType.CENTER_CROP);
			img.setImageResource(R.drawable.transition);
			setContentView(img);
			MobclickAgent.updateOnlineConfig(this);
			handler.sendEmptyMessage(1);
		}
	}

	private View firstOpen(){
		ViewPager viewPager = new ViewPager(this);
		viewPager.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		ImageView img1 = new ImageView(this);
		img1.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		img1.setScaleType(ScaleType.CENTER_CROP);
		img1.setImageResource(R.drawable.guide1);
		ImageView img2 = new ImageView(this);
		img2.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		img2.setScaleType(ScaleType.CENTER_CROP);
		img2.setImageResource(R.drawable.guide2);
		FrameLayout frameLayout = new FrameLayout(this);
		frameLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		ImageView img3 = new ImageView(this);
		img3.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		img3.setScaleType(ScaleType.CENTER_CROP);
		img3.setImageResource(R.drawable.guide3);
		Button btn_jump = new Button(this);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(this, 42), Gravity.BOTTOM);
		btn_jump.setLayoutParams(params);
		btn_jump.setGravity(Gravity.CENTER);
		btn_jump.setText("启动应用");
		btn_jump.setTextSize(16);
		btn_jump.setTextColor(getResources().getColor(R.color.white));
		btn_jump.setBackgroundColor(getResources().getColor(R.color.green));
		btn_jump.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Relaunches this activity, which now finds app_version set and runs the normal
				// startup path.
				jump(TransitionActivity.class, true);
			}
		});
		frameLayout.addView(img3);
		frameLayout.addView(btn_jump);
		ArrayList<View> views = new ArrayList<View>();
		views.add(img1);
		views.add(img2);
		views.add(frameLayout);
		viewPager.setAdapter(new ViewpagerAdapter(views, this));
		return viewPager;
	}

	private void judgeNetworkIsEnable(){
		final WifiAdmin admin = new WifiAdmin(this);
		if (!isNetworkAvailable(this)){
			// Shown only when no network is connected; choosing to continue turns Wi-Fi on and
			// resumes startup, declining closes the activity.
			dialog = ConnectDialog.createTipsDialog(TransitionActivity.this, "打开网络，再使用应用！ " + "我们将自动为您打开wifi！", "好的", "不用了", new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The button tags hold the same text as the button labels, which is what
					// selects the branch here.
					if (v.getTag().equals("好的")){
						ShowToast.showToast(TransitionActivity.this, "正在打开无线网，请稍后...");
						admin.openWifi();
						dialog.dismiss();
						// The five-second delay gives Wi-Fi time to connect; startup resumes at
						// message 5 without checking the network again.
						handler.sendEmptyMessageDelayed(5, 5000);
					}else if (v.getTag().equals("不用了")){
						dialog.dismiss();
						finish();
					}
				}
			});
			dialog.show();
		}else{
			handler.sendEmptyMessage(5);
		}
	}

	/**
	 * 恢复系统默认的字体
	 */
	private void setDefaultResource(){
		Resources res = getResources();
		Configuration config = new Configuration();
		// setToDefaults also sets fontScale back to 1, so text sizes in this app do not follow the
		// user's system font-size setting.
		config.setToDefaults();
		res.updateConfiguration(config, res.getDisplayMetrics());
	}

	/**
	 * 判断网络
	 */
	private boolean isNetworkAvailable(Context context){
		boolean flag = false;
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivityManager != null){
			NetworkInfo[] networkInfo = connectivityManager.getAllNetworkInfo();
			if (networkInfo != null && networkInfo.length > 0){
				for (int i = 0; i < networkInfo.length; i ++){
					System.out.println(i + "===状态===" + networkInfo[i].getState());
					System.out.println(i + "===类型===" + networkInfo[i].getTypeName());
					// Returns true as soon as any network reports CONNECTED, whatever its type; a
					// null manager or empty list yields false.
					if (networkInfo[i].getState() == NetworkInfo.State.CONNECTED){
						flag = true;
						break;
					}
				}
			}
		}
		return flag;
	}

	public boolean matchSSID(String SSID){
		boolean hasDCGEDU = false;
		if (!TextUtils.isEmpty(SSID)){
			// A match needs "DCGEDU" or "dcgedu" at index 0; mixed case such as "Dcgedu-1" does
			// not match.
			if (SSID.indexOf("DCGEDU") == 0){
				hasDCGEDU = true;
			}else if (SSID.indexOf("DCGEDU".toLowerCase()) == 0){
				hasDCGEDU = true;
			}else if(SSID.indexOf("\"") == 0){
				// Quoted SSIDs are unwrapped and checked again; for example "\"DCGEDU-01\""
				// becomes DCGEDU-01 and matches. The recursion ends because no quotes remain.
				hasDCGEDU = matchSSID(SSID.replace("\"", ""));
			}
		}
		return hasDCGEDU;
	}

	private void getUserBindAP(){
		Map<String, String> map = new HashMap<String, String>();
		map.put("username", SharePreferenceUtils.getValueByString(this, "openid"));
		GetData.getUserBindAP(this, map, UserBindAPResponse.class, new GetResponseListener() {
			@Override
			public void getObject(Object res) {
				ConnectDialog.dismiss();
				UserBindAPResponse response = (UserBindAPResponse) res;
				// A null or empty device list means the user has no bound AP, so the flow goes to
				// NoBindingActivity.
				if (response.getApDevices() != null && response.getApDevices().size() >= 1){
					if (!TextUtils.isEmpty(SharePreferenceUtils.getValueByString(TransitionActivity.this, "ap_mac"))){
						for (int i = 0; i < response.getApDevices().size(); i ++){
							// If the stored ap_mac matches any returned device, the saved AP is
							// kept and MainActivity opens without saving again or setting the push
							// alias.
							if (SharePreferenceUtils.getValueByString(TransitionActivity.this, "ap_mac").equals(response.getApDevices().get(i).getMAC())){
								jump(MainActivity.class, true);
								return;
							}
						}
						// When the stored MAC is missing from the list, the first returned device
						// replaces it and the alias is registered again.
						SharePreferenceUtils.savePreferences(TransitionActivity.this, "ap_mac", response.getApDevices().get(0).getMAC());
						SharePreferenceUtils.savePreferences(TransitionActivity.this, "ap_sn", response.getApDevices().get(0).getSN());
						setAlias(SharePreferenceUtils.getValueByString(TransitionActivity.this, "openid"));
						jump(MainActivity.class, true);
					}else{
						SharePreferenceUtils.savePreferences(TransitionActivity.this, "ap_mac", response.getApDevices().get(0).getMAC());
						SharePreferenceUtils.savePreferences(TransitionActivity.this, "ap_sn", response.getApDevices().get(0).getSN());
						setAlias(SharePreferenceUtils.getValueByString(TransitionActivity.this, "openid"));
						jump(MainActivity.class, true);
					}
				}else{
					jump(NoBindingActivity.class, true);
				}
			}

			@Override
			public <T extends com.android.volley.Response> void getArrayList(ArrayList<T> result) {
			}

			@Override
			public void getError(String message) {
				ConnectDialog.dismiss();
				ShowToast.showToast(TransitionActivity.this, message, true);
				// Errors show the message as a toast and still leave this screen for
				// NoBindingActivity.
				jump(NoBindingActivity.class, 2, true);
				Log.e(TAG, message);
			}
		}, false);
	}

	private void getSoftwareVersion(){
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Endpoint config is read and Constant updated before message 2 is sent, so the
				// steps that follow see the new root URLs.
				BtApplication.getInstance().changeReleaseAndDebug(VersionManager.getVersion());
				handler.sendEmptyMessage(2);
			}
		}).start();
	}

	// 设置推送别名，失败时最多重试三次
	private void setAlias(final String username){
		try {
			// The alias is the 16-character MD5 form of the username, not the raw openid.
			JPushInterface.setAlias(this, Md5.getMd5By16(username), new TagAliasCallback() {
				@Override
				public void gotResult(int responseCode, String alias, Set<String> tags) {
					// aliasRetry is shared across calls and never reset, so after the first
					// failure at most three more attempts run (counts 0, 1, 2 pass; 3 stops).
					if (responseCode != 0 && aliasRetry++ < 3){
						setAlias(username);
					}
				}
			});
		} catch (StackOverflowError e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	// 获取版本号
	private String getVersion() {
		// Falls back to "1.0" if the package info cannot be read.
		String version = "1.0";
		try {
			PackageManager manager = this.getPackageManager();
			PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
			version = info.versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return version;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back exits the whole application instead of only closing this screen.
			BtApplication.getInstance().exit();
			return true;
		}else {
			return super.onKeyDown(keyCode, event);
		}
	}


	/**
	 * Default endpoints are written into the config file only when it does not exist yet; an
	 * existing file's values take precedence.
	 */
	static class VersionManager{
		static final String CONFIG_FILE_NAME = "dcap_config.txt";
		public static String CHNL_SERVICE_PORT = "82";
		public static String LOG_SERVICE_PORT = "85";
		public static String LOG_SERVICE_IP = "203.0.113.10";
		public static String CHNL_SERVICE_IP = "203.0.113.10";

		static void loadConfig(String filePath, Properties properties){
			// A missing or unreadable file leaves the properties empty, so getVersion falls back
			// to the default IPs and ports.
			try (FileInputStream fileInputStream = new FileInputStream(filePath)) {
				properties.load(fileInputStream);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		static void saveConfig(String filePath, Properties properties){
			// Opened with append false, so the file is overwritten with the full property set each
			// time.
			try (FileOutputStream fileOutputStream = new FileOutputStream(filePath, false)) {
				properties.store(fileOutputStream,"");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		static int getVersion(){
			Properties properties = new Properties();
			String configPath = BtApplication.getInstance().getFilesDir().getPath() + "/educloud/";
			File configDir = new File(configPath);
			if(!configDir.exists()){
				configDir.mkdirs();
			}
			File file = new File(configPath + CONFIG_FILE_NAME);
			// If createNewFile throws, the puts are skipped and the URLs below are built from the
			// defaults.
			if(!file.exists()){
				try {
					file.createNewFile();
					properties.put("LogServiceIP", LOG_SERVICE_IP);
					properties.put("LogServicePort", LOG_SERVICE_PORT);
					properties.put("ChnlServiceIP", CHNL_SERVICE_IP);
					properties.put("ChnlServicePort", CHNL_SERVICE_PORT);
					saveConfig(configPath + CONFIG_FILE_NAME, properties);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}else{
				VersionManager.loadConfig(configPath + CONFIG_FILE_NAME, properties);
			}
			Constant.LOG_SERVICE_ROOT_URL = "http://" + properties.getProperty("LogServiceIP", LOG_SERVICE_IP) + ":" + properties.getProperty("LogServicePort", LOG_SERVICE_PORT);
			Constant.CHNL_SERVICE_ROOT_URL = "http://" + properties.getProperty("ChnlServiceIP", CHNL_SERVICE_IP) + ":" + properties.getProperty("ChnlServicePort", CHNL_SERVICE_PORT);
			SharePreferenceUtils.savePreferences(BtApplication.getInstance().getApplicationContext(), "LOG_SERVICE_ROOT_URL", Constant.LOG_SERVICE_ROOT_URL);
			SharePreferenceUtils.savePreferences(BtApplication.getInstance().getApplicationContext(), "CHNL_SERVICE_ROOT_URL", Constant.CHNL_SERVICE_ROOT_URL);
			// Always returns 0 after the URLs have been applied, and that value is what
			// getSoftwareVersion passes to changeReleaseAndDebug.
			return 0;
		}
	}
}
