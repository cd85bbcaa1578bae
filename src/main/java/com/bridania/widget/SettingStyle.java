/*
 * Chooses the page background and the page-turn style through two radio groups. A background
 * choice becomes an index 0–4 sent to ReadActivity.setStyle. A turn-style choice becomes code 1, 3
 * or 2, which is saved in the shared ReadSettingEntity and then sent to the activity. Both groups
 * are first checked from the stored setting with the shared isAbort flag raised, so that first
 * check is not treated as a user change.
 */
package com.bridania.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RadioGroup;

import com.bridania.R;
import com.bridania.ReadActivity;
import com.bridania.entities.ReadSettingEntity;

/**
 * 调整背景颜色
 */
public class SettingStyle extends PopupWindow {

    /**
     * Indexed by the background flag 0 to 4: 0 is an image, and 1 to 4 are the colour ids that
     * setBg matches against.
     */
    public static final int[] backImages = {R.drawable.reading_bg_4, R.color.read_bg2,
            R.color.read_bg3, R.color.read_bg4, R.color.read_bg5};

    public static final int[] fontClolors = {-12962519, -13552335,
            Color.BLACK, -11386591, -7040364};

    /**
     * Set to true by setBg and setChangePage around their check() calls, so both listeners ignore
     * the callbacks those calls trigger.
     */
    private boolean isAbort = false;

    public SettingStyle(final Context context, final ReadSettingEntity setting) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.booksetting_style, null);
        //背景
        rgBg = (RadioGroup) view.findViewById(R.id.rgBg);
        rgBg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (isAbort) {
                    return;
                }
                // rbBg1 or any other id falls through to 0.
                int flag = 0;
                switch (checkedId) {
                    case R.id.rbBg2:
                        flag = 1;
                        break;
                    case R.id.rbBg3:
                        flag = 2;
                        break;
                    case R.id.rbBg4:
                        flag = 3;
                        break;
                    case R.id.rbBg5:
                        flag = 4;
                        break;
                    default:
                        flag = 0;
                        break;
                }
                ((ReadActivity) context).setStyle(flag);
            }
        });
        // Runs after the listener is attached, so only isAbort stops this from calling setStyle.
        setBg(setting.getBackgroudImage());

        //翻页方式
        radioGroup = (RadioGroup) view.findViewById(R.id.radioGroup);
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (isAbort) {
                    return;
                }
                // style1 or any other id gives 1. style2 maps to 3 and style3 to 2, matching the
                // reverse mapping in setChangePage.
                int flag = 1;
                switch (checkedId) {
                    case R.id.style2:
                        flag = 3;
                        break;
                    case R.id.style3:
                        flag = 2;
                        break;
                }
                // Unlike the background group, this group saves to the setting itself before
                // notifying the activity.
                setting.setChangePage(flag);
                ((ReadActivity) context).setChangePage(flag);
            }
        });
        int changePage = setting.getChangePage();
        setChangePage(changePage);

        // 设置View
        this.setContentView(view);
        // 设置宽
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // 设置高
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // 设置动画效果
        this.setAnimationStyle(R.style.popupWindowPane_alpha);
        // 实例化一个ColorDrawable颜色为半透明
        ColorDrawable dw = new ColorDrawable(0xde000000);
        // 设置弹出窗体的背景
        this.setBackgroundDrawable(dw);
    }

    /**
     * Declared after the constructor but assigned in it before setBg and setChangePage use them.
     */
    private RadioGroup rgBg;
    private RadioGroup radioGroup;

    /**
     * Inverse of the turn-style listener: 2 checks style3, 3 checks style2, and any other value
     * checks style1.
     */
    private void setChangePage(int page) {
        isAbort = true;
        switch (page) {
            case 2:
                radioGroup.check(R.id.style3);
                break;
            case 3:
                radioGroup.check(R.id.style2);
                break;
            default:
                radioGroup.check(R.id.style1);
                break;
        }
        isAbort = false;
    }

    /**
     * bg is a stored resource id. Only the four colour ids have their own button, so the image
     * background or any unknown value selects rbBg1.
     */
    private void setBg(int bg) {
        isAbort = true;
        switch (bg) {
            case R.color.read_bg2:
                rgBg.check(R.id.rbBg2);
                break;
            case R.color.read_bg3:
                rgBg.check(R.id.rbBg3);
                break;
            case R.color.read_bg4:
                rgBg.check(R.id.rbBg4);
                break;
            case R.color.read_bg5:
                rgBg.check(R.id.rbBg5);
                break;
            default:
                rgBg.check(R.id.rbBg1);
                break;
        }
        isAbort = false;
    }

}
