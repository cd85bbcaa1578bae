// Stand-in for the pull-to-refresh views of com.pullrefresh (not served by any registry): a header above a refreshable view; pulling down refreshes, scrolling to the end (or pulling up) loads more while more data is set.
package com.pullrefresh;

import android.content.Context;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public interface OnRefreshListener<V extends View> {
		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	private final TextView header;
	private final T refreshableView;
	private final float pullDistance;
	private OnRefreshListener<T> listener;
	private CharSequence lastUpdated;
	private boolean pullLoadEnabled, scrollLoadEnabled, hasMoreData = true;
	private boolean refreshing, loadingMore, pullDownArmed, pullUpArmed;
	private float downY;

	public PullToRefreshBase(Context context) {
		super(context);
		setOrientation(VERTICAL);
		pullDistance = 60 * context.getResources().getDisplayMetrics().density;
		header = new TextView(context);
		header.setGravity(Gravity.CENTER);
		header.setVisibility(GONE);
		addView(header, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		refreshableView = createRefreshableView(context);
		addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
	}

	protected abstract T createRefreshableView(Context context);

	protected abstract boolean isReadyForPullDown();

	protected abstract boolean isReadyForPullUp();

	public T getRefreshableView() {
		return refreshableView;
	}

	public void setOnRefreshListener(OnRefreshListener<T> listener) {
		this.listener = listener;
	}

	/** The pull-up gesture at the end loads more. */
	public void setPullLoadEnabled(boolean enabled) {
		pullLoadEnabled = enabled;
	}

	/** Scrolling to the end loads more. */
	public void setScrollLoadEnabled(boolean enabled) {
		scrollLoadEnabled = enabled;
	}

	protected boolean isScrollLoadEnabled() {
		return scrollLoadEnabled;
	}

	public void setHasMoreData(boolean hasMoreData) {
		this.hasMoreData = hasMoreData;
	}

	public void setLastUpdatedLabel(CharSequence label) {
		lastUpdated = label;
	}

	public void onPullDownRefreshComplete() {
		refreshing = false;
		header.setVisibility(GONE);
	}

	public void onPullUpRefreshComplete() {
		loadingMore = false;
	}

	/** Asks the listener for the next page once, until onPullUpRefreshComplete. */
	protected void loadMore() {
		if (hasMoreData && !loadingMore && !refreshing && listener != null) {
			loadingMore = true;
			listener.onPullUpToRefresh(this);
		}
	}

	/** Watches each gesture the list also gets: a drag from the top down refreshes, a drag at the end up loads more. */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			downY = ev.getY();
			pullDownArmed = isReadyForPullDown();
			pullUpArmed = pullLoadEnabled && isReadyForPullUp();
		} else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE || ev.getActionMasked() == MotionEvent.ACTION_UP) {
			float dy = ev.getY() - downY;
			if (pullDownArmed && dy > pullDistance) {
				pullDownArmed = false;
				refresh();
			} else if (pullUpArmed && dy < -pullDistance) {
				pullUpArmed = false;
				loadMore();
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	private void refresh() {
		if (refreshing || loadingMore || listener == null) return;
		refreshing = true;
		header.setText(lastUpdated == null ? "正在刷新..." : "正在刷新... 上次更新: " + lastUpdated);
		header.setVisibility(VISIBLE);
		listener.onPullDownToRefresh(this);
	}
}
