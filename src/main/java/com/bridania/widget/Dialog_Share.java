/*
 * Centered share dialog showing a book's name and cover, with five share icons and a close icon.
 * All six icons report to the one listener passed at construction, which tells them apart by view
 * id; the dialog does not act on the clicks itself. setBookInfo fills the title and starts an
 * asynchronous cover load, and it can be called again to reuse the dialog for another book. show
 * adds a night-mode cover sized to the panel.
 */
package com.bridania.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bridania.MApplication;
import com.bridania.R;
import com.bridania.entities.ReadSettingEntity;
import com.nostra13.universalimageloader.core.ImageLoader;

public class Dialog_Share extends Dialog {

    private ImageView imgShareWX;
    private ImageView imgShareYQ;
    private ImageView imgShareWB;
    private ImageView imgShareQQ;
    private ImageView imgShareKJ;
    private ImageView imgBtnClose;
    private ImageView bookImg;
    private TextView txtBookName;
    /**
     * Base for cover URLs, read from MApplication.WebImgUrl once when the dialog is created, so a
     * later change to that value is not seen.
     */
    private String imgUrl = MApplication.WebImgUrl + "upload/book/";
    private ReadSettingEntity settingEntity;
    private RelativeLayout dnCover;
    private RelativeLayout sharePanel;


    public Dialog_Share(Context context, String bookName, int bookid,
                        android.view.View.OnClickListener onClickListener) {
        super(context, R.style.dialog);
        settingEntity = new ReadSettingEntity(context);
        this.initView(context, bookName, bookid, onClickListener);

    }

    public void setBookInfo(String bookName, int bookid) {
        txtBookName.setText("分享《" + bookName + "》");
        // The cover URL is base + id + "/bigcover.jpg"; book id 42 gives WebImgUrl +
        // "upload/book/42/bigcover.jpg".
        String url = imgUrl + bookid + "/bigcover.jpg";
        // ImageLoader is the shared singleton; it fills bookImg when the download or cache lookup
        // finishes rather than blocking here.
        ImageLoader.getInstance().displayImage(url, bookImg);
    }

    private void initView(Context context, String bookName, int bookid,
                          android.view.View.OnClickListener onClickListener) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogView = inflater.inflate(R.layout.book_share, null);
        dnCover = (RelativeLayout) dialogView.findViewById(R.id.dayNightCover);
        sharePanel = (RelativeLayout) dialogView.findViewById(R.id.sharePanel);
        txtBookName = (TextView) dialogView.findViewById(R.id.txtShareBookName);
        imgShareWX = (ImageView) dialogView.findViewById(R.id.imgShareWX);
        imgShareYQ = (ImageView) dialogView.findViewById(R.id.imgShareYQ);
        imgShareWB = (ImageView) dialogView.findViewById(R.id.imgShareWB);
        imgShareQQ = (ImageView) dialogView.findViewById(R.id.imgShareQQ);
        imgShareKJ = (ImageView) dialogView.findViewById(R.id.imgShareQQKJ);
        imgBtnClose = (ImageView) dialogView.findViewById(R.id.imgShareClose);
        bookImg = (ImageView) dialogView.findViewById(R.id.bImg);
        imgShareWB.setOnClickListener(onClickListener);
        imgShareWX.setOnClickListener(onClickListener);
        imgShareQQ.setOnClickListener(onClickListener);
        imgShareKJ.setOnClickListener(onClickListener);
        imgShareYQ.setOnClickListener(onClickListener);
        imgBtnClose.setOnClickListener(onClickListener);
        this.setContentView(dialogView);
        this.setCancelable(true);
        // The back key closes the dialog; outside touches do not.
        this.setCanceledOnTouchOutside(false);
        WindowManager.LayoutParams lp = this.getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.CENTER;
        // The initial title and cover come from the constructor arguments, and the views must be
        // bound above before this call.
        setBookInfo(bookName, bookid);
    }

    @Override
    public void show() {
        if (settingEntity.GetNightStatus()) {
            ViewGroup.LayoutParams layoutParams = dnCover.getLayoutParams();
            // An unconstrained measure gives the panel's preferred height, which the cover copies
            // so both are the same height.
            sharePanel.measure(0, 0);
            layoutParams.height = sharePanel.getMeasuredHeight();
            dnCover.setLayoutParams(layoutParams);
            dnCover.setVisibility(View.VISIBLE);
        } else {
            dnCover.setVisibility(View.GONE);
        }
        super.show();
    }

}
