/*
 * Offers text appearance controls: font size buttons, a line-spacing slider and a text colour
 * picker dialog. Each control writes straight into the shared ReadSettingEntity and then asks the
 * hosting ReadActivity to reload the page so the change shows. The colour dialog is built once in
 * the constructor by setFontColor and is only shown on click, so its picker starts from the colour
 * held when this popup was created. The context must be a ReadActivity for the casts in the
 * callbacks to succeed.
 */
package com.bridania.widget;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bridania.R;
import com.bridania.ReadActivity;
import com.bridania.entities.ReadSettingEntity;

/**
 * 更改字体
 */
public class SettingFont extends PopupWindow implements View.OnClickListener {

    /**
     * Colour dialog built once by setFontColor and shown again on every colour button click.
     */
    private Dialog dialog;
    private LinearLayout layout;
    private ColorPickerDialog colorPickerDialog;
    private SeekBar vsSeekBar;//文字间距

    private Context context;
    private ReadSettingEntity setting;
    private TextView fontSize;

    public SettingFont(final Context context,
                       final ReadSettingEntity setting) {
        super(context);
        this.context = context;
        this.setting = setting;
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.booksetting_changefont, null);
        //颜色选择器
        view.findViewById(R.id.fontcolorpicker).setOnClickListener(this);
        //增加字体
        view.findViewById(R.id.fontSizeAdd).setOnClickListener(this);
        //减少字体
        view.findViewById(R.id.fontSizeReduce).setOnClickListener(this);

        // The label also holds the working size: fontSizeAdd and fontSizeReduce parse it back
        // rather than reading the setting.
        fontSize = (TextView) view.findViewById(R.id.fontSize);
        fontSize.setText(String.valueOf(setting.getFontSize()));

        //文字间距
        vsSeekBar = (SeekBar) view.findViewById(R.id.verticalspaceseekbar);
        vsSeekBar.setMax(50);
        // The slider shows half the stored spacing, truncated: spacing 30 shows as 15, and spacing
        // 31 also shows as 15.
        vsSeekBar.setProgress((int) (setting.getVerticalSpacing() * 0.5));
        vsSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                // Doubles the slider value back to spacing, so saved values are even and lie
                // between 0 and 100. Progress 15 saves 30, and each change reloads the page.
                setting.setVerticalSpacing(progress * 2);
                ((ReadActivity) context).reloadPage();
            }
        });
        //初始化字体颜色（设置字体颜色）
        setFontColor();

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

    /**
     * Builds the colour dialog without showing it: a ColorPickerDialog view seeded with the
     * current text colour, centred in a padded vertical layout. Confirm copies the picked colour
     * into both the text colour and the info text colour and then reloads the page. Cancel only
     * closes the dialog.
     */
    private void setFontColor() {
        colorPickerDialog = new ColorPickerDialog(context, null,
                setting.getTextColor());
        layout = new LinearLayout(context);
        layout.setPadding(20, 20, 20, 20);
        layout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER_HORIZONTAL;
        colorPickerDialog.setLayoutParams(lp);
        layout.addView(colorPickerDialog);
        dialog = new AlertDialog.Builder(context).setTitle("请选择颜色")
                .setView(layout)
                .setPositiveButton("确认", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //字体颜色
                        setting.setTextColor(colorPickerDialog.getColor());
                        //信息文字颜色
                        setting.setInfoTextColor(colorPickerDialog.getColor());
                        //重新加载当前页，即更改了文字颜色
                        ((ReadActivity) context).reloadPage();
                        // This dialog is the DialogInterface parameter, which shadows the field of
                        // the same name.
                        dialog.dismiss();
                    }
                }).setNegativeButton("取消", null).create();
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id; only the three views registered in the constructor send clicks
        // here.
        switch (v.getId()) {
            case R.id.fontSizeAdd:
                fontSizeAdd();
                break;
            case R.id.fontSizeReduce:
                fontSizeReduce();
                break;
            case R.id.fontcolorpicker:
                dialog.show();
                break;
        }
    }

    /**
     * Raises the size by one up to a cap of 70: 69 becomes 70, and a click at 70 does nothing. The
     * label, the setting and the page are updated in that order.
     */
    private void fontSizeAdd() {
        int size = Integer.parseInt(fontSize.getText().toString().trim());
        if (size >= 70) {
            return;
        }
        size++;
        fontSize.setText(String.valueOf(size));
        setting.setFontSize(size);
        ((ReadActivity) context).reloadPage();
    }

    /**
     * Mirrors fontSizeAdd with a floor of 20: 21 becomes 20, and a click at 20 is ignored.
     */
    private void fontSizeReduce() {
        int size = Integer.parseInt(fontSize.getText().toString().trim());
        if (size <= 20) {
            return;
        }
        size--;
        fontSize.setText(String.valueOf(size));
        setting.setFontSize(size);
        ((ReadActivity) context).reloadPage();
    }

}
