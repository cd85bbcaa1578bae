/*
 * Lets the reader set screen brightness with a slider shown in a popup. The constructor inflates
 * the layout and seeds the slider from the shared ReadSettingEntity. Every later progress change
 * is written back into that entity and passed on to the hosting activity. Because the listener
 * casts the context, the context passed in must be a ReadActivity.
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
 * 调整页面亮度
 */
public class SettingBrightness extends PopupWindow {

    private SeekBar brightnesssSeekBar;//进度条

    public SettingBrightness(final Context context, final ReadSettingEntity setting) {
        super(context);
        //获取布局加载器
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.booksetting_changebrightness,
                null);

        //亮度
        brightnesssSeekBar = (SeekBar) view.findViewById(R.id.brightnesssSeekBar);
        // The slider value is saved and applied without scaling, so 0 to 255 is also the range of
        // brightness values this popup can store.
        brightnesssSeekBar.setMax(255);//最大值255
        brightnesssSeekBar.setProgress(setting.getBrightness());
        // The listener is attached after setProgress, so seeding the slider with the stored value
        // does not write back to the setting or call the activity.
        brightnesssSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                // fromUser is not checked, so any progress change updates the entity first and
                // then applies the same level through the activity.
                setting.setBrightness(progress);
                ((ReadActivity) context).setBrightness(progress);
            }
        });

        // 设置弹出窗体的View
        this.setContentView(view);
        // 设置弹出窗体的宽
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // 设置弹出窗体的高
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // 设置弹出窗体动画效果
        this.setAnimationStyle(R.style.popupWindowPane_alpha);
        // 实例化一个ColorDrawable颜色为半透明
        ColorDrawable dw = new ColorDrawable(0xde000000);
        // 设置弹出窗体的背景
        this.setBackgroundDrawable(dw);

    }

}
