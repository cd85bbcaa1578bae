/*
 * Sets the layout from getContentView in onCreate, which runs initActivityViews through
 * StatefulActivity, then calls prepareActivityData, so the views exist before data loading starts.
 */
package com.bridania;

import android.os.Bundle;

/**
 * description: 由getContentView给出布局，再准备数据的界面基类
 */
public abstract class BaseActivity extends StatefulActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(getContentView());
		prepareActivityData();
	}

	protected abstract int getContentView();

	protected void prepareActivityData() {
	}
}
