/*
 * Draws a vertical number picker from a NumericWheelAdapter and changes the selection by dragging.
 * currentItem is the centre row, and scrollOffset holds the drag distance short of one row,
 * shifting every drawn row. Each full row of drag steps the index through moveTo, which wraps it
 * when cyclic and clamps it otherwise. On release, the offset snaps to the nearer row and resets
 * to 0.
 */
package com.galnovik.educloud.view.wheelview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.galnovik.educloud.R;

/**
 * 滚轮选择器：上下拖动切换，中间一行为当前项
 */
public class WheelView extends View {

	/** 可见行数 */
	private static final int VISIBLE_ITEMS = 5;

	/** 文字大小（像素） */
	public int TEXT_SIZE = 24;

	private NumericWheelAdapter adapter;
	private boolean cyclic = false;
	private int currentItem = 0;
	/** 拖动中未满一行的偏移 */
	private float scrollOffset = 0;
	private float lastY;

	private Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Drawable bgDrawable;
	private Drawable valDrawable;

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		textPaint.setTextAlign(Paint.Align.CENTER);
		bgDrawable = getResources().getDrawable(R.drawable.wheel_bg);
		valDrawable = getResources().getDrawable(R.drawable.wheel_val);
	}

	/**
	 * 是否循环滚动
	 */
	public void setCyclic(boolean cyclic) {
		this.cyclic = cyclic;
		invalidate();
	}

	public void setAdapter(NumericWheelAdapter adapter) {
		this.adapter = adapter;
		requestLayout();
		invalidate();
	}

	public void setCurrentItem(int index) {
		scrollOffset = 0;
		moveTo(index);
	}

	public int getCurrentItem() {
		return currentItem;
	}

	private int getItemHeight() {
		return TEXT_SIZE * 2;
	}

	/** 设为第 index 项：循环时取模，否则限制在范围内 */
	private void moveTo(int index) {
		if (adapter == null || adapter.getItemsCount() == 0) {
			return;
		}
		int count = adapter.getItemsCount();
		if (cyclic) {
			// The double modulo keeps negative indices in range: with 12 items, index -1 gives (-1
			// % 12 + 12) % 12 = 11.
			index = (index % count + count) % count;
		} else {
			index = Math.max(0, Math.min(index, count - 1));
		}
		currentItem = index;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		textPaint.setTextSize(TEXT_SIZE);
		int maxLength = adapter == null ? 2 : adapter.getMaximumLength();
		// The width fits the longest item plus two extra digit widths, using the width of "0";
		// with no adapter, two characters are assumed.
		int width = (int) (textPaint.measureText("0") * (maxLength + 2)) + getPaddingLeft() + getPaddingRight();
		// The height fits five rows; for example, TEXT_SIZE 24 gives 48-pixel rows and 240 pixels
		// plus padding.
		int height = getItemHeight() * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int itemHeight = getItemHeight();
		int centerY = getHeight() / 2;
		bgDrawable.setBounds(0, 0, getWidth(), getHeight());
		bgDrawable.draw(canvas);
		valDrawable.setBounds(0, centerY - itemHeight / 2, getWidth(), centerY + itemHeight / 2);
		valDrawable.draw(canvas);
		if (adapter == null || adapter.getItemsCount() == 0) {
			return;
		}
		textPaint.setTextSize(TEXT_SIZE);
		int count = adapter.getItemsCount();
		// The offset from a row's centre to its baseline, so each text is vertically centred on
		// centerY + i * itemHeight.
		float baseline = -(textPaint.descent() + textPaint.ascent()) / 2;
		// 多画上下各一行，拖动时边缘不留空
		for (int i = -VISIBLE_ITEMS / 2 - 1; i <= VISIBLE_ITEMS / 2 + 1; i++) {
			int index = currentItem + i;
			if (cyclic) {
				index = (index % count + count) % count;
			} else if (index < 0 || index >= count) {
				continue;
			}
			textPaint.setColor(i == 0 ? Color.BLACK : Color.GRAY);
			float y = centerY + i * itemHeight + scrollOffset + baseline;
			canvas.drawText(adapter.getItem(index), getWidth() / 2f, y, textPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (adapter == null || adapter.getItemsCount() == 0) {
			return super.onTouchEvent(event);
		}
		int itemHeight = getItemHeight();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = event.getY();
			// 拖动滚轮时不让外层滚动
			if (getParent() != null) {
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			scrollOffset += event.getY() - lastY;
			lastY = event.getY();
			// 向下拖动露出前面的项，当前项减小
			int steps = (int) (scrollOffset / itemHeight);
			if (steps != 0) {
				scrollOffset -= steps * itemHeight;
				moveTo(currentItem - steps);
			}
			// 不循环时到头不再拖动
			if (!cyclic && (currentItem == 0 && scrollOffset > 0
					|| currentItem == adapter.getItemsCount() - 1 && scrollOffset < 0)) {
				scrollOffset = 0;
			}
			invalidate();
			break;
		default:
			// 松手时对齐到最近的一项
			if (Math.abs(scrollOffset) > itemHeight / 2) {
				moveTo(currentItem - (scrollOffset > 0 ? 1 : -1));
			}
			scrollOffset = 0;
			invalidate();
			break;
		}
		// Returning true for every action, DOWN included, keeps the rest of the gesture coming to
		// this view.
		return true;
	}
}
