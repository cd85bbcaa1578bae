/*
 * Shows the main reading menu as a four-column grid of eight icon-and-title entries in a focusable
 * popup. Item clicks are passed by position to the hosting ReadActivity, which decides what each
 * entry does. setMode rewrites entry 3 between its night and day label and icon in place and then
 * notifies the adapter, optionally switching night mode in the shared setting. The menu key closes
 * the popup while it is showing.
 */
package com.bridania.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.bridania.R;
import com.bridania.ReadActivity;
import com.bridania.adapter.SettingMenuAdapter;
import com.bridania.entities.ReadSettingEntity;

/**
 * 阅读页面设置
 */
public class SettingMenu extends PopupWindow {

    /**
     * Label and icon pairs that setMode writes into slot 3 of the two arrays.
     */
    private String READ_NIGHT_TEXT = "夜间";
    private String READ_DAY_TEXT = "日间";
    private int READ_NIGHT = R.drawable.icon_read_night;
    private int READ_DAY = R.drawable.icon_read_day;

    /**
     * Titles and icons are paired by index and must stay the same length. Each index is the
     * position sent to settingMenuItemClick, and index 3 is the night/day entry that setMode
     * rewrites.
     */
    private String[] tabTitleList = {"字体", "风格", "亮度", "夜间", "目录", "进度", "滚屏", "设置"};
    private int[] tabIconList = {R.drawable.icon_read_font, R.drawable.icon_read_mode, R.drawable.icon_read_bright,
            R.drawable.icon_read_night, R.drawable.icon_read_directory, R.drawable.icon_read_progress,
            R.drawable.icon_read_startscroll, R.drawable.icon_read_setup};

    private SettingMenuAdapter adapter;
    private ReadSettingEntity settingEntity;

    private LinearLayout mLayout;

    public SettingMenu(final Context context, ReadSettingEntity settingEntity) {
        super(context);
        this.settingEntity = settingEntity;
        GridView gridView = new GridView(context);
        LinearLayout.LayoutParams gviewParam = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        gridView.setLayoutParams(gviewParam);
        gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        gridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
        gridView.setVerticalSpacing(10);
        gridView.setHorizontalSpacing(7);
        gridView.setPadding(10, 5, 10, 5);
        gridView.setGravity(Gravity.CENTER);
        // Eight entries in four columns give two rows.
        gridView.setNumColumns(4);
        adapter = new SettingMenuAdapter(context, tabIconList,
                tabTitleList);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position,
                                    long id) {
                ((ReadActivity) context).settingMenuItemClick(position);
            }
        });

        mLayout = new LinearLayout(context);
        mLayout.setOrientation(LinearLayout.VERTICAL);
        mLayout.addView(gridView);
        // 按菜单键时关闭弹窗
        mLayout.setFocusableInTouchMode(true);
        // Focus in touch mode on the layout, together with setFocusable on the popup below, lets
        // key events reach this listener.
        mLayout.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Consumes the menu key only while the popup is showing; other keys return false
                // and are passed on.
                if (keyCode == KeyEvent.KEYCODE_MENU && isShowing()) {
                    dismiss();
                    return true;
                }
                return false;
            }
        });

        // 设置弹出窗体的View
        this.setContentView(mLayout);
        // 设置弹出窗体的宽
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // 设置弹出窗体的高
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // 实例化一个ColorDrawable颜色为半透明
        ColorDrawable dw = new ColorDrawable(0xde000000);
        // 设置弹出窗体的背景
        this.setBackgroundDrawable(dw);
        // 设置弹出窗体动画效果
        this.setAnimationStyle(R.style.popupWindowPane_bottom);
        // 设为可获取焦点
        this.setFocusable(true);
    }

    /**
     * Measured height of the content, which is 0 until the popup has been laid out.
     */
    public int getLayoutHeight() {
        return mLayout.getHeight();
    }

    /**
     * When turn is true the entry shows the day label and icon, and when false the night ones.
     * Only when isClick is true does the saved setting change as well; otherwise the call just
     * syncs the display.
     */
    public void setMode(boolean turn,boolean isClick) {
        if (turn) {
            tabTitleList[3] = READ_DAY_TEXT;
            tabIconList[3] = READ_DAY;
            if(isClick) {
                settingEntity.setNightOn();
            }
        } else {
            tabTitleList[3] = READ_NIGHT_TEXT;
            tabIconList[3] = READ_NIGHT;
            if(isClick){
                settingEntity.setNightOff();
            }
        }
        adapter.notifyDataSetChanged();
    }
}
