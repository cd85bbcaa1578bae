/*
 * Inflates the loading layout in the caller's theme; back may close it, but a tap outside may not.
 */
package com.bridania.widget;

import android.app.Dialog;
import android.content.Context;

import com.bridania.R;

/**
 * 请求网络时的等待框（返回键可取消，点外部不取消）
 */
public class LoadDialog extends Dialog {

    public LoadDialog(Context context, int theme) {
        super(context, theme);
        setContentView(R.layout.dialog_user_loading);
        setCancelable(true);
        setCanceledOnTouchOutside(false);
    }
}
