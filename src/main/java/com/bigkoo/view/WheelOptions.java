/*
 * Binds three wheels to nested lists. Column one shows the top list, column two shows the children
 * of one top item, and column three shows the children of one second-level item. With linkage on,
 * a stop on column one refills columns two and three from its children at their first item, and a
 * stop on column two refills column three. Without linkage, the lower columns keep the lists of
 * the first items.
 */
package com.bigkoo.view;

import android.view.View;

import com.bigkoo.adapter.ArrayWheelAdapter;
import com.bigkoo.lib.WheelView;
import com.bigkoo.listener.OnItemSelectedListener;
import com.gk.women.R;

import java.util.ArrayList;

/**
 * 三个联动的滚轮：第一列选中后第二列换成它的子项，第二列选中后第三列换成它的子项
 */
public class WheelOptions<T> {
    private final WheelView wv_option1;
    private final WheelView wv_option2;
    private final WheelView wv_option3;
    private ArrayList<ArrayList<T>> mOptions2Items;
    private ArrayList<ArrayList<ArrayList<T>>> mOptions3Items;
    private boolean linkage;

    public WheelOptions(View view) {
        wv_option1 = (WheelView) view.findViewById(R.id.options1);
        wv_option2 = (WheelView) view.findViewById(R.id.options2);
        wv_option3 = (WheelView) view.findViewById(R.id.options3);
    }

    public void setPicker(ArrayList<T> options1Items, ArrayList<ArrayList<T>> options2Items,
                          ArrayList<ArrayList<ArrayList<T>>> options3Items, boolean linkage) {
        this.mOptions2Items = options2Items;
        this.mOptions3Items = options3Items;
        this.linkage = linkage;
        wv_option1.setAdapter(new ArrayWheelAdapter<>(options1Items));
        wv_option1.setCurrentItem(0);
        // Needs at least one entry at each level, because the first children are shown up front.
        wv_option2.setAdapter(new ArrayWheelAdapter<>(options2Items.get(0)));
        wv_option2.setCurrentItem(0);
        wv_option3.setAdapter(new ArrayWheelAdapter<>(options3Items.get(0).get(0)));
        wv_option3.setCurrentItem(0);
        if (linkage) {
            wv_option1.setOnItemSelectedListener(new OnItemSelectedListener() {
                @Override
                public void onItemSelected(int index) {
                    // Selections in the lower columns restart at 0 whenever their parent changes.
                    showOptions2(index, 0);
                    showOptions3(index, 0, 0);
                }
            });
            wv_option2.setOnItemSelectedListener(new OnItemSelectedListener() {
                @Override
                public void onItemSelected(int index) {
                    // Column one's position is read back from its wheel, already wrapped or
                    // clamped.
                    showOptions3(wv_option1.getCurrentItem(), index, 0);
                }
            });
        }
    }

    private void showOptions2(int option1, int option2) {
        wv_option2.setAdapter(new ArrayWheelAdapter<>(mOptions2Items.get(option1)));
        wv_option2.setCurrentItem(option2);
    }

    private void showOptions3(int option1, int option2, int option3) {
        wv_option3.setAdapter(new ArrayWheelAdapter<>(mOptions3Items.get(option1).get(option2)));
        wv_option3.setCurrentItem(option3);
    }

    public void setCurrentItems(int option1, int option2, int option3) {
        wv_option1.setCurrentItem(option1);
        // Setting a wheel's item doesn't fire its listener, so the lower columns are refilled here
        // before being positioned.
        if (linkage) {
            showOptions2(option1, option2);
            showOptions3(option1, option2, option3);
        } else {
            wv_option2.setCurrentItem(option2);
            wv_option3.setCurrentItem(option3);
        }
    }

    public void setCyclic(boolean cyclic1, boolean cyclic2, boolean cyclic3) {
        wv_option1.setCyclic(cyclic1);
        wv_option2.setCyclic(cyclic2);
        wv_option3.setCyclic(cyclic3);
    }

    public int[] getCurrentItems() {
        return new int[]{wv_option1.getCurrentItem(), wv_option2.getCurrentItem(), wv_option3.getCurrentItem()};
    }
}
