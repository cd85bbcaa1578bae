/*
 * Base class for the app's fragments: the subclass names a layout, and the base inflates it, calls
 * initViews, and then prepareData once the view exists. isFinishing lets callbacks from worker
 * threads check whether the fragment can still touch its views, and the toast helpers do nothing
 * while no activity is attached.
 */
package com.bridania.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

/**
 * description: Fragment基类：setContentView给出布局，initViews找控件，prepareData加载数据
 */
public abstract class StatefulFragment extends Fragment {

	protected abstract int setContentView();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(setContentView(), container, false);
		// initViews runs before the view is returned, so prepareData in onViewCreated always finds
		// the views ready.
		initViews(view);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		prepareData();
	}

	protected void initViews(View view) {
	}

	protected void prepareData() {
	}

	public boolean isFinishing() {
		FragmentActivity activity = getActivity();
		// True when there is no activity or it is closing, or the fragment is being removed or is
		// detached.
		return activity == null || activity.isFinishing() || isRemoving() || isDetached();
	}

	public void showToast(String text) {
		if (getActivity() != null) {
			Toast.makeText(getActivity(), text, Toast.LENGTH_SHORT).show();
		}
	}

	public void showToast(int resId) {
		// Checked first because getString needs an attached activity.
		if (getActivity() != null) {
			showToast(getString(resId));
		}
	}
}
