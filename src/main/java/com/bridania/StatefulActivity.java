/*
 * Base activity that runs initActivityViews on each setContentView(int) call, so subclasses can
 * find their views there. It also offers short toasts from a string or a resource id.
 */
package com.bridania;

import android.content.Context;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

/**
 * description: 界面基类，setContentView之后调用initActivityViews
 */
public class StatefulActivity extends FragmentActivity {
	protected Context context = this;

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		initActivityViews();
	}

	protected void initActivityViews() {
	}

	public void showToast(String text) {
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}

	public void showToast(int resId) {
		showToast(getString(resId));
	}
}
