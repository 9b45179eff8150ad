/*
 * Renders a single-value progress ring on the xclcharts CirChart base: a full background circle, a
 * data arc that covers dataPercent of the turn starting at the top, and round end caps. postRender
 * lets the base class render first, then renderPlot draws on top. The ring width comes from
 * mRingWidth on every draw, because renderPlot recomputes the inner-radius ratio before using it.
 */
package com.galnovik.educloud.view;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.Log;

import org.xclcharts.common.MathHelper;
import org.xclcharts.renderer.CirChart;

public class RingChart extends CirChart {

	private Paint mPaintBgRing = null;
	private Paint mPaintDataRing = null;

	private int mShaderStartColor = 0;
	private int mShaderEndColor = 0;
	// 内径
	private float miRadius = 0.8f;
	// 环宽
	private float mRingWidth = 40.0f; 
	// 数据百分比
	private float dataPercent = 0.8f;

	public RingChart() {
		initChart();
	}

	private void initChart() {
		if (null != getLabelPaint()) {
			getLabelPaint().setColor(Color.WHITE);
			getLabelPaint().setTextSize(36);
			getLabelPaint().setTextAlign(Paint.Align.CENTER);
		}
		setInitialAngle(270);
	}

	public Paint getBgRingPaint() {
		if (null == mPaintBgRing) {
			mPaintBgRing = new Paint();
			mPaintBgRing.setColor(Color.rgb(77, 83, 97));
			mPaintBgRing.setAntiAlias(true);
		}
		return mPaintBgRing;
	}

	public Paint getDataRingPaint() {
		if (null == mPaintDataRing) {
			mPaintDataRing = new Paint();
			mPaintDataRing.setColor(Color.rgb(77, 83, 97));
			mPaintDataRing.setAntiAlias(true);
		}
		return mPaintDataRing;
	}


	public void setShaderColor(int beginColor, int endColor) {
		mShaderStartColor = beginColor;
		mShaderEndColor = endColor;
	}

	public void setIRadius(float outerRadius, float ringWidth) {
		// This is the ratio of inner to outer radius: an outer radius of 200 with a width of 40
		// gives 0.8.
		miRadius = (outerRadius - ringWidth) / outerRadius;
	}

	public void setRingWidth(float ringWidth) {
		mRingWidth = ringWidth;
	}

	protected boolean renderPlot(Canvas canvas) {
		try {
			// 圆心坐标
			float cirX = plotArea.getCenterX();
			float cirY = plotArea.getCenterY();

			// 环的外半径
			float shaderMaxR = getRadius();
			// miRadius is recomputed from mRingWidth on every render, so the width set through
			// setRingWidth is the one used. The width computed next turns the ratio back into
			// pixels: 200 × (1 − 0.8) = 40, rounded to two decimals.
			setIRadius(shaderMaxR, mRingWidth);
			// 环的宽度
			float targetRint = MathHelper.getInstance().round(mul(shaderMaxR, 1f - miRadius), 2);
			
			float RectX_f = sub(cirX, shaderMaxR);
			float RectY_f = sub(cirY, shaderMaxR);
			float RectX_l = add(cirX, shaderMaxR);
			float RectY_l = add(cirY, shaderMaxR);
			
			// A stroke is centred on its path, so the arc's box is inset by half the width to keep
			// the ring inside the outer radius.
			RectF arcRF0 = new RectF(RectX_f + (targetRint / 2),
									 RectY_f + (targetRint / 2), 
									 RectX_l - (targetRint / 2),
									 RectY_l - (targetRint / 2));
			
			Paint paintArc = new Paint();		
			paintArc.setAntiAlias(true);

			// dataPercent is a fraction from 0 to 1, stored as given by setData. It is passed on
			// as a percentage, which is 80 for the default 0.8.
			float currentAngle = MathHelper.getInstance().getSliceAngle(360,dataPercent * 100);

			// 画数据弧形Start */
			// 画带背景色的环
			Paint paint = getBgRingPaint();
			paint.setStyle(Paint.Style.STROKE);//只绘制图形轮廓（描边）
			paint.setStrokeWidth(targetRint);;
			// The background circle uses the same centred-stroke radius as the arc, so the two
			// coincide.
			canvas.drawCircle(cirX, cirY, shaderMaxR - targetRint / 2, paint);
			
			paint = getDataRingPaint();
			paint.setColor(mShaderStartColor);	
			paint.setStyle(Paint.Style.STROKE);//只绘制图形轮廓（描边）
			paint.setStrokeWidth(targetRint);;
			
			// 进度条从正上方开始顺时针填充
			canvas.rotate(270, cirX, cirY);
			// Android measures angles clockwise from 3 o'clock. The preceding rotation by 270
			// makes angle 0 point up, so the arc starts at the top and fills clockwise.
			canvas.drawArc(arcRF0, 
						   0, 
						   currentAngle, 
						   false,
						   paint);
			// The two rotations add up to a full turn, which puts the canvas back in its original
			// orientation for the cap points, since those are computed unrotated.
			canvas.rotate(90, cirX, cirY);
			
			// This is the radius of the stroke's centre line: 160 + (200 − 160)/2 = 180 for the
			// example above.
			float midRadius = MathHelper.getInstance().round(mul(shaderMaxR, miRadius), 2) + (shaderMaxR - MathHelper.getInstance().round(mul(shaderMaxR, miRadius), 2))/2;
			// 画圆角
			PointF pointBegin = MathHelper.getInstance().calcArcEndPointXY(cirX, cirY, midRadius, getInitialAngle());
			paintArc.setColor(mShaderStartColor);
			// Each cap is a filled disc of half the ring width placed at an arc end, which rounds
			// both ends of the arc.
			canvas.drawCircle(pointBegin.x, pointBegin.y,
					(shaderMaxR -MathHelper.getInstance().round(mul(shaderMaxR, miRadius), 2)) / 2, paintArc);
			PointF point = MathHelper.getInstance().calcArcEndPointXY(cirX, cirY, midRadius, add(mOffsetAngle, currentAngle));
			paintArc.setColor(mShaderStartColor);
			canvas.drawCircle(point.x, point.y, (shaderMaxR -MathHelper.getInstance().round(mul(shaderMaxR, miRadius), 2)) /2, paintArc);
			/* 画数据弧形End */
			
		} catch (Exception e) {
			Log.e("tag", e.toString());
		}
		return true;
	}

	@Override
	protected boolean postRender(Canvas canvas) throws Exception {
		try {

			super.postRender(canvas);
			return renderPlot(canvas);

		} catch (Exception e) {
			throw e;
		}
	}

	/**
	 * 根据指定百分比在两个颜色之间攫取渐变色
	 * 
	 * @param c_bgn
	 *            开始的颜色
	 * @param c_stp
	 *            渐变的颜色
	 * @param ratio
	 *            百分比
	 * @return 渐变色
	 */
	private int getEndColor(int c_bgn, int c_stp, float ratio) {
		byte r1, g1, b1, a1;// 颜色分量0..255
		byte r2, g2, b2, a2;
		r1 = (byte) ((c_bgn >> 24) & 0xFF);
		g1 = (byte) ((c_bgn >> 16) & 0xFF);
		b1 = (byte) ((c_bgn >> 8) & 0xFF);
		a1 = (byte) (c_bgn & 0xFF);

		r2 = (byte) ((c_stp >> 24) & 0xFF);
		g2 = (byte) ((c_stp >> 16) & 0xFF);
		b2 = (byte) ((c_stp >> 8) & 0xFF);
		a2 = (byte) (c_stp & 0xFF);

		if (ratio < 0.5f) {
			a2 = (byte) (a1 + (a2 - a1) * ratio * 2f);
			b2 = (byte) (b1 + (b2 - b1) * ratio * 2f);
			g2 = (byte) (g1 + (g2 - g1) * ratio * 2f);
		} else {
			a2 = (byte) (a2 + (a1 - a2) * ratio);
			b2 = (byte) (b2 + (b1 - b2) * ratio);
			g2 = (byte) (g2 + (g1 - g2) * ratio);
		}

		return ((a2 & 0xff)) | (b2 & 0xff) << 8 | (g2 & 0xff) << 16 | (r2 & 0xff) << 24;
	}

	public void setData(float data) {
		dataPercent = data;
	}

	public float getData() {
		return dataPercent;
	}

}
