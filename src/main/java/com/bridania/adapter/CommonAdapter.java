/*
 * Base class for adapters with one row layout. It holds the item list, gets a row through
 * ViewHolder.get and calls the subclass's convert to fill it. setData replaces the list with a
 * copy, and append adds to the current list; both then notify the attached list view.
 */
package com.bridania.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * description: 通用列表适配器，子类在convert中填充一行
 */
public abstract class CommonAdapter<T> extends BaseAdapter {
	protected Context context;
	protected List<T> data = new ArrayList<T>();
	private final int layoutId;
	private final LayoutInflater inflater;

	public CommonAdapter(Context context, int layoutId) {
		this.context = context;
		this.layoutId = layoutId;
		this.inflater = LayoutInflater.from(context);
	}

	public void setData(List<T> data) {
		// Copies the caller's list so later changes to it do not change what the adapter shows. A
		// null argument becomes an empty list.
		this.data = data == null ? new ArrayList<T>() : new ArrayList<T>(data);
		notifyDataSetChanged();
	}

	public void append(List<T> more) {
		// A null argument adds nothing, but the view is still notified.
		if (more != null) {
			data.addAll(more);
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public T getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are plain positions, so they do not follow an item after setData or reordering.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is passed so a recycled row can be reused. convert should therefore set
		// every view it uses, or a reused row may keep an earlier item's values.
		ViewHolder holder = ViewHolder.get(position, convertView, parent, context, layoutId, inflater);
		convert(holder, getItem(position), position);
		return holder.getConvertView();
	}

	public abstract void convert(ViewHolder holder, T item, int position);
}
