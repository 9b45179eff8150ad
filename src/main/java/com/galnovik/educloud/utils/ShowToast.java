package com.galnovik.educloud.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Toasts that may be asked for from any thread; off the main thread the toast is posted to the
 * main looper. A null context shows nothing.
 */
public class ShowToast {

	public static void showToast(Context context, String message) {
		showToast(context, message, Toast.LENGTH_SHORT);
	}

	/** isLong: true shows the toast for the long duration */
	public static void showToast(Context context, String message, boolean isLong) {
		showToast(context, message, isLong ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
	}

	private static void showToast(final Context context, final String message, final int duration) {
		if (context == null) {
			return;
		}
		if (Looper.myLooper() == Looper.getMainLooper()) {
			Toast.makeText(context, message, duration).show();
		} else {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(context, message, duration).show();
				}
			});
		}
	}
}
