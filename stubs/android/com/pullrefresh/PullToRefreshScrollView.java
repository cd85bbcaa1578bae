// Stand-in for com.pullrefresh.PullToRefreshScrollView (not served by any registry): a ScrollView that refreshes on pull-down.
package com.pullrefresh;

import android.content.Context;
import android.widget.ScrollView;

public class PullToRefreshScrollView extends PullToRefreshBase<ScrollView> {

	public PullToRefreshScrollView(Context context) {
		super(context);
	}

	@Override
	protected ScrollView createRefreshableView(Context context) {
		return new ScrollView(context);
	}

	@Override
	protected boolean isReadyForPullDown() {
		return getRefreshableView().getScrollY() == 0;
	}

	@Override
	protected boolean isReadyForPullUp() {
		ScrollView scroll = getRefreshableView();
		return scroll.getChildCount() == 0
				|| scroll.getScrollY() + scroll.getHeight() >= scroll.getChildAt(0).getHeight();
	}
}
