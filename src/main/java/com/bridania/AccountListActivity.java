/*
 * Base class for the signed-in user's paged lists. initActivityViews builds a
 * PullToRefreshListView in code, gives it the subclass's adapter, and inserts it at index 0 of the
 * list container. prepareActivityData and a pull down both request page 1, and a pull up requests
 * page + 1. load runs the subclass's loadPage on a new thread and passes the result to show on the
 * UI thread. show replaces or appends rows, moves page forward and toggles the empty text.
 */
package com.bridania;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bridania.adapter.CommonAdapter;
import com.bridania.entities.ZheStatus;
import com.bridania.entities.constant.StatusCodeConstant;
import com.bridania.local.UserLocal;
import com.pullrefresh.PullToRefreshBase;
import com.pullrefresh.PullToRefreshListView;

import java.util.List;

/**
 * 当前用户的分页列表（订阅、充值、评论、反馈）：下拉刷新第一页，滑到底取下一页
 */
public abstract class AccountListActivity<T> extends BaseActivity implements PullToRefreshBase.OnRefreshListener<ListView> {
    /**
     * Also the threshold for more data: a page of 20 or more rows keeps pull-up loading on, and a
     * page of 19 or fewer turns it off.
     */
    protected static final int PAGE_SIZE = 20;
    /**
     * Read once in initActivityViews; subclasses pass it to the server in their loadPage calls.
     */
    protected int uid;
    private CommonAdapter<T> adapter;
    private PullToRefreshListView listView;
    private TextView tvEmpty;
    /**
     * The last page that loaded successfully. A failed load leaves it unchanged, so the next pull
     * up asks for the same page again.
     */
    private int page;

    protected abstract int getTitleRes();

    protected abstract CommonAdapter<T> createAdapter();

    /** 在线程里取第 page 页：行的 List、ZheStatus 或 null（网络失败） */
    protected abstract Object loadPage(int page);

    @Override
    protected int getContentView() {
        return R.layout.activity_account_list;
    }

    @Override
    protected void initActivityViews() {
        ((TextView) findViewById(R.id.tvTitle)).setText(getTitleRes());
        findViewById(R.id.btnBack).setOnClickListener(v -> finish());
        uid = UserLocal.getInstance().getUser().getId();
        tvEmpty = (TextView) findViewById(R.id.tvEmpty);
        listView = new PullToRefreshListView(this);
        listView.setScrollLoadEnabled(true);
        listView.setOnRefreshListener(this);
        adapter = createAdapter();
        listView.getRefreshableView().setAdapter(adapter);
        ((FrameLayout) findViewById(R.id.listContainer)).addView(listView, 0);
    }

    @Override
    protected void prepareActivityData() {
        load(1);
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        load(1);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        load(page + 1);
    }

    protected void load(final int p) {
        new Thread(() -> {
            final Object result = loadPage(p);
            runOnUiThread(() -> show(p, result));
        }).start();
    }

    /** 第一页替换、后面的页接在后面；不足一页说明没有更多；101（无数据）不提示 */
    @SuppressWarnings("unchecked")
    private void show(int p, Object result) {
        // The worker thread may finish after the user has left, so view updates are skipped then.
        if (isFinishing()) return;
        // show is reached from either gesture and from prepareActivityData, so both indicators are
        // reset.
        listView.onPullDownRefreshComplete();
        listView.onPullUpRefreshComplete();
        if (result instanceof List) {
            List<T> rows = (List<T>) result;
            if (p == 1) adapter.setData(rows);
            else adapter.append(rows);
            page = p;
            listView.setHasMoreData(rows.size() >= PAGE_SIZE);
        } else if (result == null) {
            showToast(R.string.error_not_network);
        } else if (((ZheStatus) result).getErrStatus() != StatusCodeConstant.CODE_101) {
            showToast(((ZheStatus) result).getErrorMessage());
        }
        tvEmpty.setVisibility(adapter.getCount() == 0 ? View.VISIBLE : View.GONE);
    }
}
