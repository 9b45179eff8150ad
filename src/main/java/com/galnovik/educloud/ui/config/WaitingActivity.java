/*
 * Shows a waiting screen while an access point reboots or resets to factory settings. A background
 * timer thread posts a tick to the main-thread handler every 500 ms, and each tick redraws the tip
 * with one to three dots. For a reset, getStatus asks the AP for "rs-status" and repeats every 5 s
 * through handler message 1. When a reply reports the reset done, or the timer runs out, message 2
 * switches the screen to reboot mode and calls setApReBoot. The volatile isPause flag is shared by
 * the timer thread and the network callbacks; once set, the timer stops and late replies are
 * dropped.
 */
package com.galnovik.educloud.ui.config;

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
import com.galnovik.educloud.ui.ConnectActivity;
import com.galnovik.educloud.ui.MainActivity;
import com.galnovik.educloud.utils.ByteOptionUtils;
import com.galnovik.educloud.utils.ConnectDialog;
import com.galnovik.educloud.utils.SharePreferenceUtils;
import com.galnovik.educloud.utils.ShowToast;

import java.util.ArrayList;

public class WaitingActivity extends ActivitySupport {
	
	/**
	 * These are the values of the "activity_num" intent extra. AP_REBOOT_BLACKOUT gets a 30 s
	 * timeout and its own tip, while the other two wait 2 minutes.
	 */
	public static final int AP_REBOOT = 1;
	public static final int AP_RESET = 2;
	public static final int AP_REBOOT_BLACKOUT = 3;
	/**
	 * A value of 1 sends a finished reboot to ConnectActivity. Any other value opens MainActivity
	 * or simply finishes the screen.
	 */
	private int isConfig = 0;
	private int type = AP_REBOOT;
	private ImageView img_back;
	private TextView tv_title_name; 
	private TextView tv_tips;
	private TextView tv_wait_tips;
	/**
	 * It is volatile because the main thread writes it (in callbacks and onDestroy) and the timer
	 * thread reads it.
	 */
	private volatile boolean isPause = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_waiting);
		initView();
	}
	
	private void initView() {
		img_back = (ImageView)findViewById(R.id.img_back);
		tv_title_name = (TextView)findViewById(R.id.tv_title_name);
		tv_tips = (TextView)findViewById(R.id.tv_tips);
		tv_wait_tips = (TextView)findViewById(R.id.tv_wait_tips);
		
		initListener();
		initData();
	}

	private void initListener() {
		
	}
	
	private void initData() {
		img_back.setVisibility(View.GONE);
		// A missing extra defaults to AP_REBOOT. An unknown value leaves the title as it is and
		// gives a maximum wait of 0, so the timer sends no ticks and no completion message.
		type = this.getIntent().getIntExtra("activity_num", AP_REBOOT);
		isConfig = this.getIntent().getIntExtra("isConfig", 0);
		if(type == AP_REBOOT || type == AP_REBOOT_BLACKOUT) {
			tv_title_name.setText("AP重启");
			tv_wait_tips.setVisibility(View.GONE);
			tv_tips.setText("AP 正在重启中，请等待...");
		} else if(type == AP_RESET) {
			tv_title_name.setText("AP恢复出厂设置");
			tv_tips.setText("AP 正在恢复出厂中，请等待...");
			tv_wait_tips.setVisibility(View.GONE);
			// Only a reset polls the AP, and it starts at once; the reboot types just wait out the
			// timer.
			getStatus();
		}
		Thread thread = new Thread(new TimeRunnable());
		thread.start();
	}
	
	class TimeRunnable implements Runnable {
		
		@Override
		public void run() {
			// The count cycles 1, 2, 3, 1 to choose the dot pattern. The time grows by 500 ms per
			// tick, so 2 minutes gives 240 ticks and 30 s gives 60.
			int time = 0, count = 1;
			int max_wait_time = 0;//单位millisecond
			if(type == AP_REBOOT) {
				max_wait_time = 2*60*1000;
			} else if(type == AP_RESET) {
				max_wait_time = 2*60*1000;
			} else if(type == AP_REBOOT_BLACKOUT) {
				max_wait_time = 30*1000;
			}
			while(time < max_wait_time) {
				Message msg = Message.obtain();
				msg.what = 10;
				msg.arg1 = count;
				count++;
				if(count>3) {
					count = 1;
				}
				// The flag is checked before each send, so no tick is queued once isPause is set,
				// though the current sleep still finishes.
				if(isPause) {
					return;
				}
				handler.sendMessage(msg);
				time += 500;
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			// Reboot types report completion after the timeout. For a reset that was never
			// confirmed, the timeout forces a reboot instead. A status reply that ended the reset
			// during the last tick, or the screen's destruction, has set isPause: nothing is sent.
			if(isPause) return;
			if(type == AP_REBOOT || type == AP_REBOOT_BLACKOUT) {
				handler.sendEmptyMessage(3);
			} else if(type == AP_RESET) {
				isPause = true;
				handler.sendEmptyMessage(2);
			}
		}
	}
	
	/**
	 * It is created on the main thread, so every message, ticks from the timer thread included, is
	 * handled there. Codes: 10 is a tick, 1 polls again, 2 means the reset ended, 3 means the
	 * reboot finished.
	 */
	private Handler handler = new Handler() {
		
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 10:
				String tips = "";
				if(type == AP_REBOOT) {
					tips = "AP 正在重启中，请等待";
				} else if(type == AP_RESET) {
					tips = "AP 正在恢复出厂中，请等待";
				} else if(type == AP_REBOOT_BLACKOUT) {
					tips = "正在重启网络，请稍后";
				}
				// arg1 only takes the values 1 to 3, set by the timer.
				if(msg.arg1 == 1) {//1个点
					tv_tips.setText(tips + ".");
				} else if(msg.arg1 == 2) {//2个点
					tv_tips.setText(tips + ". .");
				} else if(msg.arg1 == 3) {//3个点
					tv_tips.setText(tips + ". . .");
				}
				break;
			case 1:
				getStatus();
				break;
			case 2:
				// Switching to AP_REBOOT makes any remaining ticks show reboot text, and drops a
				// second message 2 (the timeout and a status reply both ending the reset).
				if(type == AP_RESET) {
					type = AP_REBOOT;
					setApReBoot(0);
				}
				break;
			case 3:
				ShowToast.showToast(WaitingActivity.this, "AP重启完成！");
				if(isConfig == 1) {
					Bundle bundle = new Bundle();
					bundle.putInt("switch_ap", getIntent().getIntExtra("switch_ap", 0));
					jump(ConnectActivity.class, bundle, true);
				} else {
					// When the version did not match, the flag is set to true before MainActivity
					// opens. Otherwise the screen only finishes.
					if(!BtApplication.getInstance().isVersionMatch()) {
						BtApplication.getInstance().setVersionMatch(true);
						jump(MainActivity.class, true);
					} else {
						finish();
					}
				}
			default:
				break;
			}
		};
	};
	
	private void getStatus() {
		// The stored "ap_mac" has its colons turned into hyphens and is joined to the JSON action,
		// so "AA:BB" becomes "AA-BB:{\"action\":\"rs-status\"}".
		String mac = SharePreferenceUtils.getValueByString(this, "ap_mac").replace(":", "-");
		String param = mac + ":{\"action\":\"rs-status\"}";
		GetData.setApOption(this, param, new HttpGetData.GetResponseListener() {
			
			@Override
			public void getObject(Object res) {
				ConnectDialog.dismiss();
				if(isPause) return;
				String str = (String)res;
				if(!TextUtils.isEmpty(str)) {
					// The reply's bytes are decoded into ints. Only status[0] == 0 with status[1]
					// == 1 ends the reset. status[1] == 0 also shows the waiting tip and a toast,
					// and every other reply, an empty one included, just polls again in 5 s.
					int[] status = ByteOptionUtils.byteArrayToIntArray(str.getBytes(), 0);
					Log.e("reset", "status:"+status[0]+",reset status:"+status[1]);
					if(status[0] == 0) {
						if(status[1] == 0) {
							tv_tips.setText("AP 正在恢复出厂中，请等待...");
							ShowToast.showToast(WaitingActivity.this, "AP正在重置中...");
							handler.sendEmptyMessageDelayed(1, 5000);
						} else if(status[1] == 1) {
							tv_tips.setText("AP 重置完成，三秒后返回设置界面...");
							ShowToast.showToast(WaitingActivity.this, "AP 重置完成！即将重启AP更新操作", true);
							// The flag is set before message 2 so the timer thread stops and any
							// later replies to this listener are ignored.
							isPause = true;
							handler.sendEmptyMessage(2);
						} else {
							handler.sendEmptyMessageDelayed(1, 5000);
						}
					} else {
						handler.sendEmptyMessageDelayed(1, 5000);
					}
				} else {
					handler.sendEmptyMessageDelayed(1, 5000);
				}
			}
			
			@Override
			public void getError(String error) {
				ConnectDialog.dismiss();
				// Errors arriving after isPause is set are dropped too. Otherwise an error is
				// treated as still resetting and polls again after 5 s.
				if(isPause) return;
				tv_tips.setText("AP 正在恢复出厂中，请等待...");
				ShowToast.showToast(WaitingActivity.this, "AP正在重置中...");
				handler.sendEmptyMessageDelayed(1, 5000);
			}

			@Override
			public <T extends Response> void getArrayList(ArrayList<T> array) {
				
			}
		}, false);
	}
	
	/**
	 * A null result or status 0 counts as success. Any other result or an error retries, up to 3
	 * attempts in total (retry 0, 1, 2). Every path ends by replacing this screen with a new
	 * AP_REBOOT waiting screen.
	 */
	private void setApReBoot(final int retry) {
		String mac = SharePreferenceUtils.getValueByString(this, "ap_mac").replace(":", "-");
		String param = mac + ":{\"action\":\"reboot\"}";
		GetData.setApOption(this, param, new HttpGetData.GetResponseListener() {
			
			@Override
			public void getObject(Object res) {
				ConnectDialog.dismiss();
				// The null check comes first, so the cast and getBytes only run on a non-null
				// reply.
				if(res == null || ByteOptionUtils.byteArrayToInt(((String)res).getBytes(), 0) == 0) {
					ShowToast.showToast(WaitingActivity.this, "Ap即将重启！请稍后...");
					jump(WaitingActivity.class, AP_REBOOT, true);
				} else {
					String str = (String)res;
					if(!TextUtils.isEmpty(str)) {
						Log.e("root", str);
					} else {
						Log.e("root", "res is null");
					}
					if(retry+1<3) {
						setApReBoot(retry+1);
					} else {
						jump(WaitingActivity.class, AP_REBOOT, true);
					}
				}
			}
			
			@Override
			public void getError(String error) {
				ConnectDialog.dismiss();
				if(retry+1<3) {
					setApReBoot(retry+1);
				} else {
					jump(WaitingActivity.class, AP_REBOOT, true);
				}
			}

			@Override
			public <T extends Response> void getArrayList(ArrayList<T> array) {
				
			}
		}, true);
	}

	@Override
	protected void onDestroy() {
		// Stops the timer thread and the pending polls and ticks with the screen.
		isPause = true;
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	/**
	 * The back key is consumed and a toast is shown, so the user can't leave while the AP
	 * operation runs. All other keys go to the default handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			flag = false;
			ShowToast.showToast(WaitingActivity.this, "请等待操作完成！");
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}
}
