package com.talbetra.adapter;

/** Wheel adapter interface */
public interface WheelAdapter {

	/** Gets items count */
	public int getItemsCount();

	/** Gets a wheel item by index */
	public String getItem(int index);

	/** Gets maximum item length. It is used to determine the wheel width. */
	public int getMaximumLength();

}
