/*
 * Shows a ranked book list for one of two categories chosen by a radio group. Pages are loaded
 * from BookUtils on a worker thread, and the replies are applied on the main thread through a
 * Handler. initViews builds the list and wires tab switches, error retries and both refresh
 * callbacks to loadData, then starts the first load. loadData posts a first-page or next-page
 * message tagged with a request number. The handler drops stale replies; parseInitData then
 * replaces the list and picks the visible view, while parseMoreData appends.
 */
package com.bridania.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.bridania.BookDetailActivity;
import com.bridania.R;
import com.bridania.adapter.BookDetailListImgAdapter;
import com.bridania.comp.BookUtils;
import com.bridania.comp.CFun;
import com.bridania.comp.CommonHttpTools;
import com.bridania.entities.AppBookDetail;
import com.bridania.utils.HtmlUtil;
import com.bridania.widget.DefaultLoadDialog;
import com.pullrefresh.PullToRefreshBase;
import com.pullrefresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class RankFragment extends StatefulFragment {

    private static final int HANDLER_INIT_LIST = 1;//加载数据
    private static final int HANDLER_LOAD_MORE = 2;//加载更多
    /**
     * A reply with exactly this many items, e.g. 20, leaves load-more on; a shorter one such as 13
     * turns it off.
     */
    private final int pageSize = 20;
    private BookDetailListImgAdapter adapter;
    private PullToRefreshListView pullToRefreshListView;
    private Dialog dialog;
    private FrameLayout container;
    private RadioGroup groupRank;
    /**
     * The worker thread reads this category code when the request runs, so it must be set before
     * loadData is called; initViews replaces this default with "4" before the first load.
     */
    private String sClass = "1";

    private View noDataView, errorView;

    /** Counts page-1 requests; a reply to an earlier one than the latest is dropped. */
    private int request;

    @Override
    protected int setContentView() {
        return R.layout.fragment_ranking;
    }

    @Override
    protected void initViews(View rootView) {
        super.initViews(rootView);
        adapter = new BookDetailListImgAdapter(getActivity());
        noDataView = rootView.findViewById(R.id.no_data);
        errorView = rootView.findViewById(R.id.error);
        errorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A retry hides the error view and reloads page 1 as a new request, which makes
                // any older reply stale.
                errorView.setVisibility(View.GONE);
                dialog.show();
                loadData(false);
            }
        });
        pullToRefreshListView = new PullToRefreshListView(getActivity());
        pullToRefreshListView.setPullLoadEnabled(false);
        pullToRefreshListView.setScrollLoadEnabled(true);
        final ListView listView = pullToRefreshListView.getRefreshableView();
        int padding = getResources().getDimensionPixelSize(R.dimen.standard_horizontal_padding);
        listView.setPadding(padding, 0, padding, 0);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), BookDetailActivity.class);
                intent.putExtra("bid", adapter.getItem(position).getBId());
                getActivity().startActivity(intent);
            }
        });
        pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                loadData(false);
            }

            // A pull-up asks for the page after the items already held; a pull-down always
            // restarts from page 1.
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                loadData(true);
            }
        });
        container = (FrameLayout) rootView.findViewById(R.id.container);
        container.addView(pullToRefreshListView);
        dialog = new DefaultLoadDialog(getActivity(), R.style.loading_dialog);
        groupRank = (RadioGroup) rootView.findViewById(R.id.group1);
        groupRank.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                // radio_1 selects category "4"; any other checked id selects "5".
                if (i == R.id.radio_1) {
                    sClass = "4";
                } else {
                    sClass = "5";
                }
                // The old tab's items are cleared first, so the screen and the item count used for
                // load-more start empty for the new category.
                adapter.setData(new ArrayList<AppBookDetail>());
                dialog.show();
                loadData(false);
            }
        });
        // The first load uses the same code that radio_1 selects.
        sClass = "4";
        dialog.show();
        loadData(false);
    }

    private void loadData(final boolean isMore) {
        // A load-more reuses the current number instead of taking a new one, so it is dropped if a
        // page-1 load starts before it returns. Example: request is 3 and a load-more is pending;
        // the user switches tab (request becomes 4); the reply tagged 3 is then ignored.
        final int current = isMore ? request : ++request;
        // The item count is read on the main thread before the worker starts, so the page number
        // reflects the list as it was when more was requested.
        final int held = adapter.getCount();
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<AppBookDetail> result = null;
                try {
                    int page = 1;
                    if (isMore) {
                        // The next page follows the pages already held, as counted by GetPageCount
                        // from the item count and the page size.
                        page = CommonHttpTools.GetPageCount(held, pageSize) + 1;
                    }
                    result = BookUtils.getBookListRank(page, sClass);
                    if (result != null && !result.isEmpty()) {
                        for (AppBookDetail book : result) {
                            // Each introduction goes through getTextFromHtml, so the adapter
                            // receives plain text.
                            book.setIntroduction(HtmlUtil.getTextFromHtml(book.getIntroduction()));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (isMore) {
                        handler.sendMessage(handler.obtainMessage(HANDLER_LOAD_MORE, current, 0, result));
                    } else {
                        handler.sendMessage(handler.obtainMessage(HANDLER_INIT_LIST, current, 0, result));
                    }
                }
            }
        }).start();
    }

    private void parseInitData(Object obj) {
        @SuppressWarnings("unchecked")
        List<AppBookDetail> result = (List<AppBookDetail>) obj;
        // A null list means the request failed, so the error view and its retry click are shown.
        if (result == null) {
            pullToRefreshListView.setVisibility(View.GONE);
            noDataView.setVisibility(View.GONE);
            errorView.setVisibility(View.VISIBLE);
        } else if (0 == result.size()) {
            errorView.setVisibility(View.GONE);
            pullToRefreshListView.setVisibility(View.GONE);
            noDataView.setVisibility(View.VISIBLE);
            pullToRefreshListView.setHasMoreData(false);
        } else {
            noDataView.setVisibility(View.GONE);
            errorView.setVisibility(View.GONE);
            pullToRefreshListView.setVisibility(View.VISIBLE);
            pullToRefreshListView.setHasMoreData(result.size() == pageSize);
            adapter.setData(result);
        }
        // The dialog, the pull-down indicator and the update label are handled in all three
        // outcomes.
        dialog.dismiss();
        pullToRefreshListView.onPullDownRefreshComplete();
        pullToRefreshListView.setLastUpdatedLabel(CFun.getCurrentDate());
    }

    private void parseMoreData(Object obj) {
        @SuppressWarnings("unchecked")
        List<AppBookDetail> result = (List<AppBookDetail>) obj;
        // A failed or empty next page only ends loading more; the items already shown stay.
        if (result == null || 0 == result.size()) {
            pullToRefreshListView.setHasMoreData(false);
        } else {
            pullToRefreshListView.setHasMoreData(result.size() == pageSize);
            adapter.append(result);
        }
        pullToRefreshListView.onPullUpRefreshComplete();
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Once the fragment is finishing, only the dialog is closed and the reply is not
            // applied to any view.
            if (isFinishing()) {
                dialog.dismiss();
                return;
            }
            // A reply for a tab or a list that a later page-1 request replaced is dropped; a
            // dropped load-more still ends its loading state.
            if (msg.arg1 != request) {
                if (msg.what == HANDLER_LOAD_MORE) pullToRefreshListView.onPullUpRefreshComplete();
                return;
            }
            switch (msg.what) {
                case HANDLER_INIT_LIST:
                    parseInitData(msg.obj);
                    break;
                case HANDLER_LOAD_MORE:
                    parseMoreData(msg.obj);
                    break;
            }
        }
    };
}
