/*
 * Draws a pie chart of percentage slices, with a leader line and a label for each slice. A white
 * centre disc can turn it into a donut with an optional caption. onMeasure derives every size from
 * the width through initData, and onDraw reuses those sizes, so drawing depends on a measure pass
 * having run first. Data arrives through setList as PieItem objects, whose radio is a percentage
 * and whose color is a colour resource id.
 */
package com.galnovik.educloud.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

import com.galnovik.educloud.utils.DensityUtil;

import java.util.ArrayList;

/**
 * PieChatView
 * 饼图
 */
public class PieChatView extends View {

	/** 图例描述 */
	private String ringTips;
	private int circleRadius = 0;
	private int ringWidth = 0;
	private int coverRingWidth = 0;
	private int textSize = 0;
	private int  lineWidth = 0;
	private int  lineWidth_x = 0;
	private int  lineWidth_y = 0;
	private ArrayList<PieItem> list;

	/** 是否显示引导线和说明 */
	private  boolean isShowText = true;
	
	/**是否显示内环*/
	private boolean isShowInnerRing = true;
	
	/**标题字号*/
	private float tipsTextSize=12;
	
	/**标题字颜色*/
	private int tipsTextColor=Color.BLACK;
	public PieChatView(Context context) {
		super(context);
	}

	public PieChatView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PieChatView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * 初始化绘图变量
	 */
	private void initData(int width) {
		// Everything scales from the content width: at 1080 px with no padding the radius is 216,
		// ringWidth 108 and coverRingWidth 36.
		circleRadius = (width - this.getPaddingLeft() - this.getPaddingRight()) / 5;
		ringWidth = circleRadius / 2;
		coverRingWidth = ringWidth / 3;
		textSize = DensityUtil.dip2px(getContext(), 12);
		lineWidth = DensityUtil.dip2px(getContext(), 10);
		// These are both legs of a 45° line of length lineWidth, computed as sqrt(lw²/2). For a
		// lineWidth of 30 px each leg is 21 px after truncation.
		lineWidth_x = lineWidth_y 
			= (int) Math.sqrt(lineWidth * lineWidth / 2);
	}

	/**
	 * 设置数据
	 * 
	 * @param list
	 */
	public void setList(ArrayList<PieItem> list) {
		this.list = list;
		this.invalidate();
	}
	
	/**
	 * 返回数据
	 * @return
	 */
	public ArrayList<PieItem> getList(){
		return list;
	}
	
	
	/**
	 * 设置是否显示饼图的文字和引导线
	 * 
	 * @param isShowText
	 */
	public void setShowText(boolean isShowText) {
		// Like the other flag and style setters, this does not call invalidate, so the change
		// shows only on the next redraw.
		this.isShowText = isShowText;
	}
	
	/**
	 * 设置内环标识说明
	 * @param ringTips
	 */
	public void setRingTips(String ringTips) {
		// Empty or null tips are ignored, so an earlier caption stays and cannot be cleared
		// through this setter.
		if (!TextUtils.isEmpty(ringTips)) {
			this.ringTips = ringTips;
			this.invalidate();
		}
	}
	
	/**
	 * 设置内环标识字号
	 */
	public void setTipsTextSize(float tipsTextSize){
	  this.tipsTextSize=tipsTextSize;
	}
	
	/**
	 * 设置内环标识文字颜色
	 * @param 	tipsTextColor
	 */
	public void setTipsTextColor(int tipsTextColor){
		this.tipsTextColor=tipsTextColor;
	}
	
	/**
	 * 设置是否显示内环
	 * @param isShowInnerRing
	 */
	public void setShowInnerRing(boolean isShowInnerRing){
		this.isShowInnerRing=isShowInnerRing;
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		int specMode = MeasureSpec.getMode(widthMeasureSpec);
		int specSize = MeasureSpec.getSize(widthMeasureSpec);

		int width;
		if (specMode == MeasureSpec.EXACTLY) {
			width = specSize;
		} else {
			// 未指定确切宽度时按屏幕宽度计算
			DisplayMetrics outMetrics = getContext().getResources().getDisplayMetrics();
			width = outMetrics.widthPixels - this.getPaddingLeft() - this.getPaddingRight();
		}
		this.initData(width);

		int specMode_h = MeasureSpec.getMode(heightMeasureSpec);
		int specSize_h = MeasureSpec.getSize(heightMeasureSpec);

		int height;
		if (specMode_h == MeasureSpec.EXACTLY) {
			height = specSize_h;
		} else {
			// The height leaves textSize*2 + lineWidth above and below the circle for leader lines
			// and labels, matching the oval offset used in onDraw.
			height = circleRadius * 2 + lineWidth * 2 + textSize * 4 + this.getPaddingBottom() 
					+ this.getPaddingTop();
		}

		this.setMeasuredDimension(width, height);
	}

	@SuppressLint("DrawAllocation")
	@Override
	protected void onDraw(Canvas canvas) {
		if (list != null && list.size() > 0) {
			// The oval is centred horizontally within the padded content area and starts
			// textSize*2 + lineWidth below the top padding.
			RectF oval = new RectF((getMeasuredWidth() - circleRadius * 2 + this.getPaddingLeft() 
					- this.getPaddingRight()) / 2, this.getPaddingTop() + textSize * 2 + lineWidth,
					(getMeasuredWidth() - circleRadius * 2 + this.getPaddingLeft() 
							- this.getPaddingRight()) / 2 + circleRadius * 2, circleRadius * 2
					+ this.getPaddingTop() + textSize * 2 + lineWidth);
			float startAngle = 0;
			for(int i = 0; i < list.size(); i++) {
				Paint paint = new Paint();
				// PieItem.color is resolved as a resource id, not used as an ARGB value.
				paint.setColor(getContext().getResources().getColor(list.get(i).getColor()));
				paint.setAntiAlias(true); // 设置抗锯齿
				paint.setStyle(Paint.Style.FILL); // 画笔风格为填充
				paint.setDither(true); // 设置防抖动
				paint.setTextSize(textSize);
				// 按百分比计算扇形角度
				float sweepAngle = list.get(i).getRadio() * 360 / 100;
				// radio is a percentage, so 25 gives a 90° slice. Slices are laid clockwise from
				// the 3 o'clock position because canvas y grows downward.
				canvas.drawArc(oval, // 扇形所在圆的外边圆
						startAngle, sweepAngle, true, paint);
				// 绘制引导线
				int[] origin = new int[2];
				origin[0] = (int) (oval.left + oval.width() / 2);
				origin[1] = (int) (oval.top + oval.height() / 2);
				// The leader line starts on the circle edge at the slice's middle angle.
				float angle = startAngle + sweepAngle / 2;
				int[] arcPosition = getArcPosition(circleRadius, angle, origin);
				// 两线交点位置
				int x_end = 0;
				int y_end = 0;
				// 文字的位置
				int tx_end = 0;
				int ty_end = 0;
				// 画笔
				Paint paint_line = new Paint();
				paint_line.setColor(getContext().getResources().getColor(list.get(i).getColor()));
				paint_line.setAntiAlias(true); // 设置抗锯齿
				paint_line.setStyle(Paint.Style.STROKE); // 画笔风格为描边
				paint_line.setDither(true); // 设置防抖动
				paint_line.setStrokeWidth(DensityUtil.dip2px(getContext(), 1));
				Paint paint_text = new Paint();
				paint_text.setColor(getContext().getResources().getColor(list.get(i).getColor()));
				paint_text.setAntiAlias(true); // 设置抗锯齿
				paint_text.setStyle(Paint.Style.FILL); // 画笔风格为填充
				paint_text.setDither(true); // 设置防抖动
				paint_text.setTextSize(textSize);

				// Each item needs a non-null info, because its length is read even when isShowText
				// is false. Label width is approximated as textSize per character.
				int length = list.get(i).getInfo().length();
				// Exact compass angles get straight lines, and the others go out diagonally
				// according to the quadrant of the mid-angle. Left-side labels are shifted left by
				// their estimated width so they end at the line. A mid-angle above 360 matches no
				// branch and leaves both points at 0.
				if (angle == 0 || angle == 360) {
					x_end = arcPosition[0] + lineWidth;
					y_end = arcPosition[1] + lineWidth_y;
					tx_end = x_end - textSize * length / 2;
					ty_end = y_end - textSize / 2;
				} else if (angle == 90) {
					x_end = arcPosition[0];
					y_end = arcPosition[1] + lineWidth;
					tx_end = x_end - textSize * length / 2;
					ty_end = y_end + textSize / 2;
				} else if (angle == 180) {
					x_end = arcPosition[0] - lineWidth;
					y_end = arcPosition[1];
					tx_end = x_end - textSize * length;
					ty_end = y_end - textSize / 2;
				} else if (angle == 270) {
					x_end = arcPosition[0];
					y_end = arcPosition[1] - lineWidth;
					tx_end = x_end - textSize * length;
					ty_end = y_end - textSize / 2;
				} else if (angle < 90) {
					x_end = arcPosition[0] + lineWidth_x;
					y_end = arcPosition[1] + lineWidth_y;
					tx_end = x_end + textSize / 2;
					ty_end = y_end + textSize / 2;
				} else if (angle < 180) {
					x_end = arcPosition[0] - lineWidth_x;
					y_end = arcPosition[1] + lineWidth_y;
					tx_end = x_end - textSize * length;
					ty_end = y_end + textSize;
				} else if (angle < 270) {
					x_end = arcPosition[0] - lineWidth_x;
					y_end = arcPosition[1] - lineWidth_x;
					tx_end = x_end - textSize * length;
					ty_end = y_end - textSize / 2;
				} else if (angle < 360) {
					x_end = arcPosition[0] + lineWidth_x;
					y_end = arcPosition[1] - lineWidth_y;
					tx_end = x_end + textSize / 2;
					ty_end = y_end - textSize / 2;
				}
				if (isShowText) {
					// 画线
					canvas.drawLine(arcPosition[0], arcPosition[1], x_end, y_end, paint_line);
					// 写字
					canvas.drawText(list.get(i).getInfo(), tx_end, ty_end, paint_text);
				}

				// Slices accumulate, so items are drawn in list order around the circle.
				startAngle += sweepAngle;
			}

			// 画中心说明文字的环
			if (isShowInnerRing) {
				// This is a translucent black disc of radius ringWidth + coverRingWidth. The white
				// disc drawn next is smaller, which leaves a grey band: at radius 216 this disc is
				// 144 and the white one 108, so a 36 px band remains.
				Paint paint = new Paint();
				paint.setColor(Color.parseColor("#0F000000"));
				paint.setAntiAlias(true); // 设置抗锯齿
				paint.setStyle(Paint.Style.FILL); // 画笔风格为填充
				paint.setDither(true); // 设置防抖动
				canvas.drawCircle(oval.left + oval.width() / 2,
						oval.top + oval.height() / 2,
						ringWidth + coverRingWidth,
						paint);
			}

			Paint paint_white = new Paint();
			paint_white.setColor(Color.parseColor("#FFFFFF"));
			paint_white.setAntiAlias(true); // 设置抗锯齿
			paint_white.setStyle(Paint.Style.FILL); // 画笔风格为填充
			paint_white.setDither(true); // 设置防抖动
			float radius;
			// Without the inner ring, the white disc takes the grey disc's size. The visible pie
			// band is then circleRadius minus (ringWidth + coverRingWidth), which is 72 px at
			// radius 216.
			if (isShowInnerRing) {
				radius=circleRadius-ringWidth;
			}else{
				radius=ringWidth+coverRingWidth;
			}
			canvas.drawCircle(oval.left + oval.width() / 2,
					oval.top + oval.height() / 2,
					radius,paint_white);

			if (!TextUtils.isEmpty(ringTips)) {
				TextPaint text_paint = new TextPaint();
				text_paint.setColor(tipsTextColor);
				text_paint.setTextAlign(Paint.Align.CENTER);
				text_paint.setTextSize(tipsTextSize);
				// The caption is centre-aligned horizontally and lowered by half the text size, so
				// the baseline sits roughly at mid-height.
				canvas.drawText(ringTips,
						oval.left + oval.width() / 2,
						oval.top + oval.height() / 2 + tipsTextSize / 2,
						text_paint);
			}
		}
		super.onDraw(canvas);
	}

	/***
	 * 计算扇形圆弧末尾坐标
	 * 
	 * @param radiu
	 *  圆的半径
	 * @param angle
	 *  角度
	 * @param origin
	 *  圆心位置坐标
	 * @return
	 */
	private int[] getArcPosition(int radiu, float angle, int[] origin) {
		int[] position = new int[2];
		// Converts degrees to radians and adds the polar offset to the centre; the int cast
		// truncates toward zero.
		position[0] = (int) (origin[0] + radiu * Math.cos((angle * Math.PI / 180)));
		position[1] = (int) (origin[1] + radiu * Math.sin((angle * Math.PI / 180)));
		return position;
	}

	public static class PieItem {
		private int color;
		private float radio;
		private String info;

		public int getColor() {
			return color;
		}

		public void setColor(int color) {
			this.color = color;
		}

		public float getRadio() {
			return radio;
		}

		public void setRadio(float radio) {
			this.radio = radio;
		}

		public String getInfo() {
			return info;
		}

		public void setInfo(String info) {
			this.info = info;
		}

	}

}
