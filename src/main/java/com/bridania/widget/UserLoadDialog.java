/*
 * Shows a loading dialog with a fixed layout; the back key can cancel it, but touching outside
 * cannot. The three-argument constructor also puts the given message into progresstext.
 */
package com.bridania.widget;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.bridania.R;

/**
 * 加载等待Dialog
 */

public class UserLoadDialog extends Dialog {

    public UserLoadDialog(Context context) {
        super(context);
        initView(context);
    }

    public UserLoadDialog(Context context, int theme) {
        super(context, theme);
        initView(context);
    }

    public UserLoadDialog(Context context, int theme, String text) {
        super(context, theme);
        initView(context, text);
    }

    private void initView(Context context) {
        setContentView(R.layout.dialog_user_loading);
        setCancelable(true);
        setCanceledOnTouchOutside(false);
    }

    /**
     * Same setup as initView(Context); findViewById works here because setContentView has just
     * inflated the layout.
     */
    private void initView(Context context, String text) {
        setContentView(R.layout.dialog_user_loading);
        setCancelable(true);
        setCanceledOnTouchOutside(false);
        TextView txt = (TextView) findViewById(R.id.progresstext);
        txt.setText(text);
    }
}
