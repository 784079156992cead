/*
 * Full-width dialog attached to the bottom of the window that closes on a tap outside. Its list
 * shows the strings given to addData, and callers fetch the ListView to attach their own item
 * click listener.
 */
package com.coder.kzxt.views;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.gk.women.R;

/**
 * A list of choices shown at the bottom of the screen. The caller handles the row clicks.
 */
public class CustomListDialog extends Dialog {
    private ListView listView;

    public CustomListDialog(Context context) {
        super(context, R.style.DialogBlack);
        setContentView(R.layout.dlg_custom_list);
        Window window = getWindow();
        // Set on the window after setContentView so the dialog spans the screen width while its
        // height follows the content.
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.BOTTOM);
        setCanceledOnTouchOutside(true);
        listView = (ListView) findViewById(R.id.custom_list);
    }

    public void addData(String... items) {
        // Each call sets a new adapter, so rows from an earlier call are dropped.
        listView.setAdapter(new ArrayAdapter<String>(getContext(), R.layout.item_custom_list_dialog, items));
    }

    public ListView getListView() {
        return listView;
    }
}
