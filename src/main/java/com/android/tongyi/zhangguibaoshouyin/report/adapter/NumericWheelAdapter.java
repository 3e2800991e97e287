package com.android.tongyi.zhangguibaoshouyin.report.adapter;

/**
 * Wheel items for the whole numbers from minValue to maxValue, both included; item 0 is minValue.
 */
public class NumericWheelAdapter implements WheelAdapter {

	private final int minValue;
	private final int maxValue;

	public NumericWheelAdapter(int minValue, int maxValue) {
		this.minValue = minValue;
		this.maxValue = maxValue;
	}

	@Override
	public int getItemsCount() {
		// Both ends count, so the range 1 to 12 gives 12 items.
		return maxValue - minValue + 1;
	}

	@Override
	public String getItem(int index) {
		// An index outside the range gives null instead of throwing.
		if (index >= 0 && index < getItemsCount()) {
			return Integer.toString(minValue + index);
		}
		return null;
	}

	@Override
	public int getMaximumLength() {
		// This is the widest label in characters: 1 to 12 gives 2.
		return Math.max(Integer.toString(minValue).length(), Integer.toString(maxValue).length());
	}
}
