/*
 * Draws a ring centred in the view, an optional large drawable in the middle, and num copies of an
 * optional small drawable spaced evenly along the ring. The setters only store their value and
 * invalidate. All geometry comes from the view's shorter side and is worked out again on every
 * draw, and the view is measured square unless its height is set exactly.
 */
package com.galnovik.educloud.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

/**
 * 终端分布图：中间为大图，周围一圈环上均匀分布 num 个小图
 */
public class ClientView extends View {

	private Drawable bigImage;
	private Drawable smallImage;
	private int num = 0;
	private Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public ClientView(Context context, AttributeSet attrs) {
		super(context, attrs);
		ringPaint.setStyle(Paint.Style.STROKE);
		ringPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
	}

	public void setBigImage(int resId) {
		bigImage = getResources().getDrawable(resId);
		invalidate();
	}

	public void setSmallImage(int resId) {
		smallImage = getResources().getDrawable(resId);
		invalidate();
	}

	/**
	 * 设置环的颜色
	 * @param colorResId 颜色资源id（不是颜色值）
	 */
	public void setRingColor(int colorResId) {
		ringPaint.setColor(getResources().getColor(colorResId));
		invalidate();
	}

	/**
	 * 设置小图个数（终端数）
	 */
	public void setNum(int num) {
		this.num = num;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
		// 未指定确切高度时为正方形
		int height = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY
				? MeasureSpec.getSize(heightMeasureSpec) : width;
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int cx = getWidth() / 2;
		int cy = getHeight() / 2;
		int size = Math.min(getWidth(), getHeight());
		// e.g. a 400x400 view gives 50 px small images, a ring radius of 175 and a 132 px large
		// image (half-size 66); the outer edge of a small image then touches the view's edge at
		// 200.
		int small = size / 8;
		// 环半径：小图中心落在环上，且不超出边界
		int ringRadius = size / 2 - small / 2;
		canvas.drawCircle(cx, cy, ringRadius, ringPaint);
		if (bigImage != null) {
			int big = size / 6;
			bigImage.setBounds(cx - big, cy - big, cx + big, cy + big);
			bigImage.draw(canvas);
		}
		if (smallImage != null) {
			// e.g. num 4 gives -90, 0, 90 and 180 degrees: top, right, bottom, left. Because y
			// grows downward, this runs clockwise. num 0 skips the loop, so there is no division
			// by zero.
			for (int i = 0; i < num; i++) {
				// 从正上方开始顺时针均匀分布
				double angle = Math.toRadians(360.0 * i / num - 90);
				int x = (int) (cx + ringRadius * Math.cos(angle));
				int y = (int) (cy + ringRadius * Math.sin(angle));
				// Bounds are centred on the point on the ring; the int casts above truncate toward
				// zero.
				smallImage.setBounds(x - small / 2, y - small / 2, x + small / 2, y + small / 2);
				smallImage.draw(canvas);
			}
		}
	}
}
