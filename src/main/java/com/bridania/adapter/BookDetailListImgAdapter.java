/*
 * List adapter for books that shows cover, name, formatted author line and introduction, plus an
 * optional 1-based rank number.
 */
package com.bridania.adapter;

import android.content.Context;
import android.view.View;

import com.bridania.R;
import com.bridania.entities.AppBookDetail;

/**
 * 书籍列表：封面、书名、作者、简介；showRank 后在行首显示名次
 */
public class BookDetailListImgAdapter extends CommonAdapter<AppBookDetail> {
	/**
	 * Once showRank sets this, nothing in this class clears it again.
	 */
	private boolean rank;

	public BookDetailListImgAdapter(Context context) {
		super(context, R.layout.item_book_list);
	}

	public void showRank() {
		rank = true;
		notifyDataSetChanged();
	}

	@Override
	public void convert(ViewHolder holder, AppBookDetail item, int position) {
		holder.setImageByUrl(R.id.ivCover, item.getCoverUrl());
		holder.setText(R.id.tvName, item.getName());
		holder.setText(R.id.tvAuthor, context.getString(R.string.author, item.getAuthor()));
		holder.setText(R.id.tvIntro, item.getIntroduction());
		// The rank is position + 1, so the first row shows 1. The text is always set, but the view
		// stays GONE unless rank mode is on.
		holder.setText(R.id.tvRank, String.valueOf(position + 1)).setVisibility(rank ? View.VISIBLE : View.GONE);
	}
}
