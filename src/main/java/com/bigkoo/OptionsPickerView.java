/*
 * Builds a bottom-sheet picker with a title and up to three wheel columns inside the sheet's
 * content container. Column data, start positions and cyclic flags are handed to WheelOptions.
 * Submit reports the three selected positions to the listener, and either button closes the sheet.
 */
package com.bigkoo;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.bigkoo.view.BasePickerView;
import com.bigkoo.view.WheelOptions;
import com.gk.women.R;

import java.util.ArrayList;

/**
 * 底部弹出的三列联动条件选择器（如省、市、区），确定时回调三列的选中位置
 */
public class OptionsPickerView<T> extends BasePickerView implements View.OnClickListener {
    private final WheelOptions<T> wheelOptions;
    private final TextView tvTitle;
    private OnOptionsSelectListener optionsSelectListener;

    public OptionsPickerView(Context context) {
        super(context);
        // The layout is inflated into contentContainer, so the finds below, which search only that
        // container, see these views.
        LayoutInflater.from(context).inflate(R.layout.pickerview_options, contentContainer);
        findViewById(R.id.btnSubmit).setOnClickListener(this);
        findViewById(R.id.btnCancel).setOnClickListener(this);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        wheelOptions = new WheelOptions<>(findViewById(R.id.optionspicker));
    }

    public void setPicker(ArrayList<T> options1Items, ArrayList<ArrayList<T>> options2Items,
                          ArrayList<ArrayList<ArrayList<T>>> options3Items, boolean linkage) {
        wheelOptions.setPicker(options1Items, options2Items, options3Items, linkage);
    }

    /**
     * Goes through WheelOptions so that, with linkage, the lower columns switch to the chosen
     * parent's children before they are positioned.
     */
    public void setSelectOptions(int option1, int option2, int option3) {
        wheelOptions.setCurrentItems(option1, option2, option3);
    }

    public void setCyclic(boolean cyclic1, boolean cyclic2, boolean cyclic3) {
        wheelOptions.setCyclic(cyclic1, cyclic2, cyclic3);
    }

    public void setTitle(String title) {
        tvTitle.setText(title);
    }

    public void setOnoptionsSelectListener(OnOptionsSelectListener optionsSelectListener) {
        this.optionsSelectListener = optionsSelectListener;
    }

    @Override
    public void onClick(View v) {
        // Cancel, or submit with no listener set, reports nothing; both still dismiss.
        if (v.getId() == R.id.btnSubmit && optionsSelectListener != null) {
            // Positions are already wrapped or clamped into each column's current list, or are 0
            // for an empty column.
            int[] options = wheelOptions.getCurrentItems();
            optionsSelectListener.onOptionsSelect(options[0], options[1], options[2]);
        }
        dismiss();
    }

    public interface OnOptionsSelectListener {
        void onOptionsSelect(int options1, int option2, int options3);
    }
}
