/*
 * Signs the user in from a single button, then picks the next step from the three intent flags
 * read in initData. After a successful login the profile is saved to preferences. With approve
 * set, the AP's bind state is queried and the AP is bound if free, ending in bindSuccess.
 * Otherwise, with isLoginAP set, the user's bound APs are fetched and MainActivity or
 * NoBindingActivity opens; with neither flag set, login only saves the profile. Each request
 * callback dismisses ConnectDialog first.
 */
package com.galnovik.educloud.ui.login;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.android.volley.Response;
import com.galnovik.educloud.R;
import com.galnovik.educloud.base.ActivitySupport;
import com.galnovik.educloud.bean.BindBean;
import com.galnovik.educloud.bean.LoginResponse;
import com.galnovik.educloud.bean.UserBindAPResponse;
import com.galnovik.educloud.bean.response.ResponseBean;
import com.galnovik.educloud.http.GetData;
import com.galnovik.educloud.http.HttpGetData;
import com.galnovik.educloud.ui.MainActivity;
import com.galnovik.educloud.ui.NoBindingActivity;
import com.galnovik.educloud.utils.ConnectDialog;
import com.galnovik.educloud.utils.Md5;
import com.galnovik.educloud.utils.SharePreferenceUtils;
import com.galnovik.educloud.utils.ShowToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * 登录，并绑定当前连接的AP
 */
public class LoginActivity extends ActivitySupport {
	private static final String TAG = LoginActivity.class.getSimpleName();
	private RelativeLayout rl_login;
	/**1：只登录（未连接AP），登录后查询用户已绑定的AP*/
	private int isLoginAP = 0;
	/**1：已连接AP且AP联网正常，登录后绑定该AP*/
	private int approve = 0;
	/**1：切换AP，新AP保存在switch_ap_mac、switch_ap_sn*/
	private int switchAp = 0;
	/** 别名设置失败后已重试的次数 */
	private int aliasRetry = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		initView();
	}

	private void initView() {
		rl_login = (RelativeLayout) findViewById(R.id.rl_login);
		initListener();
		initData();
	}

	private void initListener() {
		// The activity is its own listener, and onClick routes the rl_login id to login.
		rl_login.setOnClickListener(this);
	}

	private void initData() {
		// Each flag is 0 when the starting intent lacks it; after login approve is checked before
		// isLoginAP, so approve wins when both are 1.
		isLoginAP = getIntent().getIntExtra("isLoginAP", 0);
		approve = getIntent().getIntExtra("approve", 0);
		switchAp = getIntent().getIntExtra("switch_ap", 0);
	}

	//用户登录
	private void login() {
		GetData.Login(this, new HashMap<String, String>(), LoginResponse.class, new HttpGetData.GetResponseListener() {
			@Override
			public void getObject(Object res) {
				ConnectDialog.dismiss();
				LoginResponse response = (LoginResponse) res;
				// postData does not check status, so it is checked here.
				if (response == null || 1 != response.getStatus()) {
					// Falls back to a fixed failure text when there is no reply or its info is
					// empty.
					ShowToast.showToast(LoginActivity.this, (response == null || TextUtils.isEmpty(response.getInfo())) ? "登录失败！" : response.getInfo());
					return;
				}
				// The openid stored here is read back later as username for binding, for the
				// bind-owner check and for the push alias, so it must be saved before those steps
				// run.
				SharePreferenceUtils.savePreferences(LoginActivity.this, "openid", response.getOpenid());
				SharePreferenceUtils.savePreferences(LoginActivity.this, "nickname", response.getNickname());
				SharePreferenceUtils.savePreferences(LoginActivity.this, "headimgurl", response.getHeadimgurl());
				if (approve == 1) {
					queryApIsBind();
				} else if (isLoginAP == 1) {
					getUserBindAP();
				}
			}

			@Override
			public <T extends Response> void getArrayList(ArrayList<T> list) {
			}

			@Override
			public void getError(String error) {
				ConnectDialog.dismiss();
				ShowToast.showToast(LoginActivity.this, error);
				Log.e(TAG, error);
			}
		}, true);
	}

	//当前连接的AP的sn，切换AP时为switch_ap_sn
	private String getApSn() {
		// queryApIsBind and bindAp both use this key choice, so with switchAp 1 they check and
		// bind the new AP rather than the current one.
		return SharePreferenceUtils.getValueByString(this, switchAp == 1 ? "switch_ap_sn" : "ap_sn");
	}

	//查询AP是否已被绑定
	private void queryApIsBind() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("SN", getApSn());
		GetData.queryApIsBind(this, map, BindBean.class, new HttpGetData.GetResponseListener() {
			@Override
			public void getObject(Object res) {
				ConnectDialog.dismiss();
				BindBean bean = (BindBean) res;
				// Three outcomes: unbound leads to bindAp; bound to this openid counts as success
				// without binding again; bound to anyone else only shows a toast and stays on this
				// screen.
				if (BindBean.NOBINDED == bean.getIsbind()) {
					bindAp();
				} else if (SharePreferenceUtils.getValueByString(LoginActivity.this, "openid").equals(bean.getUsername())) {
					//已被当前用户绑定
					bindSuccess();
				} else {
					ShowToast.showToast(LoginActivity.this, "该AP已被其他用户绑定！");
				}
			}

			@Override
			public <T extends Response> void getArrayList(ArrayList<T> list) {
			}

			@Override
			public void getError(String error) {
				ConnectDialog.dismiss();
				ShowToast.showToast(LoginActivity.this, error);
				Log.e(TAG, error);
			}
		}, true);
	}

	//绑定AP
	private void bindAp() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("SN", getApSn());
		map.put("username", SharePreferenceUtils.getValueByString(this, "openid"));
		GetData.bindAp(this, map, ResponseBean.class, new HttpGetData.GetResponseListener() {
			@Override
			public void getObject(Object res) {
				ConnectDialog.dismiss();
				bindSuccess();
			}

			@Override
			public <T extends Response> void getArrayList(ArrayList<T> list) {
			}

			@Override
			public void getError(String error) {
				ConnectDialog.dismiss();
				ShowToast.showToast(LoginActivity.this, error);
				Log.e(TAG, error);
			}
		}, true);
	}

	//绑定成功：切换AP时新AP成为当前AP，设置推送别名，进入首页
	private void bindSuccess() {
		if (switchAp == 1) {
			// On a switch the new AP's mac and sn overwrite ap_mac and ap_sn, so later reads of
			// those keys see the new AP.
			SharePreferenceUtils.savePreferences(this, "ap_mac", SharePreferenceUtils.getValueByString(this, "switch_ap_mac"));
			SharePreferenceUtils.savePreferences(this, "ap_sn", SharePreferenceUtils.getValueByString(this, "switch_ap_sn"));
		}
		SharePreferenceUtils.savePreferences(this, "binding_ap", 1);
		setAlias(SharePreferenceUtils.getValueByString(this, "openid"));
		// Passing true finishes this activity, so Back from MainActivity does not return to the
		// login screen.
		jump(MainActivity.class, true);
	}

	//获取用户绑定的AP
	private void getUserBindAP() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("username", SharePreferenceUtils.getValueByString(this, "openid"));
		GetData.getUserBindAP(this, map, UserBindAPResponse.class, new HttpGetData.GetResponseListener() {
			@Override
			public void getObject(Object res) {
				ConnectDialog.dismiss();
				UserBindAPResponse response = (UserBindAPResponse) res;
				if (response.getApDevices() != null && response.getApDevices().size() >= 1) {
					// The stored AP is kept while it is still bound; otherwise the first one is used.
					boolean isBound = false;
					for (int i = 0; i < response.getApDevices().size(); i++) {
						// Example: if the stored ap_mac matches the second entry it stays current;
						// with no match at all, the MAC and SN of the first entry replace the
						// stored pair.
						if (SharePreferenceUtils.getValueByString(LoginActivity.this, "ap_mac").equals(response.getApDevices().get(i).getMAC())) {
							isBound = true;
						}
					}
					if (!isBound) {
						SharePreferenceUtils.savePreferences(LoginActivity.this, "ap_mac", response.getApDevices().get(0).getMAC());
						SharePreferenceUtils.savePreferences(LoginActivity.this, "ap_sn", response.getApDevices().get(0).getSN());
					}
					setAlias(SharePreferenceUtils.getValueByString(LoginActivity.this, "openid"));
					jump(MainActivity.class, true);
				} else {
					// A missing or empty device list opens NoBindingActivity with an empty string
					// under KEY_STR, while the error path below passes 2 under KEY instead.
					jump(NoBindingActivity.class, true);
				}
			}

			@Override
			public <T extends Response> void getArrayList(ArrayList<T> list) {
			}

			@Override
			public void getError(String error) {
				ConnectDialog.dismiss();
				ShowToast.showToast(LoginActivity.this, error, true);
				jump(NoBindingActivity.class, 2, true);
				Log.e(TAG, error);
			}
		}, true);
	}

	// 设置推送别名（用户名的16位MD5），失败时最多重试三次
	private void setAlias(final String username) {
		try {
			// An MD5 digest is deterministic, so the same openid always produces the same alias.
			JPushInterface.setAlias(this, Md5.getMd5By16(username), new TagAliasCallback() {
				@Override
				public void gotResult(int responseCode, String alias, Set<String> tags) {
					// aliasRetry is a field that is never reset here, so the retries are shared
					// across calls: counts 0, 1 and 2 pass, then 3 stops, giving at most three
					// retries in this activity's life.
					if (responseCode != 0 && aliasRetry++ < 3) {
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

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.rl_login:
			login();
			break;
		default:
			break;
		}
	}
}
