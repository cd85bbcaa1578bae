/*
 * A full-width bottom popup. Its seek bar writes the speed straight into a ReadSettingEntity on
 * each change, and its stop button calls stopAutoChange on the host Context, which must be a
 * ReadActivity for that cast to hold.
 */
package com.bridania.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.SeekBar;

import com.bridania.R;
import com.bridania.ReadActivity;
import com.bridania.entities.ReadSettingEntity;

/**
 * 自动滚屏菜单：调速度（1..10，关闭菜单后按新速度继续），退出自动滚屏
 */
public class SettingAutoRead extends PopupWindow {

	public SettingAutoRead(final Context context) {
		super(context);
		final ReadSettingEntity setting = new ReadSettingEntity(context);
		View view = LayoutInflater.from(context).inflate(R.layout.booksetting_autoread, null);
		SeekBar speed = (SeekBar) view.findViewById(R.id.autoReadSpeed);
		// Progress 0..9 maps to speed 1..10 by an offset of one each way: a stored speed of 4
		// shows as progress 3, and progress 9 saves 10.
		speed.setMax(9);
		speed.setProgress(setting.getAutoPlayRealTime() - 1);
		speed.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Saved on each change without waiting for the finger to lift, which is why the
				// two tracking callbacks stay empty.
				setting.setAutoPlayRealTime(progress + 1);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		});
		view.findViewById(R.id.autoReadStop).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((ReadActivity) context).stopAutoChange();
			}
		});
		setContentView(view);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setAnimationStyle(R.style.popupWindowPane_bottom);
		setBackgroundDrawable(new ColorDrawable(0xde000000));
	}
}
