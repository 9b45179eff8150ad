/*
 * Runs an access point firmware upgrade as a chain of Handler messages, where each step posts the
 * next one. initData starts the chain, and updateAp asks the AP to download using the stored MAC
 * and "request" values. getStatus then polls "process" until the percent reaches 100, sends
 * "invalidate" to check the file, and sends "sysupgrade" to start the install. After that,
 * MSG_DOWNLOAD_SUCCESS shows simulated progress and opens the reboot screen. Failure paths post
 * MSG_DOWNLOAD_FAIL, which clears the stored "version" and "request" values and shows a dialog
 * that finishes the activity.
 */
package com.galnovik.educloud.ui.config;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.galnovik.educloud.R;
import com.galnovik.educloud.application.BtApplication;
import com.galnovik.educloud.base.ActivitySupport;
import com.galnovik.educloud.http.GetData;
import com.galnovik.educloud.http.HttpGetData;
import com.galnovik.educloud.utils.ByteOptionUtils;
import com.galnovik.educloud.utils.ConnectDialog;
import com.galnovik.educloud.utils.SharePreferenceUtils;
import com.galnovik.educloud.utils.ShowToast;
import com.galnovik.educloud.view.MyProgressBar;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * 描述：AP下载页面
 */
public class DownloadActivity extends ActivitySupport {
	/**
	 * Message codes for the handler below, which moves the upgrade forward one step per message.
	 */
	private static final int MSG_UPDATE_AP = 3;// AP更新
	private static final int MSG_PROCESS = 4;// 下载进程,轮询
	private static final int MSG_INVALIDATE = 5;// 文件验证
	private static final int MSG_SYSUPGRADE = 6;// 更新
	private static final int MSG_DOWNLOAD_SUCCESS = 7;//模拟下载成功
	private static final int MSG_REBOOT = 8;//重启
	private static final int MSG_DOWNLOAD_FAIL = 10;// 下载AP的tips
	private static final int MSG_FINISH = 11;// 结束页面

	/**
	 * Action names placed in the status query's JSON; getStatus also uses them to choose how to
	 * parse the reply.
	 */
	private static final String PROCESS_INSTRUCT = "process";
	private static final String INVALIDATE_INSTRUCT = "invalidate";
	private static final String SYSUPGRADE_INSTRUCT = "sysupgrade";

	private ImageView img_back;
	private TextView tv_title_name, tv_status,tv_off_tips;
	private MyProgressBar progressBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_download);
		initView();
	}

	private void initView() {
		img_back = (ImageView) findViewById(R.id.img_back);
		tv_title_name = (TextView) findViewById(R.id.tv_title_name);
		progressBar = (MyProgressBar) findViewById(R.id.progressBar);
		tv_status = (TextView) findViewById(R.id.tv_status);
		tv_off_tips = (TextView) findViewById(R.id.tv_off_tips);
		initListener();
		initData();
	}

	private void initData() {
		img_back.setVisibility(View.GONE);// 隐藏返回按钮
		tv_off_tips.setVisibility(View.GONE);
		tv_title_name.setText("AP版本更新");
		progressBar.setProgress(0);
		progressBar.setTextProgress(0);
		// The upgrade begins only from this message, which calls updateAp with retry 1.
		handler.sendEmptyMessage(MSG_UPDATE_AP);
	}

	private void initListener() {
		img_back.setOnClickListener(this);
	}

	/**
	 * The no-argument Handler binds to the looper of the thread building the activity, the main
	 * thread, so the view updates inside handleMessage run on the UI thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case MSG_UPDATE_AP:// 更新固件
					updateAp(1);
					break;
				case MSG_PROCESS:// 开始轮询下载进度
					// msg.obj is null when the message comes from sendEmptyMessage, so an empty
					// value falls back to the matching action constant.
					String action_process = (String) msg.obj;
					if (TextUtils.isEmpty(action_process)) {
						action_process = PROCESS_INSTRUCT;
					}
					getStatus(action_process, false);
					break;
				case MSG_INVALIDATE:// 文件效验
					String action = (String) msg.obj;
					if (TextUtils.isEmpty(action)) {
						action = INVALIDATE_INSTRUCT;
					}
					getStatus(action, false);
					break;
				case MSG_SYSUPGRADE:// 更新
					String action_upgrade = (String) msg.obj;
					if (TextUtils.isEmpty(action_upgrade)) {
						action_upgrade = SYSUPGRADE_INSTRUCT;
					}
					// Only the sysupgrade query passes true as the last GetData argument; the
					// process and invalidate queries pass false.
					getStatus(action_upgrade, true);
					break;
				case MSG_DOWNLOAD_SUCCESS:// 模拟AP下载固件
					// The stored version and request code are cleared on the success path as well
					// as on the failure path.
					SharePreferenceUtils.savePreferences(DownloadActivity.this,
							"version", "");// 清空版本
					SharePreferenceUtils.savePreferences(DownloadActivity.this,
							"request", "");// 清空请求串码
					// The first message from getStatus has arg1 0, so the bar shows 0, 10, …, 90,
					// with each step posted 18 s later. At 100 the reboot is scheduled 3 s later,
					// which gives about 10 × 18 = 180 s of simulated progress.
					if(msg.arg1>100||msg.arg1==100){
						progressBar.setProgress(100);
						progressBar.setTextProgress(100);
						tv_status.setText("升级完成，即将重启AP");
						handler.sendEmptyMessageDelayed(MSG_REBOOT,3000);
					}else{
						tv_off_tips.setVisibility(View.VISIBLE);
						progressBar.setProgress(msg.arg1);
						progressBar.setTextProgress(msg.arg1);
						tv_status.setText("正在更新：");
						//每次加10
						Message message=Message.obtain();
						message.what=MSG_DOWNLOAD_SUCCESS;
						message.arg1=msg.arg1+10;
						handler.sendMessageDelayed(message,18000);
					}
					break;
				case MSG_REBOOT:
					// Leaves this screen for the waiting screen in its AP reboot mode.
					jump(WaitingActivity.class, WaitingActivity.AP_REBOOT, true);
					break;
				case MSG_DOWNLOAD_FAIL:// 下载固件或者上传失败
					SharePreferenceUtils.savePreferences(DownloadActivity.this,
							"version", "");// 清空版本
					SharePreferenceUtils.savePreferences(DownloadActivity.this,
							"request", "");// 清空请求串码
					// The failure dialog finishes the activity once it closes.
					tips();
					break;
				case MSG_FINISH:
					finish();
					break;
				default:
					break;
			}
		}
	};

	/**
	 * 描述：更新AP，失败时最多重试到第3次
	 */
	private void updateAp(int retry) {
		// Colons in the stored MAC become dashes, e.g. "AA:BB:CC" becomes "AA-BB-CC", so the one
		// colon in param separates the MAC from the request code.
		String mac = SharePreferenceUtils.getValueByString(this, "ap_mac")
				.replace(":", "-");
		String request = SharePreferenceUtils.getValueByString(
				DownloadActivity.this, "request");
		// Without a request code the AP is never contacted, and the failure path runs at once.
		if (TextUtils.isEmpty(request)) {
			ShowToast.showToast(DownloadActivity.this, "请求串码为空！");
			handler.sendEmptyMessage(MSG_DOWNLOAD_FAIL);
			return;
		}
		String param = new StringBuilder(mac).append(":").append(request)
				.toString();

		GetData.updateAPSystem(DownloadActivity.this, param,
				new HttpGetData.GetResponseListener() {

					@Override
					public <T extends Response> void getArrayList(ArrayList<T> result) {

					}

					@Override
					public void getError(String result) {
						// Retries call updateAp again right away with no delay; starting from 1,
						// there are three attempts before failure is reported.
						if(retry==3)
							handler.sendEmptyMessage(MSG_DOWNLOAD_FAIL);
						else
							updateAp(retry + 1);
					}

					@Override
					public void getObject(Object result) {
						String str = (String) result;
						if (TextUtils.isEmpty(str)) {
							if(retry==3)
								handler.sendEmptyMessage(MSG_DOWNLOAD_FAIL);
							else
								updateAp(retry + 1);
						} else {
							Log.e("update", str);
							// The leading bytes of the reply are read as an int status, where 0
							// means the AP accepted the download order.
							int status = ByteOptionUtils.byteArrayToInt(
									str.getBytes(), 0);// 获取状态值
							Log.e("status", "download,status=" + status);
							if (status == 0) {// 通知AP下载成功
								ShowToast.showToast(DownloadActivity.this,
										"通知AP下载新版本成功！");
								Message msg = Message.obtain();
								msg.what = MSG_PROCESS;
								msg.obj = PROCESS_INSTRUCT;
								// The first progress poll waits 20 s to give the AP time to start
								// downloading.
								handler.sendMessageDelayed(msg,20 * 1000);
							} else {
								if(retry==3)
									handler.sendEmptyMessage(MSG_DOWNLOAD_FAIL);
								else
									updateAp(retry + 1);
							}
						}
					}

				}, false, false);
	}

	/**
	 * 描述：查询状态
	 */
	private void getStatus(final String action, final boolean isResponseEmpty) {
		// The MAC is formatted the same way as in updateAp.
		String mac = SharePreferenceUtils.getValueByString(this, "ap_mac")
				.replace(":", "-");
		// The status query needs the stored version string; without it the upgrade fails at once.
		final String version = SharePreferenceUtils.getValueByString(this, "version");
		if(TextUtils.isEmpty(version)){
			handler.sendEmptyMessage(MSG_DOWNLOAD_FAIL);
			return;
		}
		// Builds, e.g., "AA-BB-CC:{"version":"V1","action":"process"}": the MAC, a colon, then a
		// small JSON object.
		String param = new StringBuilder()
				.append(mac)
				.append(":{\"version\":\"")
				.append(version)
				.append("\",\"action\":\"")
				.append(action)
				.append("\"}")
				.toString();

		GetData.getUpdateApSystemStatus(DownloadActivity.this, param,
				new HttpGetData.GetResponseListener() {

					@Override
					public <T extends Response> void getArrayList(ArrayList<T> result) {

					}

					@Override
					public void getError(String result) {
						// The logging is wrapped in try/catch, and the catch prints the stack
						// trace of anything thrown.
						try {
							Log.e("error", result);
						} catch (Exception e) {
							e.printStackTrace();
						}
						// An error reply to "sysupgrade" is treated as the install having started,
						// so only errors on process or invalidate count as failure.
						if (SYSUPGRADE_INSTRUCT.equals(action)) {
							tv_status.setText("正在更新...");
							ShowToast.showToast(DownloadActivity.this, "正在为您升级！");
							handler.sendEmptyMessage(MSG_DOWNLOAD_SUCCESS);
						} else
							handler.sendEmptyMessage(MSG_DOWNLOAD_FAIL);
					}

					@Override
					public void getObject(Object result) {
						if (PROCESS_INSTRUCT.equals(action)) {// 进度轮询
							String str = (String) result;
							if (TextUtils.isEmpty(str)) {
								handler.sendEmptyMessage(MSG_DOWNLOAD_FAIL);
							} else {
								Log.e("byte array", Arrays.toString(str
										.getBytes()));
								// At least 8 bytes are read as two ints: statusAndPercent[0] is a result code
								// that must be 0, and statusAndPercent[1] is the download percent.
								if (str.getBytes().length > 8
										|| str.getBytes().length == 8) {
									int[] statusAndPercent = ByteOptionUtils
											.byteArrayToIntArray(
													str.getBytes(), 0);// 获取状态值
									// The first int is a result code; any nonzero value stops
									// polling and reports failure.
									if (statusAndPercent[0] != 0) {
										handler.sendEmptyMessage(MSG_DOWNLOAD_FAIL);
										return;
									}
									int percent = statusAndPercent[1];
									progressBar.setProgress(percent);
									progressBar.setTextProgress(percent);
									// Below 100 the poll repeats after 3 s; at 100 or more the
									// validation step is sent at once.
									if (percent < 100) {// 继续循环轮询，最大值为100
										Message msg = Message.obtain();
										msg.what = MSG_PROCESS;
										msg.obj = action;
										handler.sendMessageDelayed(msg,3 * 1000);
										tv_status.setText("正在下载：");
									} else {// 系统版本文件下载完成，开始做文件验证
										Message msg = Message.obtain();
										msg.what = MSG_INVALIDATE;
										msg.obj = INVALIDATE_INSTRUCT;
										handler.sendMessage(msg);
										tv_status.setText("校验版本...");
									}
								} else if (str.getBytes().length < 8
										&& str.getBytes().length > 4
										|| str.getBytes().length == 4) {
									// A reply of 4 to 7 bytes cannot hold both ints, so the poll
									// is repeated right away without the 3 s delay.
									Message msg = Message.obtain();
									msg.what = MSG_PROCESS;
									msg.obj = action;
									handler.sendMessage(msg);
								}
							}
						} else if (INVALIDATE_INSTRUCT.equals(action)) {// 系统文件验证
							String str = (String) result;
							if (TextUtils.isEmpty(str)) {
								handler.sendEmptyMessage(MSG_DOWNLOAD_FAIL);
								Log.e("response", "invalidate is null");
								return;
							}
							// Validation passes only when the leading int is 0; the install is
							// then requested at once.
							int status = ByteOptionUtils.byteArrayToInt(
									str.getBytes(), 0);// 获取状态值
							Log.e("response", "invalidate,response status="
									+ status);

							if (status == 0) {// 文件验证成功
								tv_status.setText("等待更新...");
								Message msg = Message.obtain();
								msg.what = MSG_SYSUPGRADE;
								msg.obj = SYSUPGRADE_INSTRUCT;
								handler.sendMessage(msg);
							} else {
								ShowToast.showToast(DownloadActivity.this,
										"Ap版本校验失败！");
								handler.sendEmptyMessage(MSG_DOWNLOAD_FAIL);
							}
						} else if (SYSUPGRADE_INSTRUCT.equals(action)) {// 触发更新
							// The server layer is called with isResponseEmpty true here, and a
							// null reply counts as the install having started.
							if (result == null) {// 空，默认成功
								tv_status.setText("正在更新...");
								ShowToast.showToast(DownloadActivity.this, "正在为您升级！");
								handler.sendEmptyMessage(MSG_DOWNLOAD_SUCCESS);
								return;
							}
							// The status is only logged, because both branches below take the same
							// success path.
							int status = ByteOptionUtils.byteArrayToInt(result
									.toString().getBytes(), 0);// 获取状态值
							Log.e("response", "sysupgrade,response status="
									+ status);
							if (status == 0) {
								tv_status.setText("正在更新...");
								ShowToast.showToast(DownloadActivity.this, "正在为您升级！");
								handler.sendEmptyMessage(MSG_DOWNLOAD_SUCCESS);
							}else {
								tv_status.setText("正在更新...");
								ShowToast.showToast(DownloadActivity.this, "正在为您升级！");
								handler.sendEmptyMessage(MSG_DOWNLOAD_SUCCESS);
							}
						}
					}

				}, false, isResponseEmpty);
	}

	/**
	 * 描述：升级失败提示，关闭后结束页面
	 */
	private void tips() {
		// Both the cancel and dismiss listeners post MSG_FINISH after 1 s. A cancelled dialog is
		// also dismissed, so both can fire.
		Dialog dialog = ConnectDialog.createTipsDialog(DownloadActivity.this,
				"升级失败，点击返回！");
		dialog.show();
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				handler.sendEmptyMessageDelayed(MSG_FINISH, 1000);
			}
		});
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				handler.sendEmptyMessageDelayed(MSG_FINISH, 1000);
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
			case R.id.img_back:
				// The back button is hidden in initData, but if it is clicked, leaving is blocked
				// while the application reports a version mismatch.
				if(!BtApplication.getInstance().isVersionMatch()){
					ShowToast.showToast(DownloadActivity.this,"请等待AP升级完成！");
				}else
					finish();
				break;
			default:
				break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;
		// While the version does not match, the back key returns false without calling super, so
		// the default back handling that would close the activity does not run.
		if (keyCode == KeyEvent.KEYCODE_BACK){
			if(!BtApplication.getInstance().isVersionMatch()) {
				ShowToast.showToast(DownloadActivity.this, "请等待AP升级完成！");
				result = false;
			}else
				result = super.onKeyDown(keyCode, event);
		}
		else
			result = super.onKeyDown(keyCode, event);
		return result;
	}
}
