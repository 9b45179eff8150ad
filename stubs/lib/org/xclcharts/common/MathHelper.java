/*
 * Stand-in for the XCL-Charts renderer's MathHelper (org.xclcharts.common): the geometry that
 * view/RingChart.java calls, computed for real.
 */
package org.xclcharts.common;

import android.graphics.PointF;

import java.math.BigDecimal;

public class MathHelper {

	private static final MathHelper INSTANCE = new MathHelper();

	public static MathHelper getInstance() {
		return INSTANCE;
	}

	/** Rounds half up to the given number of decimals. */
	public float round(float value, int scale) {
		return new BigDecimal(Float.toString(value)).setScale(scale, BigDecimal.ROUND_HALF_UP).floatValue();
	}

	/** The angle of a slice that is percent per cent of totalAngle. */
	public float getSliceAngle(float totalAngle, float percent) {
		return round(totalAngle * percent / 100f, 2);
	}

	/** The point at radius from (cirX, cirY) at angle degrees, clockwise from three o'clock. */
	public PointF calcArcEndPointXY(float cirX, float cirY, float radius, float angle) {
		double radian = Math.toRadians(angle);
		return new PointF(cirX + (float) (radius * Math.cos(radian)), cirY + (float) (radius * Math.sin(radian)));
	}
}
