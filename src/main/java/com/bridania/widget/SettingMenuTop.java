/*
 * Builds the top bar of the reading menu: a title, a close button, favourite and share buttons,
 * and a batch-purchase link. The buttons delegate to the hosting ReadActivity. The purchase link
 * opens an OrderBatchDialog for the current book and chapter when a user is logged in, and
 * otherwise starts the login screen. bookId and chapterId are kept in fields rather than captured
 * parameters, so setBookChapter can retarget the bar without rebuilding it.
 */
package com.bridania.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bridania.LoginActivityOther;
import com.bridania.R;
import com.bridania.ReadActivity;
import com.bridania.local.UserLocal;

/**
 * 阅读设置顶部菜单
 * <p/>
 */
public class SettingMenuTop extends PopupWindow {

    private RelativeLayout relBookFavPanel;//阅读页菜单顶部分享、收藏等父容器
    private Button btnBookFav, btnShare, btnClose;//收藏、分享、关闭
    private TextView txtBuy;//批量购买按钮
    /**
     * Read at click time by the purchase listener, so values set by setBookChapter apply on the
     * next click.
     */
    int bookId, chapterId;
    /**
     * Created on the first logged-in purchase click and reused afterwards.
     */
    OrderBatchDialog orderBatchDialog;

    /**
     * @param context
     * @param title          标题
     * @param hideFavPanel   是否隐藏分享、收藏等
     * @param purchase_state 批量购买状态 0默认可批量购书  1隐藏批量购买按钮
     * @param hideShare      是否隐藏分享
     */
    public SettingMenuTop(final Context context, String title, int bookId, int chapterId,
                          boolean hideFavPanel, int purchase_state, boolean hideShare) {
        super(context);
        this.bookId = bookId;
        this.chapterId = chapterId;
        //获取布局加载器
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // 引入窗口配置文件
        View view = inflater.inflate(R.layout.booksetting_readsettingmenutop, null);

        relBookFavPanel = (RelativeLayout) view.findViewById(R.id.relBookfav);
        btnBookFav = (Button) view.findViewById(R.id.btnBookFav);
        btnShare = (Button) view.findViewById(R.id.btnShare);
        btnBookFav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ReadActivity) context).menuSetPos();
            }
        });
        btnShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ReadActivity) context).menuSetShare();
            }
        });
        // Close finishes the hosting activity itself, not just this popup.
        btnClose = (Button) view.findViewById(R.id.btnLeft);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ReadActivity) context).finish();
            }
        });
        //隐藏分享、收藏
        if (hideFavPanel) {
            relBookFavPanel.setVisibility(View.GONE);
        }
        // 标题
        ((TextView) view.findViewById(R.id.booksetting_top_text)).setText(title);
        //批量购买块
        txtBuy = (TextView) view.findViewById(R.id.buyMore);
        txtBuy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A user id above 0 counts as logged in; 0 or less sends the user to
                // LoginActivityOther.
                if (UserLocal.getInstance().getUser().getId() > 0) {
                    if (orderBatchDialog == null) {
                        orderBatchDialog = new OrderBatchDialog(context,
                                R.style.dialog);
                    }
                    // Book info is pushed on every click, even into an existing dialog, so it
                    // carries the latest book and chapter.
                    orderBatchDialog.setBookInfo(SettingMenuTop.this.bookId, SettingMenuTop.this.chapterId);
                    if (!orderBatchDialog.isShowing()) {
                        orderBatchDialog.show();
                    }
                } else {
                    context.startActivity(new Intent(context,
                            LoginActivityOther.class));
                }
            }
        });
        // Only state 1 hides the purchase link; any other value leaves it visible.
        if (purchase_state == 1) {
            txtBuy.setVisibility(View.GONE);
        }
        // hideShare also hides the purchase link, whatever purchase_state is.
        if (hideShare) {
            txtBuy.setVisibility(View.GONE);
            btnShare.setVisibility(View.GONE);
        }
        // 设置弹出窗体的View
        this.setContentView(view);
        // 设置弹出窗体的宽
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // 设置弹出窗体的高
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // 设置弹出窗体动画效果
        this.setAnimationStyle(R.style.popupWindowPane_top);
        // 实例化一个ColorDrawable颜色为透明
        ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
        // 设置弹出窗体的背景
        this.setBackgroundDrawable(dw);
    }

    /**
     * 重新赋值
     */
    public void setBookChapter(int bookId, int chapterId, boolean hideFavPanel, int purchase_state) {
        // The flags can only hide views: passing false leaves their current visibility unchanged.
        this.bookId = bookId;
        this.chapterId = chapterId;
        //隐藏分享、收藏
        if (hideFavPanel) {
            relBookFavPanel.setVisibility(View.GONE);
        }
        if (purchase_state == 1) {
            txtBuy.setVisibility(View.GONE);
        }
    }
}
