/*
 * Shows one client device's settings screen: its name, its green-mode usage time, and two check
 * boxes for green and learning mode. On every resume it fetches the usage time and then polls
 * again once a minute through the handler, until onPause stops it. Checking a box sends that mode
 * to the AP through updateApConfig and unchecks the other box. Renaming goes through a picker
 * dialog and then setClientName. A successful change sets isCallBack, so leaving by the back arrow
 * or the back key returns RESULT_OK to the caller.
 */
package com.galnovik.educloud.ui.mode;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.galnovik.educloud.R;
import com.galnovik.educloud.application.BtApplication;
import com.galnovik.educloud.base.ActivitySupport;
import com.galnovik.educloud.bean.GreenTimeResponse;
import com.galnovik.educloud.bean.response.ResponseBean;
import com.galnovik.educloud.http.GetData;
import com.galnovik.educloud.http.HttpGetData;
import com.galnovik.educloud.ui.adapter.DialogAdapter;
import com.galnovik.educloud.ui.track.TrackActivity;
import com.galnovik.educloud.utils.ConnectDialog;
import com.galnovik.educloud.utils.SharePreferenceUtils;
import com.galnovik.educloud.utils.ShowToast;
import com.galnovik.educloud.utils.VerificationUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ModeActivity extends ActivitySupport implements CompoundButton.OnCheckedChangeListener {

	private ImageView img_back;
	private TextView tv_title_name;
	private CheckBox cb_learn_mode, cb_green_mode;
	private TextView tv_use_time;
	private RelativeLayout rl_track;
	private LinearLayout ll_time_mode, ll_learn_mode, ll_green_mode;
	private ImageView img_edit;
	private DialogAdapter adapter;
	/**
	 * Set only after a server reply with status 1 to a mode change or a rename, and read only when
	 * leaving the screen, to decide whether to report RESULT_OK.
	 */
	private boolean isCallBack = false;
	/**
	 * Cleared in onResume and set in onPause, which also drops the queued poll. While set, polls
	 * and late responses do nothing, so the one-minute poll chain stops until the next resume.
	 */
	private boolean isPause = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mode_select);
		initView();
	}

	private void initView() {
		img_back = (ImageView) findViewById(R.id.img_back);
		img_edit = (ImageView) findViewById(R.id.img_edit);
		tv_title_name = (TextView) findViewById(R.id.tv_title_name);
		cb_learn_mode = (CheckBox) findViewById(R.id.cb_learn_mode);
		cb_green_mode = (CheckBox) findViewById(R.id.cb_green_mode);
		tv_use_time = (TextView) findViewById(R.id.tv_use_time);
		rl_track = (RelativeLayout) findViewById(R.id.rl_track);
		ll_time_mode = (LinearLayout) findViewById(R.id.ll_time_mode);
		ll_learn_mode = (LinearLayout) findViewById(R.id.ll_learn_mode);
		ll_green_mode = (LinearLayout) findViewById(R.id.ll_green_mode);
		initData();
		initListener();
	}

	private void initListener() {
		img_back.setOnClickListener(this);
		img_edit.setOnClickListener(this);
		cb_learn_mode.setOnCheckedChangeListener(this);
		cb_green_mode.setOnCheckedChangeListener(this);
		rl_track.setOnClickListener(this);
		ll_time_mode.setOnClickListener(this);
		ll_learn_mode.setOnClickListener(this);
		ll_green_mode.setOnClickListener(this);
	}

	private void initData() {
		img_edit.setVisibility(View.VISIBLE);
		VerificationUtil.setViewValue(tv_title_name,
				getIntent().getStringExtra("name"), "设备名称");
		// Tag 0 means no usage time has loaded yet. onResume reads it to show the loading dialog
		// and error toasts only until the first fetch succeeds, and a successful response sets it
		// to 1.
		tv_use_time.setTag(0);
		cb_learn_mode.setVisibility(View.VISIBLE);
		cb_green_mode.setVisibility(View.VISIBLE);
		// A mode extra of 0, or no extra, checks green; any other value checks learning. The
		// listeners are attached only afterwards in initListener, so these calls send no request.
		if (getIntent().getIntExtra("mode", 0) == 0) {
			cb_green_mode.setChecked(true);
			cb_learn_mode.setChecked(false);
		} else {
			cb_green_mode.setChecked(false);
			cb_learn_mode.setChecked(true);
		}

	}

	/**
	 * Message 1 is the one-minute poll, and it refetches the usage time silently, with no dialog
	 * or toast.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				getGreenModeTime(getIntent().getStringExtra("mac"), false);
				break;

			default:
				break;
			}
		}
	};

	/**
	 * Requests this client's green-mode time for the AP serial stored under ap_sn. Both the
	 * success and the error callback queue the next poll 60 000 ms later unless the screen is
	 * paused, so an error does not end the chain. isShowDialog decides whether the loading dialog
	 * appears and whether an error is toasted.
	 */
	private void getGreenModeTime(String mac, boolean isShowDialog) {
		if (!isPause) {
			Map<String, String> param = new HashMap<String, String>();
			param.put("SN",
					SharePreferenceUtils.getValueByString(this, "ap_sn"));
			param.put("client", mac);
			GetData.getGreenModeTime(ModeActivity.this, param,
					GreenTimeResponse.class, new HttpGetData.GetResponseListener() {

						@Override
						public void getObject(Object res) {
							ConnectDialog.dismiss();
							if (!isPause) {
								GreenTimeResponse bean = (GreenTimeResponse) res;
								if (bean.getTime() == 0) {
									tv_use_time.setText("0分");
								} else {
									// The time is in minutes: 135 gives hour 2 and min 15, shown
									// as 2时15分, while 45 gives hour 0, so the hour part is left
									// out.
									int hour = bean.getTime() / 60;
									int min = bean.getTime() % 60;
									tv_use_time
											.setText((hour == 0 ? "" : hour
													+ "时")
													+ min + "分");

								}
								tv_use_time.setTag(1);
								handler.sendEmptyMessageDelayed(1, 60 * 1000);
							}
						}

						@Override
						public void getError(String error) {
							ConnectDialog.dismiss();
							if (!isPause) {

								if (isShowDialog) {
									ShowToast.showToast(ModeActivity.this,
											error);
								}
								handler.sendEmptyMessageDelayed(1, 60 * 1000);
							}
						}

						@Override
						public <T extends Response> void getArrayList(
								ArrayList<T> list) {

						}
					}, isShowDialog);
		}
	}

	private Dialog dialog;

	/**
	 * Builds the rename dialog with three preset names and a blank last row. The confirm button is
	 * routed to onClick, which reads the chosen value back from the adapter.
	 */
	private Dialog createDialog() {
		Dialog dialog = new Dialog(this, R.style.loading_dialog);
		View v = LayoutInflater.from(this).inflate(
				R.layout.dialog_edit_client, null);
		TextView tv_tips = (TextView) v.findViewById(R.id.tv_tips);
		tv_tips.setText("请选择设备名称");
		Button btn_confirm = (Button) v.findViewById(R.id.btn_confirm);
		ListView listView = (ListView) v.findViewById(R.id.listView);
		btn_confirm.setOnClickListener(this);
		ArrayList<String> list = new ArrayList<String>();
		list.add("老婆的手机");
		list.add("孩子的pad");
		list.add("老公的手机");
		list.add("");
		adapter = new DialogAdapter(this, list, true);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// the last entry holds an editable field for a custom name
				if (parent.getCount() - 1 == position) {
					// Keeps the row's edit field, so that picking a preset row afterwards can take
					// focus away from it.
					ed = (EditText) view.findViewById(R.id.ed_name);
					ed.requestFocus();
					ed.setFocusable(true);
					ed.setFocusableInTouchMode(true);
				} else {
					if (ed != null) {
						ed.setFocusable(false);
						ed.setFocusableInTouchMode(false);
					}
				}
				// The adapter records the selected row, and the confirm handler later reads it
				// back through getSelectValue.
				adapter.setSelect(position);
			}
		});
		dialog.setContentView(v, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				// Clearing ed here keeps the next dialog from touching an edit field that belonged
				// to a dismissed dialog.
				ed = null;
			}
		});
		return dialog;
	}

	private EditText ed;

	public void setEd(EditText ed) {
		this.ed = ed;
	}

	/**
	 * Sends the new name for this client. On status 1 it updates the title and sets isCallBack;
	 * otherwise it toasts the server's info text, or a generic failure text when that is empty.
	 */
	private void setClientName(final String name, String mac) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("SN", SharePreferenceUtils.getValueByString(this, "ap_sn"));
		map.put("client", mac);
		map.put("name", name);
		GetData.setClientName(ModeActivity.this, map, ResponseBean.class,
				new HttpGetData.GetResponseListener() {

					@Override
					public void getObject(Object res) {
						ConnectDialog.dismiss();
						ResponseBean bean = (ResponseBean) res;
						if (1 == bean.getStatus()) {
							ShowToast.showToast(ModeActivity.this, "提交成功！");
							tv_title_name.setText(name);
							isCallBack = true;
						} else {
							if (TextUtils.isEmpty(bean.getInfo()))
								ShowToast.showToast(ModeActivity.this, "提交失败！");
							else
								ShowToast
										.showToast(ModeActivity.this,
												bean.getInfo());
						}
					}

					@Override
					public void getError(String error) {
						ConnectDialog.dismiss();
						ShowToast.showToast(ModeActivity.this, error);
					}

					@Override
					public <T extends Response> void getArrayList(
							ArrayList<T> list) {

					}
				}, true);
	}

	@Override
	protected void onResume() {
		super.onResume();
		isPause = false;
		try {
			// If the tag is missing or not an Integer, the code throws and the catch falls back to
			// a silent fetch.
			if ((Integer) tv_use_time.getTag() == 0) {
				getGreenModeTime(getIntent().getStringExtra("mac"), true);
			} else {
				getGreenModeTime(getIntent().getStringExtra("mac"), false);
			}
		} catch (Exception e) {
			e.printStackTrace();
			getGreenModeTime(getIntent().getStringExtra("mac"), false);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		isPause = true;
		// Removing the queued poll matters because onResume starts a new chain; a leftover message
		// would run a second chain next to it.
		handler.removeMessages(1);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Mode 0 is green and 1 is learning. On a reply status other than 1, the box for the requested
	 * mode is unchecked again, and that uncheck sends no new request. A null reply changes
	 * nothing.
	 */
	private void setMode(String jsonParam, final int mode, final boolean showTips) {
		GetData.updateApConfig(ModeActivity.this, jsonParam,
				new HttpGetData.GetResponseListener() {

					@Override
					public void getObject(Object res) {
						ConnectDialog.dismiss();
						ResponseBean bean = (ResponseBean) res;
						if (null != bean) {
							if (bean.getStatus() == 1) {
								isCallBack = true;
								if (showTips)
									ShowToast.showToast(
											ModeActivity.this,
											(mode == 0 ? "绿色模式" : "学习模式")
													+ "设置成功！");
							} else {
								if (showTips)
									ShowToast.showToast(
											ModeActivity.this,
											(mode == 0 ? "绿色模式" : "学习模式")
													+ "设置失败！");
								if (mode == 0)
									cb_green_mode.setChecked(false);
								else
									cb_learn_mode.setChecked(false);
							}

						}
					}

					@Override
					public void getError(String error) {
						ConnectDialog.dismiss();
						ShowToast.showToast(ModeActivity.this, error);
					}

					@Override
					public <T extends Response> void getArrayList(
							ArrayList<T> list) {

					}
				}, ResponseBean.class, true);
	}

	@Override
	public void onClick(View v) {
		// The bundle carries the client mac to whichever sub-screen is opened below.
		Bundle bundle = new Bundle();
		bundle.putString("mac", getIntent().getStringExtra("mac"));
		super.onClick(v);
		switch (v.getId()) {
		case R.id.img_back:
			if (isCallBack) {
				setResult(Activity.RESULT_OK);
			}
			finish();
			break;
		case R.id.btn_confirm:
			// With an empty selection, the dialog stays open and a prompt is shown.
			if (TextUtils.isEmpty(adapter.getSelectValue())) {
				ShowToast.showToast(ModeActivity.this, "请输入想要设定的名字！");
				break;
			}
			dialog.dismiss();
			setClientName(adapter.getSelectValue(), getIntent()
					.getStringExtra("mac"));
			// Dropping the reference makes the next edit click build a fresh dialog.
			dialog = null;
			break;
		// 开启设备监控
		case R.id.rl_track:
			jump(TrackActivity.class, bundle, false);
			break;
		// 学习模式
		case R.id.ll_learn_mode:
			jump(LearnActivity.class, bundle, false);
			break;
		// 绿色模式
		case R.id.ll_green_mode:
			jump(GreenActivity.class, bundle, false);
			break;
		// 定时模式
		case R.id.ll_time_mode:
			jump(TimeRuleActivity.class, bundle, false);
			break;
		// 修改设备名称
		case R.id.img_edit:
			dialog = createDialog();
			dialog.show();
			break;
		default:
			break;
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// isShown is false while this box or one of its parents is hidden. In that case, any
		// change to either box checks the other one, and no request is sent.
		if (cb_green_mode.isShown()) {
			// Only a box becoming checked leads to a request. Unchecking, including the unchecks
			// made in code below, does nothing here.
			if (isChecked) {
				if (buttonView == cb_green_mode) {
					// Produces JSON of the form {"SN":"<ap_sn>","client":"<mac>","mode":0}.
					String jsonParams = "{\"SN\":\""
							+ SharePreferenceUtils.getValueByString(this,
									"ap_sn") + "\",\"client\":\""
							+ getIntent().getStringExtra("mac") + "\",\"mode\":"
							+ 0 + "}";
					// The request goes out only while the application reports the AP as alive.
					if (BtApplication.getInstance().isApAlive()) {
						setMode(jsonParams, 0, true);
					} else {
						ShowToast.showToast(ModeActivity.this,
								"AP已离线，无法下发配置！");
						// Nothing was sent, so the box goes back and the other stays checked.
						cb_green_mode.setChecked(false);
						return;
					}
					// The other box is unchecked even when the request later fails. Its own
					// callback arrives with isChecked false and is ignored, so no second request
					// goes out.
					cb_learn_mode.setChecked(false);
				} else if (buttonView == cb_learn_mode) {
					// Same steps as the green branch, but with mode 1 and the boxes swapped.
					String jsonParams = "{\"SN\":\""
							+ SharePreferenceUtils.getValueByString(this,
									"ap_sn") + "\",\"client\":\""
							+ getIntent().getStringExtra("mac") + "\",\"mode\":"
							+ 1 + "}";
					if (BtApplication.getInstance().isApAlive()) {
						setMode(jsonParams, 1, true);
					} else {
						ShowToast.showToast(ModeActivity.this,
								"AP已离线，无法下发配置！");
						cb_learn_mode.setChecked(false);
						return;
					}
					cb_green_mode.setChecked(false);
				}
			}
		} else {
			if (buttonView == cb_green_mode)
				cb_learn_mode.setChecked(true);
			else if (buttonView == cb_learn_mode)
				cb_green_mode.setChecked(true);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key does the same as the back arrow: it reports RESULT_OK if something changed,
		// then finishes, and the key is consumed.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (isCallBack) {
				setResult(Activity.RESULT_OK);
			}
			finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}

	}

}
