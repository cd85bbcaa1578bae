/*
 * Centered agreement dialog that neither the back key nor an outside touch can close, so it stays
 * until code calls dismiss. Its text is a SpannableString in which two fixed character ranges are
 * underlined, coloured blue and made clickable, each opening browserActivity with a different
 * showinfo extra. Both buttons report to the listener passed at construction, and show lays a
 * night-mode cover over the panel when that setting is on.
 */
package com.bridania.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bridania.R;
import com.bridania.browserActivity;
import com.bridania.entities.ReadSettingEntity;

public class Dialog_Agreement extends Dialog {
    private Button btnNext, btnOk;
    RelativeLayout dnCover;
    RelativeLayout sharePanel;
    private TextView tAgreement;
    private ReadSettingEntity settingEntity;

    public Dialog_Agreement(final Context context,
                            android.view.View.OnClickListener onClickListener) {
        super(context, R.style.dialog);
        settingEntity = new ReadSettingEntity(context);
        this.initView(context, onClickListener);
    }

    private void initView(Context context,
                          android.view.View.OnClickListener onClickListener) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogView = inflater.inflate(R.layout.dialog_agreement, null);
        dnCover = (RelativeLayout) dialogView.findViewById(R.id.dayNightCover);
        sharePanel = (RelativeLayout) dialogView.findViewById(R.id.sharePanel);
        btnNext = (Button) dialogView.findViewById(R.id.btnNext);
        btnOk = (Button) dialogView.findViewById(R.id.btnOk);
        tAgreement = (TextView) dialogView.findViewById(R.id.txtAgreement);
        tAgreement.setText(getClickableSpan(context));
        //加上下面这条代码就可以让TextView中的超链接生效了
        tAgreement.setMovementMethod(LinkMovementMethod.getInstance());
        btnOk.setOnClickListener(onClickListener);
        btnNext.setOnClickListener(onClickListener);
        this.setContentView(dialogView);
        this.setCancelable(false);
        this.setCanceledOnTouchOutside(false);
        WindowManager.LayoutParams lp = this.getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.CENTER;
    }

    private SpannableString getClickableSpan(final Context context) {
        // The span ranges below are hard-coded char offsets into this literal; editing the text
        // shifts the characters, so the ranges must be recounted or the links will cover the wrong
        // text.
        String use = "我们非常重视您的隐私保护和个人信息保护。在您使用喵星人客户端阅读提供的服务之前，请务必认真的阅读《用户协议》与《隐私政策》全部条款，您点击“同意”即表示您已阅读并同意以上协议的全部内容。";
        SpannableString spanableInfo = new SpannableString(use);
        // Ranges are end-exclusive, so 48-54 covers the six chars at indices 48 to 53, and 55-61
        // likewise covers six; with SPAN_EXCLUSIVE_EXCLUSIVE, text inserted at either edge does
        // not extend a span.
        spanableInfo.setSpan(new UnderlineSpan(), 48, 54, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanableInfo.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent it = new Intent(context, browserActivity.class);
                // showinfo 1 marks the first link; the second link sends 2.
                it.putExtra("showinfo", 1);
                context.startActivity(it);
            }
        }, 48, 54, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanableInfo.setSpan(new ForegroundColorSpan(Color.BLUE), 48, 54, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanableInfo.setSpan(new UnderlineSpan(), 55, 61, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanableInfo.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent it = new Intent(context, browserActivity.class);
                it.putExtra("showinfo", 2);
                context.startActivity(it);
            }
        }, 55, 61, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanableInfo.setSpan(new ForegroundColorSpan(Color.BLUE), 55, 61, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spanableInfo;
    }

    @Override
    public void show() {
        // Night status is read on each show, so the cover follows the current setting.
        if (settingEntity.GetNightStatus()) {
            ViewGroup.LayoutParams layoutParams = dnCover.getLayoutParams();
            sharePanel.measure(0,0);
            // The cover is made 280 pixels (35*8) taller than the panel's unconstrained measured
            // height; a panel measuring 600 gives an 880-pixel cover.
            layoutParams.height = sharePanel.getMeasuredHeight()+35*8;
            dnCover.setLayoutParams(layoutParams);
            dnCover.setVisibility(View.VISIBLE);
        } else {
            dnCover.setVisibility(View.GONE);
        }
        super.show();
    }
}
