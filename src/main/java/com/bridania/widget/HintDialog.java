/*
 * A dialog that fills the screen: its window is stretched to MATCH_PARENT both ways. A tap on the
 * readHint view dismisses it, and the cancelable argument decides whether the back key also closes
 * it.
 */
package com.bridania.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.bridania.R;

/**
 * 首次阅读的操作引导：左侧上一页、中间菜单、右侧下一页，点一下关闭
 */
public class HintDialog extends Dialog {

	public HintDialog(Context context, boolean cancelable) {
		super(context, R.style.dialog2);
		setContentView(R.layout.dialog_read_hint);
		getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		setCancelable(cancelable);
		findViewById(R.id.readHint).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}
}
