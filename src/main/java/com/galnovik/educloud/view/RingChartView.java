/*
 * Wraps a RingChart in a View. The setters forward colour, ring width and data to the chart,
 * onSizeChanged hands it the view's size, and onDraw asks it to render onto the canvas.
 */
package com.galnovik.educloud.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

/**
 * 环形图，绘制 RingChart
 */
public class RingChartView extends View {

	private RingChart chart = new RingChart();

	public RingChartView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 设置数据环的颜色（颜色值）
	 */
	public void setShaderColor(int color) {
		// The one colour is passed as both shader arguments.
		chart.setShaderColor(color, color);
	}

	/**
	 * 设置背景环的颜色（颜色值）
	 */
	public void setBgRingColor(int color) {
		chart.getBgRingPaint().setColor(color);
	}

	/**
	 * 设置环宽（像素）
	 */
	public void setRingWidth(int ringWidth) {
		chart.setRingWidth(ringWidth);
	}

	/**
	 * 设置数据，0 到 1 的比例
	 */
	public void setData(float data) {
		chart.setData(data);
		// Only setData requests a redraw here; the colour and width setters take effect at the
		// next draw.
		invalidate();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		chart.setChartRange(w, h);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		chart.render(canvas);
	}
}
