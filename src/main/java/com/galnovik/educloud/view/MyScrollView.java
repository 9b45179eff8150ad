/*
 * A ScrollView with no added behaviour; it provides only the constructor that layout inflation
 * uses.
 */
package com.galnovik.educloud.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * 历史页使用的 ScrollView
 */
public class MyScrollView extends ScrollView {

	public MyScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
