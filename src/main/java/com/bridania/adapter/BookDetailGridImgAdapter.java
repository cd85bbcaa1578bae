/*
 * Grid adapter for books that fills each item_book_grid cell with the item's cover URL and name
 * through the shared ViewHolder.
 */
package com.bridania.adapter;

import android.content.Context;

import com.bridania.R;
import com.bridania.entities.AppBookDetail;

/**
 * 书籍宫格：封面和书名
 */
public class BookDetailGridImgAdapter extends CommonAdapter<AppBookDetail> {

	public BookDetailGridImgAdapter(Context context) {
		super(context, R.layout.item_book_grid);
	}

	@Override
	public void convert(ViewHolder holder, AppBookDetail item, int position) {
		holder.setImageByUrl(R.id.ivCover, item.getCoverUrl());
		holder.setText(R.id.tvName, item.getName());
	}
}
