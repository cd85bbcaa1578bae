/*
 * Search screen with two layouts: a grid of hot words loaded once, and a paged result list in a
 * pull-to-refresh view. Tapping a hot word or the search button stores the trimmed keyword and
 * loads page 1. Scrolling to the end loads the next page, and pulling down reloads page 1.
 * Requests run on worker threads, and show updates the views on the main thread. isBack lets the
 * host close the results and return to the hot words before leaving the screen.
 */
package com.bridania.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListView;

import com.bridania.BookDetailActivity;
import com.bridania.R;
import com.bridania.adapter.BookDetailListImgAdapter;
import com.bridania.comp.BookUtils;
import com.bridania.comp.CommonHttpTools;
import com.bridania.entities.AppBookDetail;
import com.bridania.entities.KeyValue;
import com.bridania.local.CommonLocal;
import com.bridania.utils.HtmlUtil;
import com.bridania.widget.DefaultLoadDialog;
import com.pullrefresh.PullToRefreshBase;
import com.pullrefresh.PullToRefreshListView;

import java.util.List;

/**
 * 搜索：热门词（bookcmt/getk），按关键字搜书（booklist/get skey）并分页；isBack 从结果退回热门词
 */
public class SearchFragment extends StatefulFragment {
	/**
	 * A page that comes back with exactly this many rows means more may follow.
	 */
	private final int pageSize = 20;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private EditText etKey;
	private View hotLayout, resultLayout, noDataView, errorView;
	private ArrayAdapter<String> hotAdapter;
	private BookDetailListImgAdapter adapter;
	private PullToRefreshListView pullToRefreshListView;
	private Dialog dialog;
	private String key = "";

	@Override
	protected int setContentView() {
		return R.layout.fragment_search;
	}

	@Override
	protected void initViews(View view) {
		etKey = (EditText) view.findViewById(R.id.etKey);
		hotLayout = view.findViewById(R.id.hotLayout);
		resultLayout = view.findViewById(R.id.resultLayout);
		noDataView = view.findViewById(R.id.no_data);
		errorView = view.findViewById(R.id.error);
		dialog = new DefaultLoadDialog(getActivity(), R.style.loading_dialog);
		hotAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1);
		GridView hotWords = (GridView) view.findViewById(R.id.gvHotWords);
		hotWords.setAdapter(hotAdapter);
		hotWords.setOnItemClickListener((parent, v, position, id) -> {
			etKey.setText(hotAdapter.getItem(position));
			search();
		});
		view.findViewById(R.id.btnSearch).setOnClickListener(v -> search());
		errorView.setOnClickListener(v -> {
			errorView.setVisibility(View.GONE);
			dialog.show();
			loadData(false);
		});
		adapter = new BookDetailListImgAdapter(getActivity());
		pullToRefreshListView = new PullToRefreshListView(getActivity());
		// Pull-up loading is turned off and loading on scroll to the end is used instead for later
		// pages.
		pullToRefreshListView.setPullLoadEnabled(false);
		pullToRefreshListView.setScrollLoadEnabled(true);
		ListView listView = pullToRefreshListView.getRefreshableView();
		int padding = getResources().getDimensionPixelSize(R.dimen.standard_horizontal_padding);
		listView.setPadding(padding, 0, padding, 0);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener((parent, v, position, id) -> {
			Intent intent = new Intent(getActivity(), BookDetailActivity.class);
			intent.putExtra("bid", adapter.getItem(position).getBId());
			startActivity(intent);
		});
		pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				loadData(false);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				loadData(true);
			}
		});
		((FrameLayout) view.findViewById(R.id.container)).addView(pullToRefreshListView);
	}

	@Override
	protected void prepareData() {
		// The hot words follow the saved reading channel, which is female (2) until one is chosen.
		int sex = CommonLocal.getInstance().getSex();
		new Thread(() -> {
			List<KeyValue> words = BookUtils.getHotText(sex);
			handler.post(() -> {
				if (isFinishing() || words == null) return;
				for (KeyValue kv : words) hotAdapter.add(kv.Key);
			});
		}).start();
	}

	/** 关键字为空时提示；否则切到结果页并取第一页 */
	private void search() {
		key = etKey.getText().toString().trim();
		if (key.length() == 0) {
			showToast(R.string.store_input_key);
			return;
		}
		hotLayout.setVisibility(View.GONE);
		resultLayout.setVisibility(View.VISIBLE);
		// Old results are cleared before the new search so they are not shown under the new
		// keyword.
		adapter.setData(null);
		dialog.show();
		loadData(false);
	}

	/** 结果页显示时退回热门词并返回 true，否则返回 false */
	public boolean isBack() {
		// Returns false before the views exist, so the host can call it at any time.
		if (resultLayout == null || resultLayout.getVisibility() != View.VISIBLE) return false;
		resultLayout.setVisibility(View.GONE);
		hotLayout.setVisibility(View.VISIBLE);
		return true;
	}

	private void loadData(boolean more) {
		// The keyword is copied so the request keeps the one it started with, even if a new search
		// changes key.
		String skey = key;
		// More requests the page after those already shown, counted by
		// CommonHttpTools.GetPageCount from the row count; a refresh always asks for page 1.
		int page = more ? CommonHttpTools.GetPageCount(adapter.getCount(), pageSize) + 1 : 1;
		new Thread(() -> {
			List<AppBookDetail> data = BookUtils.getBookList(page, skey);
			// Introductions are turned from HTML to text on the worker thread so the adapter gets
			// plain strings.
			if (data != null) for (AppBookDetail d : data) d.setIntroduction(HtmlUtil.getTextFromHtml(d.getIntroduction()));
			handler.post(() -> {
				dialog.dismiss();
				if (!isFinishing()) show(data, more);
			});
		}).start();
	}

	private void show(List<AppBookDetail> data, boolean more) {
		// Example: 13 rows is less than 20, so loading on scroll stops; a null result also stops
		// it.
		boolean full = data != null && data.size() == pageSize;
		pullToRefreshListView.setHasMoreData(full);
		// An appended page leaves the error and empty views as they are.
		if (more) {
			adapter.append(data);
			pullToRefreshListView.onPullUpRefreshComplete();
			return;
		}
		adapter.setData(data);
		// null means the request failed and shows the retry view; an empty list shows the no-data
		// view; the list is shown only when there are rows.
		errorView.setVisibility(data == null ? View.VISIBLE : View.GONE);
		noDataView.setVisibility(data != null && data.isEmpty() ? View.VISIBLE : View.GONE);
		pullToRefreshListView.setVisibility(data != null && !data.isEmpty() ? View.VISIBLE : View.GONE);
		pullToRefreshListView.onPullDownRefreshComplete();
	}
}
