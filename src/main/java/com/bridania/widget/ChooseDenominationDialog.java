/*
 * Bottom-anchored dialog offering six fixed recharge amounts for one payment type. At construction
 * the hosting context is cast to ChooseDenomination, and each amount button calls its goToRecharge
 * with the type stored by setType and the amount; the dialog does not dismiss itself after a
 * choice. setType also switches the title and hint text, and show overlays a cover view when the
 * night setting is on.
 */
package com.bridania.widget;

import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bridania.R;
import com.bridania.entities.ReadSettingEntity;
import com.bridania.entities.constant.ReadConstant;

public class ChooseDenominationDialog extends Dialog implements
        View.OnClickListener {
    private RelativeLayout dnCover;
    private TextView tvTitle;
    private View hintLayout;
    private TextView hintContent;
    /**
     * Callback target taken from the constructor's context, so that context must implement
     * ChooseDenomination or construction fails with a ClassCastException.
     */
    private ChooseDenomination chooseDenomination;
    /**
     * Payment type passed back to goToRecharge; it stays 0 until setType is called, so call
     * setType before showing.
     */
    private int type;
    private ReadSettingEntity settingEntity;

    public ChooseDenominationDialog(Context context) {
        super(context);
        initView(context);
    }

    public ChooseDenominationDialog(Context context, int theme) {
        super(context, theme);
        initView(context);
    }

    private void initView(Context context) {
        chooseDenomination = (ChooseDenomination) context;
        settingEntity = new ReadSettingEntity(context);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogView = inflater.inflate(
                R.layout.order_recharge_denomination, null);
        tvTitle = (TextView) dialogView.findViewById(R.id.tvTitle);
        hintLayout = dialogView.findViewById(R.id.hintLayout);
        hintContent = (TextView) hintLayout.findViewById(R.id.hintContent);
        dnCover = (RelativeLayout) dialogView.findViewById(R.id.dayNightCover);
        dialogView.findViewById(R.id.close).setOnClickListener(this);
        dialogView.findViewById(R.id.money_10).setOnClickListener(this);
        dialogView.findViewById(R.id.money_500).setOnClickListener(this);
        dialogView.findViewById(R.id.money_30).setOnClickListener(this);
        dialogView.findViewById(R.id.money_50).setOnClickListener(this);
        dialogView.findViewById(R.id.money_100).setOnClickListener(this);
        dialogView.findViewById(R.id.money_200).setOnClickListener(this);
        this.setContentView(dialogView);
        this.setCancelable(true);
        // The back key and touches outside both close the dialog without any call to
        // chooseDenomination.
        this.setCanceledOnTouchOutside(true);
        DisplayMetrics outMetrics = new DisplayMetrics();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay().getMetrics(outMetrics);
        Window w = this.getWindow();
        WindowManager.LayoutParams lp = w.getAttributes();
        // Window height is three quarters of the screen height, truncated; a display 1920 pixels
        // tall gives 1440.
        lp.height = (int) (outMetrics.heightPixels * 0.75f);
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.gravity = Gravity.BOTTOM;
        w.setWindowAnimations(R.style.popupWindowPane_bottom);
    }

    public void setType(int type) {
        this.type = type;
        String floatTitle = "";
        // Only TYPE_ZHIFUBAO shows the hint line; every other value hides it and gets the
        // recharge_weixin title.
        if (type == ReadConstant.TYPE_ZHIFUBAO) {
            hintLayout.setVisibility(View.VISIBLE);
            hintContent
                    .setText(getContext().getString(R.string.recharge_zhifubao_hint));
            floatTitle = getContext().getString(R.string.recharge_zhifubao);
        } else {
            hintLayout.setVisibility(View.GONE);
            floatTitle = getContext().getString(R.string.recharge_weixin);
        }
        tvTitle.setText(floatTitle);
    }

    @Override
    public void onClick(View v) {
        // Each amount button forwards a hard-coded value, and the dialog stays open after the
        // call.
        switch (v.getId()) {
            case R.id.money_10:
                chooseDenomination.goToRecharge(type, 10);
                break;

            case R.id.money_500:
                chooseDenomination.goToRecharge(type, 500);
                break;

            case R.id.money_30:
                chooseDenomination.goToRecharge(type, 30);
                break;

            case R.id.money_50:
                chooseDenomination.goToRecharge(type, 50);
                break;

            case R.id.money_100:
                chooseDenomination.goToRecharge(type, 100);
                break;

            case R.id.money_200:
                chooseDenomination.goToRecharge(type, 200);
                break;

            case R.id.close:
                if (this.isShowing()) {
                    this.dismiss();
                }
                break;
        }
    }

    /**
     * Implemented by the context passed to the constructor; amount is one of 10, 30, 50, 100, 200
     * or 500.
     */
    public interface ChooseDenomination {
        void goToRecharge(int type, int amount);
    }

    @Override
    public void show() {
        // Night status is read on every show, so a change to that setting since construction is
        // picked up the next time the dialog appears.
        if (settingEntity.GetNightStatus()) {
            dnCover.setVisibility(View.VISIBLE);
        } else {
            dnCover.setVisibility(View.GONE);
        }
        super.show();
    }
}
