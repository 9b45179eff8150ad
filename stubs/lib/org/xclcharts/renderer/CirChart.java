/*
 * Stand-in for the XCL-Charts renderer's CirChart (org.xclcharts.renderer): the base of a round
 * chart that view/RingChart.java extends. It keeps the chart's area, centre and radius and calls
 * postRender, where the subclass draws.
 */
package org.xclcharts.renderer;

import android.graphics.Canvas;
import android.graphics.Paint;

public abstract class CirChart {

	/** The area that the chart draws in. */
	public static class PlotArea {
		private float width;
		private float height;

		public float getCenterX() {
			return width / 2f;
		}

		public float getCenterY() {
			return height / 2f;
		}
	}

	protected final PlotArea plotArea = new PlotArea();
	protected float mOffsetAngle = 0f;
	private final Paint labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public void setChartRange(float width, float height) {
		plotArea.width = width;
		plotArea.height = height;
	}

	public Paint getLabelPaint() {
		return labelPaint;
	}

	public void setInitialAngle(float angle) {
		mOffsetAngle = angle;
	}

	public float getInitialAngle() {
		return mOffsetAngle;
	}

	public float getRadius() {
		return Math.min(plotArea.width, plotArea.height) / 2f;
	}

	protected float add(float a, float b) {
		return a + b;
	}

	protected float sub(float a, float b) {
		return a - b;
	}

	protected float mul(float a, float b) {
		return a * b;
	}

	protected boolean postRender(Canvas canvas) throws Exception {
		return true;
	}

	public boolean render(Canvas canvas) {
		try {
			return postRender(canvas);
		} catch (Exception e) {
			return false;
		}
	}
}
