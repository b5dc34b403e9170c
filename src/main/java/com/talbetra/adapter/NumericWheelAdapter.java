package com.talbetra.adapter;

import com.talbetra.view.OnWheelChangedListener;
import com.talbetra.view.WheelView;

/**
 * The numbers min..max for a WheelView. A wheel that is given this adapter reports its current
 * item here, so getValues is the value the wheel shows.
 */
public class NumericWheelAdapter implements WheelAdapter, OnWheelChangedListener {
	private final int minValue;
	private final int maxValue;
	private int current;

	public NumericWheelAdapter(int minValue, int maxValue) {
		this.minValue = minValue;
		this.maxValue = maxValue;
	}

	@Override
	public int getItemsCount() {
		return maxValue - minValue + 1;
	}

	@Override
	public String getItem(int index) {
		if (index < 0 || index >= getItemsCount()) {
			return null;
		}
		return String.valueOf(minValue + index);
	}

	@Override
	public int getMaximumLength() {
		return Math.max(String.valueOf(maxValue).length(), String.valueOf(minValue).length());
	}

	/** The value the wheel shows now, as text. */
	public String getValues() {
		return getItem(current);
	}

	@Override
	public void onChanged(WheelView wheel, int oldValue, int newValue) {
		current = newValue;
	}
}
