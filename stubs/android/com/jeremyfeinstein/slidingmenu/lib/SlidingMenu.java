// Stand-in for SlidingMenu (not served by any registry): a menu layout behind the activity content, shown and hidden by calls or a sideways swipe, without animation.
package com.jeremyfeinstein.slidingmenu.lib;

import android.app.Activity;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class SlidingMenu extends FrameLayout {
	public static final int SLIDING_CONTENT = 1;
	public static final int RIGHT = 1;
	public static final int TOUCHMODE_FULLSCREEN = 1;
	public static final int TOUCHMODE_NONE = 2;

	public interface OnOpenedListener {
		void onOpened();
	}

	public interface OnCloseListener {
		void onClose();
	}

	private final FrameLayout behind;
	private final FrameLayout above;
	private final List<View> ignoredViews = new ArrayList<>();
	private final int touchSlop;
	private int mode;
	private int touchModeAbove = TOUCHMODE_FULLSCREEN;
	private int touchModeBehind = TOUCHMODE_FULLSCREEN;
	private boolean menuShowing;
	private boolean swipeAllowed;
	private float downX, downY;
	private OnOpenedListener onOpenedListener;
	private OnCloseListener onCloseListener;

	public SlidingMenu(Activity activity) {
		super(activity);
		behind = new FrameLayout(activity);
		above = new FrameLayout(activity);
		behind.setVisibility(INVISIBLE);
		addView(behind, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		addView(above, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		touchSlop = ViewConfiguration.get(activity).getScaledTouchSlop();
	}

	/** RIGHT puts the menu on the right: a swipe to the left opens it. */
	public void setMode(int mode) {
		this.mode = mode;
	}

	public void setTouchModeAbove(int touchMode) {
		touchModeAbove = touchMode;
	}

	public void setTouchModeBehind(int touchMode) {
		touchModeBehind = touchMode;
	}

	/** No fading without animation. */
	public void setFadeDegree(float degree) {
	}

	/** Moves the activity's content views above the menu and puts this view in their place (only SLIDING_CONTENT). */
	public void attachToActivity(Activity activity, int slideStyle) {
		ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
		while (content.getChildCount() > 0) {
			View child = content.getChildAt(0);
			content.removeViewAt(0);
			above.addView(child);
		}
		content.addView(this, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
	}

	public void setMenu(int layoutId) {
		behind.removeAllViews();
		LayoutInflater.from(getContext()).inflate(layoutId, behind, true);
	}

	public void setOnOpenedListener(OnOpenedListener listener) {
		onOpenedListener = listener;
	}

	public void setOnCloseListener(OnCloseListener listener) {
		onCloseListener = listener;
	}

	public boolean isMenuShowing() {
		return menuShowing;
	}

	public void showMenu(boolean animate) {
		if (menuShowing) return;
		menuShowing = true;
		behind.setVisibility(VISIBLE);
		above.setVisibility(INVISIBLE);
		if (onOpenedListener != null) onOpenedListener.onOpened();
	}

	public void showContent() {
		showContent(true);
	}

	public void showContent(boolean animate) {
		if (!menuShowing) return;
		menuShowing = false;
		above.setVisibility(VISIBLE);
		behind.setVisibility(INVISIBLE);
		if (onCloseListener != null) onCloseListener.onClose();
	}

	/** A swipe that starts inside an ignored view does not move the menu. */
	public void addIgnoredView(View v) {
		ignoredViews.add(v);
	}

	public void clearIgnoredViews() {
		ignoredViews.clear();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return swipe(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return swipe(ev) || swipeAllowed;
	}

	/** Follows one gesture; true once a sideways swipe has opened or closed the menu. */
	private boolean swipe(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			downX = ev.getX();
			downY = ev.getY();
			swipeAllowed = (menuShowing ? touchModeBehind : touchModeAbove) == TOUCHMODE_FULLSCREEN && !inIgnoredView(ev);
			return false;
		}
		float dx = ev.getX() - downX;
		if (ev.getActionMasked() != MotionEvent.ACTION_MOVE || !swipeAllowed
				|| Math.abs(dx) <= touchSlop || Math.abs(dx) <= Math.abs(ev.getY() - downY)) {
			return false;
		}
		swipeAllowed = false;
		boolean towardsMenu = (mode == RIGHT) == (dx < 0);
		if (towardsMenu == menuShowing) return false;
		if (towardsMenu) showMenu(true);
		else showContent(true);
		return true;
	}

	private boolean inIgnoredView(MotionEvent ev) {
		Rect r = new Rect();
		for (View v : ignoredViews) {
			if (v.isShown() && v.getGlobalVisibleRect(r) && r.contains((int) ev.getRawX(), (int) ev.getRawY())) return true;
		}
		return false;
	}
}
