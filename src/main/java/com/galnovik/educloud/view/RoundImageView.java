/*
 * Draws the image clipped to a circle centred in the view and, when border colours are set in XML,
 * strokes up to two concentric rings around it. The image circle shrinks by one border thickness
 * for each non-zero colour, so the rings and the image do not overlap.
 */
package com.galnovik.educloud.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.galnovik.educloud.R;

/**
 * 圆形图片，可带内外两圈边框
 */
public class RoundImageView extends ImageView {

	private int borderThickness = 0;
	private int insideColor = 0;
	private int outsideColor = 0;
	private Path clipPath = new Path();
	private Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public RoundImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.roundedimageview);
		borderThickness = a.getDimensionPixelSize(R.styleable.roundedimageview_border_thickness, 0);
		insideColor = a.getColor(R.styleable.roundedimageview_border_inside_color, 0);
		outsideColor = a.getColor(R.styleable.roundedimageview_border_outside_color, 0);
		a.recycle();
		borderPaint.setStyle(Paint.Style.STROKE);
		borderPaint.setStrokeWidth(borderThickness);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		// The circle fits the shorter side; for example, a 100x80 view gives a radius of 40.
		float radius = Math.min(getWidth(), getHeight()) / 2f;
		// 每有一圈边框，图片半径缩小一个边框宽度
		int borders = (insideColor != 0 ? 1 : 0) + (outsideColor != 0 ? 1 : 0);
		float imgRadius = radius - borders * borderThickness;

		clipPath.reset();
		clipPath.addCircle(cx, cy, imgRadius, Path.Direction.CW);
		canvas.save();
		canvas.clipPath(clipPath);
		super.onDraw(canvas);
		canvas.restore();

		if (borderThickness > 0) {
			// A stroke is centred on its path, so the outer ring's radius is pulled in by half a
			// thickness to stay inside the view; for example, radius 40 and thickness 4 give r =
			// 38, then 34 for the inner ring.
			float r = radius - borderThickness / 2f;
			if (outsideColor != 0) {
				borderPaint.setColor(outsideColor);
				canvas.drawCircle(cx, cy, r, borderPaint);
				r -= borderThickness;
			}
			if (insideColor != 0) {
				borderPaint.setColor(insideColor);
				canvas.drawCircle(cx, cy, r, borderPaint);
			}
		}
	}
}
