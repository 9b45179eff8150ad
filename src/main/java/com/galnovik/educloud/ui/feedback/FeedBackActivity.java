/*
 * Lets the user write feedback text, pick a feedback type from a list dialog and submit both to
 * the server together with the stored nickname. Tapping rl_type builds a new type dialog each
 * time. Its confirm button copies the adapter's selection into tv_type, and the next dialog
 * preselects whatever tv_type shows. The submit option checks, in order, that the adapter exists,
 * that a type is selected and that the text passes VerificationUtil.validator. The back arrow and
 * the hardware Back key share tipsDialog, which asks before leaving when the text passes that same
 * check.
 */
package com.galnovik.educloud.ui.feedback;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.galnovik.educloud.R;
import com.galnovik.educloud.base.ActivitySupport;
import com.galnovik.educloud.bean.response.ResponseBean;
import com.galnovik.educloud.http.GetData;
import com.galnovik.educloud.http.HttpGetData;
import com.galnovik.educloud.ui.adapter.DialogAdapter;
import com.galnovik.educloud.utils.ConnectDialog;
import com.galnovik.educloud.utils.SharePreferenceUtils;
import com.galnovik.educloud.utils.ShowToast;
import com.galnovik.educloud.utils.VerificationUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 意见反馈界面
 */
public class FeedBackActivity extends ActivitySupport {
	private ImageView img_back;// 返回键
	private TextView tv_title_name;// 标题
	private TextView tv_option;// 提交反馈
	private EditText ed_feedback;// 反馈内容
	private TextView tv_type;// 反馈类型
	private RelativeLayout rl_type;// 反馈类型列表

	/**
	 * Written by both the back arrow and onKeyDown, and read by onKeyDown so an open prompt is
	 * dismissed before anything else happens.
	 */
	private Dialog tipsDialog; // 退出时提示
	/**
	 * Replaced with a new instance each time the type list opens; the confirm handler and
	 * onKeyDown act on the newest one.
	 */
	private Dialog dialog;// 选择反馈类型
	private DialogAdapter adapter;// 反馈类型适配器

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
		initView();
	}

	/**
	 * Views must be found before initListener and initData run, because both call methods on these
	 * fields.
	 */
	private void initView() {
		img_back = (ImageView) findViewById(R.id.img_back);
		tv_title_name = (TextView) findViewById(R.id.tv_title_name);
		tv_option = (TextView) findViewById(R.id.tv_option);
		rl_type = (RelativeLayout) findViewById(R.id.rl_type);
		ed_feedback = (EditText) findViewById(R.id.ed_feedback);
		tv_type = (TextView) findViewById(R.id.tv_type);

		initListener();
		initData();
	}

	private void initListener() {
		rl_type.setOnClickListener(this);
		img_back.setOnClickListener(this);
		tv_option.setOnClickListener(this);
	}

	private void initData() {
		tv_option.setVisibility(View.VISIBLE);
		tv_title_name.setText("意见反馈");
	}

	/**
	 * 创建选择类型列表
	 */
	private Dialog createDialog() {
		Dialog dialog = new Dialog(this, R.style.loading_dialog);
		View v = LayoutInflater.from(this).inflate(R.layout.dialog_edit_client,
				null);
		TextView tv_tips = (TextView) v.findViewById(R.id.tv_tips);
		tv_tips.setText("请选择反馈类型");
		Button btn_confirm = (Button) v.findViewById(R.id.btn_confirm);
		ListView listView = (ListView) v.findViewById(R.id.listView);
		btn_confirm.setOnClickListener(this);

		ArrayList<String> list = new ArrayList<String>();
		list.add("绿三色安全识别类");
		list.add("平台易用性");
		list.add("云AP故障报修");
		// A new adapter is built each time the type list opens, with the type tv_type shows
		// selected. Submission reads the type from this newest adapter, not from tv_type. Until
		// the list is first opened, adapter stays null.
		adapter = new DialogAdapter(this, list, false);
		listView.setAdapter(adapter);
		// Preselects the row matching tv_type only when its text is one of the three entries;
		// otherwise no row starts selected.
		if (list.contains(tv_type.getText().toString())) {
			adapter.setSelect(list.indexOf(tv_type.getText().toString()));
		}
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Only marks the row in the adapter. tv_type changes on confirm, but submission
				// reads the adapter, so a row picked here counts even if the dialog is closed with
				// Back.
				adapter.setSelect(position);
			}
		});
		dialog.setContentView(v, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		return dialog;
	}

	/**
	 * 向服务器提交反馈意见
	 */
	private void submitFeedback(String type, String feedback) {
		// Sends username, classname (the chosen type) and feedback. Each callback dismisses
		// ConnectDialog before showing its toast.
		Map<String, String> param = new HashMap<String, String>();
		String username = SharePreferenceUtils.getValueByString(this,
				"nickname");
		// TextUtils.isEmpty is true for both null and "", so a missing nickname also falls back to
		// the placeholder name.
		if (TextUtils.isEmpty(username)) {
			username = "未知用户";
		}
		param.put("username", username);
		param.put("classname", type);
		param.put("feedback", feedback);
		GetData.submitFeedback(FeedBackActivity.this, param,
				ResponseBean.class, new HttpGetData.GetResponseListener() {
					@Override
					public <T extends Response> void getArrayList(
							ArrayList<T> list) {
					}

					@Override
					public void getObject(Object obj) {
						ConnectDialog.dismiss();
						ResponseBean res = (ResponseBean) obj;
						// Only status 1 counts as success. The text box is cleared and the
						// selected type stays, so a second entry can reuse it.
						if (1 == res.getStatus()) {
							ShowToast.showToast(FeedBackActivity.this, "提交成功！");
							ed_feedback.setText("");
						} else {
							ShowToast.showToast(FeedBackActivity.this, "提交失败！");
						}
					}

					@Override
					public void getError(String message) {
						ConnectDialog.dismiss();
						ShowToast.showToast(FeedBackActivity.this, message);
					}
				}, true);
	}

	@Override
	public void onClick(View v) {
		// Lets the base class handle the click before the view-specific cases run.
		super.onClick(v);
		switch (v.getId()) {
		case R.id.rl_type:
			dialog = createDialog();
			dialog.show();
			break;

		case R.id.img_back:
			// When the text passes the validator, a confirm prompt is shown instead of closing at
			// once; otherwise the screen closes directly.
			if (VerificationUtil.validator(ed_feedback)) {
				tipsDialog = ConnectDialog.createTipsDialog(this,
						"对内容有修改，确定返回吗？", "确定", "取消",
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// The prompt's buttons are told apart by their tag, which matches
								// the button labels passed just above.
								if ("确定".equals(v.getTag())) {
									tipsDialog.dismiss();
									finish();
								} else if ("取消".equals(v.getTag())) {
									tipsDialog.dismiss();
								}
							}
						});
				tipsDialog.show();
			} else {
				finish();
			}
			break;
		case R.id.btn_confirm:// 选择反馈类型确认
			dialog.dismiss();
			// An empty selection leaves tv_type as it was.
			if (!TextUtils.isEmpty(adapter.getSelectValue())) {
				VerificationUtil.setViewValue(tv_type,
						adapter.getSelectValue());
			}
			break;
		case R.id.tv_option:// 反馈提交
			// adapter is null until the type list has been opened once, so this case gets the same
			// toast as an empty selection.
			if (adapter != null) {
				if (!TextUtils.isEmpty(adapter.getSelectValue())) {
					if (VerificationUtil.validator(ed_feedback)) {
						submitFeedback(adapter.getSelectValue(), ed_feedback
								.getText().toString().trim());
					} else {
						ShowToast.showToast(this, "请填写反馈信息！");
					}
				} else {
					ShowToast.showToast(this, "请选择反馈类型！");
				}
			} else {
				ShowToast.showToast(this, "请选择反馈类型！");
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 返回键处理
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the topmost thing first: the leave prompt, then the type dialog, then the
		// same confirm-or-finish logic as the back arrow.
		if (keyCode == KeyEvent.KEYCODE_BACK) {// 点击了Back键
			if (tipsDialog != null && tipsDialog.isShowing()) {
				tipsDialog.dismiss();
			} else if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			} else if (VerificationUtil.validator(ed_feedback)) {
				tipsDialog = ConnectDialog.createTipsDialog(this,
						"对内容有修改，确定返回吗？", "确定", "取消",
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								if ("确定".equals(v.getTag())) {
									tipsDialog.dismiss();
									finish();
								} else if ("取消".equals(v.getTag())) {
									tipsDialog.dismiss();
								}
							}
						});
				tipsDialog.show();
			} else {
				finish();
			}
		} else {
			return super.onKeyDown(keyCode, event);
		}
		// Every Back press is consumed here, so the base class never sees it.
		return true;
	}
}
