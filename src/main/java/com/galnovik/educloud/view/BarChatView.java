/*
 * Draws a horizontal bar chart with one row per ChatItem: the name, then a bar scaled against the
 * largest num, then the num with its unit. The measured height follows the item count unless the
 * parent sets it exactly, so setItems triggers both a new layout and a redraw.
 */
package com.galnovik.educloud.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.galnovik.educloud.R;

import java.util.ArrayList;

/**
 * BarChatView
 * 横向条形图：每行左边为名称，右边为长度与数值成比例的条形及数值（分钟）
 */
public class BarChatView extends View {

	private ArrayList<ChatItem> items;
	private Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float density;

	public BarChatView(Context context, AttributeSet attrs) {
		super(context, attrs);
		density = getResources().getDisplayMetrics().density;
		textPaint.setColor(Color.DKGRAY);
		textPaint.setTextSize(12 * density);
		barPaint.setColor(getResources().getColor(R.color.green));
	}

	/**
	 * 设置数据
	 */
	public void setItems(ArrayList<ChatItem> items) {
		this.items = items;
		// requestLayout is needed because the measured height depends on how many items there are;
		// invalidate redraws the bars.
		requestLayout();
		invalidate();
	}

	/**
	 * 返回数据
	 */
	public ArrayList<ChatItem> getItems() {
		return items;
	}

	/** 每行高度 */
	private int rowHeight() {
		return (int) (30 * density);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
		int height;
		if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) {
			height = MeasureSpec.getSize(heightMeasureSpec);
		} else {
			// 高度按行数计算
			int rows = items == null ? 0 : items.size();
			// e.g. 5 items at density 2 with 10 px padding at top and bottom give 5*60+20 = 320
			// px.
			height = rows * rowHeight() + getPaddingTop() + getPaddingBottom();
		}
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (items == null || items.size() == 0) {
			return;
		}
		int max = 0;
		float labelWidth = 0;
		for (ChatItem item : items) {
			max = Math.max(max, item.num);
			labelWidth = Math.max(labelWidth, textPaint.measureText(String.valueOf(item.name)));
		}
		// Bars start after the widest name plus an 8 dp gap, so all bars line up. e.g. width 400,
		// density 1, no padding, widest name 50 px and a "120分钟" label of 60 px give left 58 and
		// barMax 400-58-60-8 = 274.
		float left = getPaddingLeft() + labelWidth + 8 * density;
		// 右侧留出数值文字的位置
		float barMax = getWidth() - getPaddingRight() - left - textPaint.measureText(max + "分钟") - 8 * density;
		int rowHeight = rowHeight();
		float barHeight = rowHeight * 0.6f;
		for (int i = 0; i < items.size(); i++) {
			ChatItem item = items.get(i);
			float top = getPaddingTop() + i * rowHeight;
			float centerY = top + rowHeight / 2f;
			// ascent is negative, so subtracting half of descent+ascent moves the baseline down
			// until the text is centred on the row.
			float textY = centerY - (textPaint.descent() + textPaint.ascent()) / 2;
			// A null name is drawn as the text "null" by String.valueOf.
			canvas.drawText(String.valueOf(item.name), getPaddingLeft(), textY, textPaint);
			// 条形长度与数值成比例，最大值占满
			float barWidth = max > 0 ? barMax * item.num / max : 0;
			// e.g. with barMax 274 and max 120, an item of 60 gets a 137 px bar; when max is 0,
			// every bar has zero width.
			canvas.drawRect(left, centerY - barHeight / 2, left + barWidth, centerY + barHeight / 2, barPaint);
			canvas.drawText(item.num + "分钟", left + barWidth + 4 * density, textY, textPaint);
		}
	}

	/**
	 * Row data: name is the label, and num is both the bar's value and the minutes shown.
	 */
	public static class ChatItem {
		public String name;
		public int num;

		public ChatItem() {
		}
	}
}
