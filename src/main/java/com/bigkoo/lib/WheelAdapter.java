package com.bigkoo.lib;

/**
 * 对滚轮选择器做出的适配器
 */
public interface WheelAdapter {
	/**
	 * 获取该方案中条目的数量
	 * Gets items count
	 * @return the count of wheel items
	 */
	int getItemsCount();
	
	/**
	 * 按索引获取选择器中的条目
	 * Gets a wheel item by index.
	 * @param index the item index
	 * @return the wheel item text or null
	 */
	String getItem(int index);
	
	/**
	 * 获取控件中显示的语句的最大长度   
	 * Gets maximum item length. It is used to determine the wheel width.
	 * If -1 is returned there will be used the default wheel width.
	 * @return the maximum item length or -1
	 */
	int getMaximumLength();
}
