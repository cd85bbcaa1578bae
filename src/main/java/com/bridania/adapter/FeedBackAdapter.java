/*
 * Binds each feedback entry to a feedback_item row through the shared ViewHolder, filling in the
 * date and text, and shows the reply block only when the entry has a reply. The constructor also
 * builds round-avatar image loading options and keeps a click listener and a display flag on the
 * adapter.
 */
package com.bridania.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.RelativeLayout;

import com.bridania.R;
import com.bridania.entities.AppFeedBackDetail;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

public class FeedBackAdapter extends CommonAdapter<AppFeedBackDetail> {
    private DisplayImageOptions options;
    private View.OnClickListener clickListener;
    private boolean isShowCommend=true;

    public FeedBackAdapter(Context context, View.OnClickListener listener) {
        super(context,R.layout.feedback_item);
        this.clickListener = listener;

        // Avatar size in pixels. Half of it becomes the corner radius below, so a square 80 px
        // avatar gets radius 40 and is drawn as a circle.
        int width = context.getResources().getDimensionPixelSize(R.dimen.comment_list_headportrait_width_height);
        //图片处理类
        options = new DisplayImageOptions.Builder()
                //设置图片下载期间显示的图片
                .showImageOnLoading(R.drawable.user_img_gg)
                //设置图片Uri为空或是错误的时候显示的图片
                .showImageForEmptyUri(R.drawable.user_img_gg)
                //设置图片加载或解码过程中发生错误显示的图片
                .showImageOnFail(R.drawable.user_img_gg)
                .cacheInMemory(true) // 设置下载的图片是否缓存在内存中
                .cacheOnDisc(true) // 设置下载的图片是否缓存在SD卡中
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new RoundedBitmapDisplayer(width / 2))
                .build(); // 构建完成
    }
    public void setShowCommend(boolean showCommend){
        isShowCommend=showCommend;
    }

    @Override
    public void convert(ViewHolder helper, AppFeedBackDetail item, int position) {
        helper.setText(R.id.txtCreateDate,item.CreateDate);
        helper.setText(R.id.txtDetail,item.Detail);
        RelativeLayout relConfirm=helper.getView(R.id.relConfirm);
        // Rows are recycled, so both branches set visibility explicitly. Otherwise a row reused
        // from an entry that had a reply would keep showing stale reply text.
        if(item.Confirm==null){
            relConfirm.setVisibility(View.GONE);
        }else {
            relConfirm.setVisibility(View.VISIBLE);
            helper.setText(R.id.txtConfirm,item.Confirm);
            helper.setText(R.id.txtConfirmDate,item.ConfirmDate);
        }
    }
}
