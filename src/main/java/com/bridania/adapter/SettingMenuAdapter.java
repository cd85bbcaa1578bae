/*
 * Adapter for the reading-menu grid. Each cell is a TextView from booksetting_menu_item showing
 * titles[i] with icons[i] drawn above it. The adapter keeps the caller's arrays rather than
 * copies, so editing them and calling notifyDataSetChanged updates the cells.
 */
package com.bridania.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bridania.R;

/**
 * 阅读菜单的图标+文字格子。持有传入的数组本身，数组改动后 notifyDataSetChanged 即可刷新
 */
public class SettingMenuAdapter extends BaseAdapter {
	private final LayoutInflater inflater;
	private final int[] icons;
	private final String[] titles;

	public SettingMenuAdapter(Context context, int[] icons, String[] titles) {
		this.inflater = LayoutInflater.from(context);
		this.icons = icons;
		this.titles = titles;
	}

	@Override
	public int getCount() {
		// The count comes from titles alone, so icons needs at least as many entries or getView
		// throws ArrayIndexOutOfBoundsException.
		return titles.length;
	}

	@Override
	public Object getItem(int position) {
		return titles[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The inflated layout root must be a TextView for this cast; recycled cells are reused as
		// they are.
		TextView item = (TextView) (convertView != null ? convertView
				: inflater.inflate(R.layout.booksetting_menu_item, parent, false));
		item.setText(titles[position]);
		// Passing the icon in the top slot places it above the text; 0 in the other slots means no
		// drawable there.
		item.setCompoundDrawablesWithIntrinsicBounds(0, icons[position], 0, 0);
		return item;
	}
}
