/*
 * List adapter for book comments. Each row shows author, date, text and a formatted agree count.
 * The agree-count view carries its row position as a tag and passes clicks to the listener given
 * in the constructor, so that listener can tell which row was tapped.
 */
package com.bridania.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.bridania.R;
import com.bridania.entities.AppCommentDetail;

/**
 * 书籍评论列表：用户、时间、内容和点赞数；点赞按钮的 tag 是行号，点击交给界面处理
 */
public class BookCommentAdapter extends CommonAdapter<AppCommentDetail> {
	private final View.OnClickListener clickListener;

	public BookCommentAdapter(Context context, View.OnClickListener listener) {
		super(context, R.layout.book_comment_item);
		this.clickListener = listener;
	}

	@Override
	public void convert(ViewHolder holder, AppCommentDetail item, int position) {
		holder.setText(R.id.tvUserName, item.UserName);
		holder.setText(R.id.tvCreateDate, item.CreateDate);
		holder.setText(R.id.tvComments, item.Comments);
		TextView commends = holder.setText(R.id.tvCommends, context.getString(R.string.detail_comment_agree, item.AgreeTotal));
		// The tag is set on every bind because a recycled row view still holds the tag of the row
		// it showed before.
		commends.setTag(position);
		commends.setOnClickListener(clickListener);
	}
}
