/*
 * Draws a horizontal progress bar with a percentage label centred over it. setTextProgress only
 * changes the label and redraws, so the bar's own fill must be set separately through the
 * inherited ProgressBar methods.
 */
package com.galnovik.educloud.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * 水平进度条，中间显示百分比文字
 */
public class MyProgressBar extends ProgressBar {

	private String text = "0%";
	private Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public MyProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs, android.R.attr.progressBarStyleHorizontal);
		textPaint.setColor(Color.BLACK);
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setTextSize(12 * getResources().getDisplayMetrics().density);
	}

	/**
	 * 设置显示的百分比，如 35 显示为“35%”
	 */
	public void setTextProgress(int progress) {
		// The label is kept apart from getProgress(); for example, 35 becomes "35%" whatever the
		// bar currently shows.
		text = progress + "%";
		invalidate();
	}

	@Override
	protected synchronized void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// 文字基线下移半个字高，使文字垂直居中
		float y = getHeight() / 2f - (textPaint.descent() + textPaint.ascent()) / 2;
		canvas.drawText(text, getWidth() / 2f, y, textPaint);
	}
}
