/*
 * Lists the user's own comments on the paged-list base, reusing the payment-history row layout.
 * loadPage clears the comment reminder on page 1 and unwraps commentList from an AppComment. Any
 * other result passes through for the base to report.
 */
package com.bridania;

import android.text.Html;
import android.text.TextUtils;

import com.bridania.adapter.CommonAdapter;
import com.bridania.adapter.ViewHolder;
import com.bridania.comp.UserUtils;
import com.bridania.entities.AppComment;
import com.bridania.entities.AppCommentDetail;

/**
 * 我的评论（commentlist 不带书号）；打开即清掉评论提醒（clearnote 1）
 */
public class MyCommentActivity extends AccountListActivity<AppCommentDetail> {

    @Override
    protected int getTitleRes() {
        return R.string.acc_my_comment;
    }

    @Override
    protected CommonAdapter<AppCommentDetail> createAdapter() {
        return new CommonAdapter<AppCommentDetail>(this, R.layout.pay_history_item) {
            @Override
            public void convert(ViewHolder holder, AppCommentDetail item, int position) {
                holder.setText(R.id.tvDate, item.CreateDate);
                // The book name and comment text are HTML-escaped before insertion, so markup
                // typed by users shows as plain text while the format string's own markup still
                // renders.
                holder.setText(R.id.tvInfo, Html.fromHtml(getString(R.string.acc_comment_item,
                        TextUtils.htmlEncode(item.BookName), TextUtils.htmlEncode(item.Comments), item.AgreeTotal)));
            }
        };
    }

    @Override
    protected Object loadPage(int page) {
        if (page == 1) UserUtils.ClearNoteInfo(uid, 1);
        Object obj = UserUtils.getComment(uid, page, PAGE_SIZE);
        return obj instanceof AppComment ? ((AppComment) obj).commentList : obj;
    }
}
