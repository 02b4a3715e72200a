package com.solsavio.mobile.custom;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.app.Activity;

/** A spinner with a message. */
public class GrProgressDialog extends Dialog {

    private final String msg;

    public GrProgressDialog(Activity context, int themeResId, String msg) {
        super(context, themeResId);
        this.msg = msg;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        layout.setPadding(40, 30, 40, 30);
        layout.addView(new ProgressBar(getContext()));
        TextView text = new TextView(getContext());
        text.setText(msg);
        text.setPadding(30, 0, 0, 0);
        layout.addView(text);
        setContentView(layout);
    }
}
