/*
 * Shows the result of a network diagnosis for the AP. It sets router and internet marks ("X" or
 * "-") and a tip chosen from the WAN status code of a DiagnoseBean passed in the intent. The
 * diagnose button's tag decides what a tap does: finish the screen, or open ConnectRouterActivity
 * with isConfig 1. getCheckApNetwork queries the diagnosis again each time handler message 1
 * fires. Its reply either navigates onward or calls retry, which schedules another query 1 s later
 * or gives up and opens ConnectActivity. Every navigation carries the incoming "switch_ap" extra
 * along.
 */
package com.galnovik.educloud.ui.diagnose;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.galnovik.educloud.R;
import com.galnovik.educloud.base.ActivitySupport;
import com.galnovik.educloud.bean.DiagnoseBean;
import com.galnovik.educloud.http.GetData;
import com.galnovik.educloud.http.HttpGetData;
import com.galnovik.educloud.ui.ConnectActivity;
import com.galnovik.educloud.ui.config.ConnectRouterActivity;
import com.galnovik.educloud.ui.login.LoginActivity;
import com.galnovik.educloud.utils.ConnectDialog;
import com.galnovik.educloud.utils.ShowToast;

import java.util.ArrayList;

public class DiagnoseActivity extends ActivitySupport implements DialogInterface.OnDismissListener, DialogInterface.OnCancelListener {
	
	private static final int OPTION_BACK_HOME = 1;
	private static final int OPTION_CONNECT_ROUTER = 2;
	private ImageView img_back;
	private TextView tv_title_name;
	private TextView tv_router;
	private TextView tv_internet;
	private TextView tv_info;
	private Button btn_diagnose;
	
	/**
	 * retry compares each failure code against this value; a null is turned into "" first.
	 */
	private String status = "";
	/**
	 * retry raises this counter while codes match and restarts it at 0 on a mismatch. When it
	 * reaches 3, retry opens ConnectActivity.
	 */
	private int count = 1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_diagnose);
		initView();
	}
	
	private void initView() {
		img_back = (ImageView)findViewById(R.id.img_back);
		tv_title_name = (TextView)findViewById(R.id.tv_title_name);
		btn_diagnose = (Button)findViewById(R.id.btn_diagnose);
		tv_router = (TextView)findViewById(R.id.tv_router);
		tv_internet = (TextView)findViewById(R.id.tv_internet);
		tv_info = (TextView)findViewById(R.id.tv_info);
		initListener();
		initData();
	}

	private void initListener() {
		img_back.setOnClickListener(this);
		btn_diagnose.setOnClickListener(this);
	}
	
	private void initData() {
		tv_title_name.setText("网络诊断");
		// The bean is stored under its own class name as the extra key.
		DiagnoseBean bean = (DiagnoseBean) this.getIntent().getSerializableExtra(DiagnoseBean.class.getName());
		if(bean != null) {
			setTipsInfo(bean.getWan_status());
			// For the bean passed in, only "0" shows X. Any other value, null included, shows "-".
			if("0".equals(bean.getRouter())) {
				tv_router.setText("X");
			} else {
				tv_router.setText("-");
			}
			if("0".equals(bean.getInternet())) {
				tv_internet.setText("X");
			} else {
				tv_internet.setText("-");
			}
		} else {
			setTipsInfo(DiagnoseBean.PASSWORD_ERROR);
			// Set after setTipsInfo, so it overrides the connect-router tag with back-home.
			btn_diagnose.setTag(OPTION_BACK_HOME);
			tv_router.setText("X");
			tv_internet.setText("X");
		}
	}
	
	/**
	 * Message 1, sent only by retry after a delay, runs another diagnosis query.
	 */
	private Handler handler = new Handler() {
		
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				getCheckApNetwork();
				break;

			default:
				break;
			}
		};
	};
	
	private void getCheckApNetwork() {
		GetData.getCheckApNetwork(this, DiagnoseBean.class, new HttpGetData.GetResponseListener() {
			
			@Override
			public void getObject(Object res) {
				ConnectDialog.dismiss();
				DiagnoseBean bean = (DiagnoseBean)res;
				if(bean != null) {
					// For the polled bean, internet "1" and router "1" show "-"; anything else shows X.
					if("1".equals(bean.getInternet())) {
						tv_internet.setText("-");
					} else {
						tv_internet.setText("X");
					}
					if("1".equals(bean.getRouter())) {
						tv_router.setText("-");
					} else {
						tv_router.setText("X");
					}
					// WAN "0" opens login with approve = 1, and PASSWORD_ERROR reopens router setup. Other
					// values leave the screen as it is.
					if("0".equals(bean.getWan_status())) {
						Bundle bundle = new Bundle();
						bundle.putInt("approve", 1);
						bundle.putInt("switch_ap", getIntent().getIntExtra("switch_ap", 0));
						jump(LoginActivity.class, bundle, true);
					} else if(DiagnoseBean.PASSWORD_ERROR.equals(bean.getWan_status())) {
						ShowToast.showToast(DiagnoseActivity.this, "无线连接错误。请重新上联路由！");
						Bundle bundle = new Bundle();
						bundle.putInt("isConfig", 1);
						bundle.putInt("switch_ap", getIntent().getIntExtra("switch_ap", 0));
						jump(ConnectRouterActivity.class, bundle, true);
					}
				} else {
					ShowToast.showToast(DiagnoseActivity.this, "获取诊断信息失败！");
					// A null bean and a request error both go to retry as INTERFACE_ERROR.
					retry(DiagnoseBean.INTERFACE_ERROR);
				}
			}
			
			@Override
			public void getError(String error) {
				ConnectDialog.dismiss();
				ShowToast.showToast(DiagnoseActivity.this, error);
				retry(DiagnoseBean.INTERFACE_ERROR);
			}

			@Override
			public <T extends Response> void getArrayList(ArrayList<T> array) {
				
			}
		}, true);
	}
	
	/**
	 * Trace: while codes match, count goes 1 → 2 → 3, and the third match opens ConnectActivity.
	 * After a mismatch it runs 0 → 1 → 2 → 3, so the fourth match in a row gives up. Every other
	 * case queries again after 1 s.
	 */
	private void retry(String wan_status) {
		if(status==null) {
			status = "";
		}
		if(status.equals(wan_status)) {//上次状态与这次相同
			if(count == 3) {
				Bundle bundle = new Bundle();
				bundle.putInt("switch_ap", getIntent().getIntExtra("switch_ap", 0));
				jump(ConnectActivity.class, bundle, true);
			} else {
				count++;
				handler.sendEmptyMessageDelayed(1, 1000);
			}
		} else {//上次状态与这次不同
			count = 0;
			handler.sendEmptyMessageDelayed(1, 1000);
		}
	}
	
	/**
	 * The button text is always set. An empty or null code means the button goes back home, and
	 * each of the three known codes means it reconnects to the router. Any other code leaves the
	 * tip and the tag unchanged.
	 */
	private void setTipsInfo(String error_code) {
		btn_diagnose.setText("确定");
		if(TextUtils.isEmpty(error_code)) {
			tv_info.setText("网络不通，请检查线路连接或无线设置！");
			btn_diagnose.setTag(OPTION_BACK_HOME);
		} else {
			if(DiagnoseBean.PASSWORD_ERROR.equals(error_code)) {//无线错误
				tv_info.setText("无线连接错误。请重新上联路由！");
				btn_diagnose.setTag(OPTION_CONNECT_ROUTER);
			} else if(DiagnoseBean.WIRED_NETWORK_ERROR.equals(error_code)) {//有线错误
				tv_info.setText("有线连接错误。请检查网线是否可用！");
				btn_diagnose.setTag(OPTION_CONNECT_ROUTER);
			} else if(DiagnoseBean.INTERNET_IMPASSABILITY.equals(error_code)) {//网不通
				tv_info.setText("家庭出口网络不通。");
				btn_diagnose.setTag(OPTION_CONNECT_ROUTER);
			}
		}
	}
	
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.img_back:
			finish();
			break;
		case R.id.btn_diagnose:
			// The tag holds an OPTION_ constant. Any other value (or none, for an unknown code)
			// finishes the screen.
			int option = v.getTag() == null ? 0 : (Integer)v.getTag();
			if(OPTION_BACK_HOME == option) {
				finish();
			} else if(OPTION_CONNECT_ROUTER == option) {
				Bundle bundle = new Bundle();
				bundle.putInt("isConfig", 1);
				bundle.putInt("switch_ap", getIntent().getIntExtra("switch_ap", 0));
				jump(ConnectRouterActivity.class, bundle, true);
			} else {
				finish();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		Bundle bundle = new Bundle();
		bundle.putInt("switch_ap", getIntent().getIntExtra("switch_ap", 0));
		jump(ConnectActivity.class, bundle, true);
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		Bundle bundle = new Bundle();
		bundle.putInt("switch_ap", getIntent().getIntExtra("switch_ap", 0));
		jump(ConnectActivity.class, bundle, true);
	}
}
