package com.galnovik.educloud.utils;

import android.view.View;
import android.view.ViewGroup;

/**
 * Positions and measures views that are not laid out yet.
 */
public class WidgetController {

	/** Places the view at x, y through its left and top margins. */
	public static void setLayout(View view, int x, int y) {
		ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
		params.leftMargin = x;
		params.topMargin = y;
		view.setLayoutParams(params);
	}

	/** The height the view asks for when unconstrained. */
	public static int getHeight(View view) {
		int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		view.measure(spec, spec);
		return view.getMeasuredHeight();
	}
}
