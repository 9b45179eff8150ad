package com.galnovik.educloud.view.wheelview;

/**
 * 数字滚轮的数据：第 index 项为 min + index，按 format 格式化
 */
public class NumericWheelAdapter {

	private int minValue;
	private int maxValue;
	private String format;

	/**
	 * @param minValue 最小值
	 * @param maxValue 最大值
	 * @param format 格式，如 "%02d"
	 */
	public NumericWheelAdapter(int minValue, int maxValue, String format) {
		this.minValue = minValue;
		this.maxValue = maxValue;
		this.format = format;
	}

	public int getItemsCount() {
		return maxValue - minValue + 1;
	}

	public String getItem(int index) {
		if (index >= 0 && index < getItemsCount()) {
			return String.format(format, minValue + index);
		}
		return null;
	}

	/**
	 * 最长一项的字符数
	 */
	public int getMaximumLength() {
		return Math.max(String.format(format, minValue).length(), String.format(format, maxValue).length());
	}
}
