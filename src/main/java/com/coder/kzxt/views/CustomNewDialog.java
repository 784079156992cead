/*
 * The one-argument constructor inflates the standard message layout, finds its views and gives
 * both buttons a dismiss-only listener. The layout constructors only set the content, the window
 * size and the position. setButtonOne, setMessage, setRightText and the click setters use views
 * found only by the one-argument constructor, so call them only on dialogs built that way.
 */
package com.coder.kzxt.views;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.gk.women.R;

/**
 * A message dialog with a left (cancel) and a right (confirm) button, or a dialog showing the
 * layout it is given. Both buttons dismiss it until a click listener is set.
 */
public class CustomNewDialog extends Dialog {
    private TextView message;
    private TextView leftTextView;
    private TextView rightTextView;
    private View grayLine;

    public CustomNewDialog(Context context) {
        // Delegates to the layout constructor first, because findViewById can only find views once
        // setContentView has run.
        this(context, R.layout.dlg_custom_new_view);
        message = (TextView) findViewById(R.id.message);
        leftTextView = (TextView) findViewById(R.id.leftTextView);
        rightTextView = (TextView) findViewById(R.id.rightTextView);
        grayLine = findViewById(R.id.grayLine);
        setLeftClick(null);
        // Passing null puts the default dismiss listener on both buttons.
        setRightClick(null);
    }

    public CustomNewDialog(Context context, int layout) {
        this(context, layout, Gravity.CENTER);
    }

    public CustomNewDialog(Context context, int layout, int gravity) {
        super(context, R.style.DialogBlack);
        setContentView(layout);
        Window window = getWindow();
        // Full width with content height. Gravity places the dialog, centered unless a gravity is
        // given.
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setGravity(gravity);
        setCanceledOnTouchOutside(true);
    }

    /** true leaves only the right button. */
    public void setButtonOne(boolean isShowOneButton) {
        leftTextView.setVisibility(isShowOneButton ? View.GONE : View.VISIBLE);
        // The gray line and the left button switch together, and false shows both again.
        grayLine.setVisibility(isShowOneButton ? View.GONE : View.VISIBLE);
    }

    public void setMessage(String messageString) {
        message.setText(messageString);
    }

    public void setRightText(String string) {
        rightTextView.setText(string);
    }

    public void setLeftClick(View.OnClickListener click) {
        // A listener given here replaces the dismiss one, so it must call dismiss itself if the
        // dialog should close.
        leftTextView.setOnClickListener(click != null ? click : new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public void setRightClick(View.OnClickListener click) {
        rightTextView.setOnClickListener(click != null ? click : new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
