/*
 * Caches the views of one inflated list row, so adapters look up child views once and reuse them
 * when the list recycles rows. get either inflates a new row, whose tag stores its holder, or
 * reads the holder back from a recycled row's tag. Every setter helper goes through the cached
 * getView. The image setters remember the last requested URL in each ImageView's tag so they can
 * skip reloading the same image.
 */
package com.bridania.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

public class ViewHolder {
	private final SparseArray<View> mViews;
	private View mConvertView;

	private ViewHolder(int position, ViewGroup parent, Context context,
					   int layoutId, LayoutInflater inflater) {
		this.mViews = new SparseArray<View>();
		// attachToRoot is false, so the parent's layout params apply while the list adds the row
		// itself.
		mConvertView =inflater.inflate(layoutId, parent, false);
		mConvertView.setTag(this);
	}

	public static ViewHolder get(int position, View convertView,
                                 ViewGroup parent, Context context, int layoutId, LayoutInflater inflater) {
		if (convertView == null) {
			return new ViewHolder(position, parent, context, layoutId, inflater);
		} else {
			// Requires every convertView passed in to have been created by this class, because its
			// tag is cast back to ViewHolder.
			return (ViewHolder) convertView.getTag();
		}

	}

	@SuppressWarnings("unchecked")
	public <T extends View> T getView(int viewId) {
		View view = mViews.get(viewId);
		// A cache miss, including a cached null, falls back to findViewById and stores the result.
		if (view == null) {
			view = mConvertView.findViewById(viewId);
			mViews.put(viewId, view);
		}
		return (T) view;
	}

	public View getConvertView() {
		return mConvertView;
	}



	public TextView setText(int viewId, CharSequence text) {
		TextView view = getView(viewId);
		view.setText(text);
		return view;
	}

	public ImageView setImageByUrl(int viewId, String url) {
		ImageView view = getView(viewId);

		String tag = (String) view.getTag();
		// A matching tag means this view already requested that URL, so no new load is started.
		if (tag == null || !tag.equals(url)) {
			view.setTag(url);
			ImageLoader.getInstance().displayImage(url, view);
		}
		return view;
	}
	public ImageView setImageByUrl(int viewId, String url, DisplayImageOptions options) {
		ImageView view = getView(viewId);

		String tag = (String) view.getTag();
		if (tag == null || !tag.equals(url)) {
			view.setTag(url);
			ImageLoader.getInstance().displayImage(url, view,options);
		}
		return view;
	}
	public ImageView setImageByUrl(int viewId, String url, DisplayImageOptions options, ImageLoadingListener imageLoadingListener) {
		ImageView view = getView(viewId);

		String tag = (String) view.getTag();
		if (tag == null || !tag.equals(url)) {
			view.setTag(url);
			ImageLoader.getInstance().displayImage(url, view,options,imageLoadingListener);
		}
		return view;
	}
	public CheckBox setCheckBox(int viewId, boolean ischeck) {
		CheckBox view = getView(viewId);
		view.setChecked(ischeck);
		return view;
	}
	public View SetVisibile(int viewId, int visibility)
	{
		View view = getView(viewId);
		view.setVisibility(visibility);
		return view;
	}
}
