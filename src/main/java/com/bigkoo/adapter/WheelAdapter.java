package com.bigkoo.adapter;

public interface WheelAdapter<T> {
    /**
     * Gets items count
     *
     * @return the count of wheel items
     */
    public int getItemsCount();

    /**
     * Gets a wheel item by index.
     *
     * @param index the item index
     * @return the wheel item text or null
     */
    public T getItem(int index);
    /**
     * Returns the position of the given item among the wheel's items.
     */
    public int indexOf(T o);
}
