package com.galnovik.educloud.utils;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

/**
 * Null-safe setting of view texts and checks of required input.
 */
public class VerificationUtil {

	/**
	 * Shows value when it is not empty, otherwise defaultValue. An EditText gets the default as
	 * its hint and an empty text, so the default is never taken for input.
	 */
	public static void setViewValue(TextView view, String value, String defaultValue) {
		if (!TextUtils.isEmpty(value)) {
			view.setText(value);
		} else if (view instanceof EditText) {
			view.setText("");
			view.setHint(defaultValue);
		} else {
			view.setText(defaultValue);
		}
	}

	public static void setViewValue(TextView view, String value) {
		view.setText(value == null ? "" : value);
	}

	/** true when the trimmed text is not empty */
	public static boolean validator(EditText editText) {
		return !TextUtils.isEmpty(editText.getText().toString().trim());
	}

	/**
	 * Checks the fields in order; the first empty one shows its message and gives false.
	 */
	public static boolean requiredFieldValidator(Context context, View[] fields, String[] messages) {
		for (int i = 0; i < fields.length; i++) {
			TextView field = (TextView) fields[i];
			if (TextUtils.isEmpty(field.getText().toString().trim())) {
				ShowToast.showToast(context, messages[i]);
				return false;
			}
		}
		return true;
	}
}
