package com.android.tongyi.zhangguibaoshouyin.report.adapter;

/**
 * Wheel adapter.
 */
public interface WheelAdapter {

    /** 
     * Gets items count
     * @return the count of wheel items
     */
    public int getItemsCount();
    
    /**
     * Gets a wheel item by index.
     * @param index the item index
     * @return the wheel item text or null
     */
    public String getItem(int index);

	/**
	 * Longest item length the wheel must make room for.
	 */
	public int getMaximumLength();
}
