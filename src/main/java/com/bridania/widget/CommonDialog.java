/*
 * Reusable bottom-anchored confirm dialog with a title, a message and OK/Cancel buttons. Both
 * buttons report to the single listener passed at construction, which tells them apart by view id.
 * show sizes a night-mode cover to the content panel before displaying.
 */
package com.bridania.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bridania.R;
import com.bridania.entities.ReadSettingEntity;

public class CommonDialog extends Dialog {
    private TextView tvTitle;
    private TextView tvMessages;
    private RelativeLayout dnCover;
    private RelativeLayout sharePanel;
    private ReadSettingEntity settingEntity;


    public CommonDialog(Context context,
                        int theme, android.view.View.OnClickListener onClickListener) {
        super(context, theme);
        this.initView(context, onClickListener);
    }

    public CommonDialog(Context context, android.view.View.OnClickListener onClickListener) {
        // Without an explicit theme the R.style.dialog style is used.
        this(context, R.style.dialog, onClickListener);
    }

    private void initView(Context context,
                          android.view.View.OnClickListener onClickListener) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogView = inflater.inflate(R.layout.dialog_common, null);
        dnCover = (RelativeLayout) dialogView.findViewById(R.id.dayNightCover);
        sharePanel = (RelativeLayout) dialogView.findViewById(R.id.sharePanel);
        tvTitle = (TextView) dialogView.findViewById(R.id.tvTitle);
        tvMessages = (TextView) dialogView.findViewById(R.id.tvMessage);
        settingEntity = new ReadSettingEntity(context);
        // Neither button is wired to dismiss here, so closing after a choice is left to the
        // listener.
        dialogView.findViewById(R.id.btn_ok).setOnClickListener(onClickListener);
        dialogView.findViewById(R.id.btn_cancel).setOnClickListener(
                onClickListener);
        this.setContentView(dialogView);
        this.setCancelable(true);
        // The back key cancels, but a touch outside the window does not.
        this.setCanceledOnTouchOutside(false);
        Window w = this.getWindow();
        WindowManager.LayoutParams lp = w.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.gravity = Gravity.BOTTOM;
        w.setWindowAnimations(R.style.popupWindowPane_bottom);
    }

    public void setMsgTitle(String msg) {
        tvTitle.setText(msg);
    }

    /**
     * The int overloads take a string resource id, not a number to display.
     */
    public void setMsgTitle(int msg) {
        tvTitle.setText(msg);
    }

    public void setMessages(String msg) {
        tvMessages.setText(msg);
    }

    public void setMessages(int msg) {
        tvMessages.setText(msg);
    }

    @Override
    public void show() {
        // The setting is read on each show, so the cover follows the current night-mode state.
        if (settingEntity.GetNightStatus()) {
            ViewGroup.LayoutParams layoutParams = dnCover.getLayoutParams();
            // measure(0,0) passes UNSPECIFIED specs, so the panel reports its unconstrained
            // preferred height, and the cover copies it so both are equally tall.
            sharePanel.measure(0,0);
            layoutParams.height = sharePanel.getMeasuredHeight();
            dnCover.setLayoutParams(layoutParams);
            dnCover.setVisibility(View.VISIBLE);
        } else {
            dnCover.setVisibility(View.GONE);
        }
        super.show();
    }

}
