package com.galnovik.educloud.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.galnovik.educloud.R;

/**
 * The one shared loading dialog (a new show replaces the one showing, and any dismiss() closes
 * it), plus the tips dialogs. Dialogs made from a context that is not an Activity get an overlay
 * window, so that showing them from a service does not fail.
 */
public class ConnectDialog {
	private static final String DEFAULT_TIPS = "加载中...";

	private static Dialog dialog;

	public static void showDialog(Context context) {
		showDialog(context, DEFAULT_TIPS, null);
	}

	public static void showDialog(Context context, String msg) {
		showDialog(context, msg, null);
	}

	/** Cancelling the dialog (back key) cancels the request. */
	public static void showDialog(Context context, Request<?> request) {
		showDialog(context, DEFAULT_TIPS, request);
	}

	private static void showDialog(Context context, String msg, final Request<?> request) {
		dismiss();
		View v = LayoutInflater.from(context).inflate(R.layout.loading_dialog, null);
		ImageView img = (ImageView) v.findViewById(R.id.img);
		TextView tipTextView = (TextView) v.findViewById(R.id.tipTextView);
		img.startAnimation(AnimationUtils.loadAnimation(context, R.anim.loading_dialog_anim));
		tipTextView.setText(msg);

		dialog = new Dialog(context, R.style.loading_dialog);
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(false);
		if (request != null) {
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface d) {
					request.cancel();
				}
			});
		}
		dialog.setContentView(v, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		setWindowType(context, dialog);
		dialog.show();
	}

	/** Closes the loading dialog if one is showing; safe when none is, or its activity is gone. */
	public static void dismiss() {
		try {
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		dialog = null;
	}

	public static Dialog getDialog() {
		return dialog;
	}

	/** 单按钮提示框：确定后关闭 */
	public static Dialog createTipsDialog(Context context, String msg) {
		final Dialog tipsDialog = new Dialog(context, R.style.loading_dialog);
		View v = LayoutInflater.from(context).inflate(R.layout.dialog_tips, null);
		TextView tv_title = (TextView) v.findViewById(R.id.tv_title);
		TextView tv_msg = (TextView) v.findViewById(R.id.tv_msg);
		View btn_confirm = v.findViewById(R.id.btn_confirm);
		tv_title.setText("提示");
		tv_msg.setText(msg);
		btn_confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				tipsDialog.dismiss();
			}
		});
		tipsDialog.setCancelable(true);
		tipsDialog.setContentView(v, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		setWindowType(context, tipsDialog);
		return tipsDialog;
	}

	/**
	 * 双按钮提示框。Each button shows its label and carries the same label as its tag, which the
	 * listener compares; the dialog does not close itself on a click.
	 */
	public static Dialog createTipsDialog(Context context, String msg, String positive,
			String negative, View.OnClickListener listener) {
		Dialog tipsDialog = new Dialog(context, R.style.loading_dialog);
		View v = LayoutInflater.from(context).inflate(R.layout.tips_dialog, null);
		TextView tv_msg = (TextView) v.findViewById(R.id.tv_msg);
		TextView posive = (TextView) v.findViewById(R.id.posive);
		TextView cancel = (TextView) v.findViewById(R.id.cancel);
		tv_msg.setText(msg);
		posive.setText(positive);
		posive.setTag(positive);
		posive.setOnClickListener(listener);
		cancel.setText(negative);
		cancel.setTag(negative);
		cancel.setOnClickListener(listener);
		tipsDialog.setCancelable(true);
		tipsDialog.setContentView(v, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		setWindowType(context, tipsDialog);
		return tipsDialog;
	}

	private static void setWindowType(Context context, Dialog dialog) {
		if (!(context instanceof Activity)) {
			dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		}
	}
}
