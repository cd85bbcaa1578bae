/*
 * Shows a book's comments ten per page and lets the user like one. loadPage fetches on a new
 * thread and posts the result through handler to showPage. showPage sets page 1 or appends later
 * pages and records totalCount. The scroll listener asks for the next page when the last row
 * shows. The loading flag and the position field keep at most one page request and one like
 * request running, and onDestroy drops pending posts.
 */
package com.bridania;

import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.bridania.adapter.BookCommentAdapter;
import com.bridania.comp.BookDetailUtils;
import com.bridania.comp.UserUtils;
import com.bridania.entities.AppComment;
import com.bridania.entities.AppCommentDetail;
import com.bridania.entities.User;
import com.bridania.entities.ZheStatus;
import com.bridania.entities.constant.StatusCodeConstant;
import com.bridania.local.UserLocal;
import com.bridania.widget.LoadDialog;

/**
 * 一本书的全部评论（extra bid、bname），滚到底部时加载下一页，可点赞
 */
public class BookCommentListActivity extends BaseActivity implements View.OnClickListener {
	private static final int PAGE_SIZE = 10;
	/**
	 * Bound to the main looper so that onDestroy can remove any result still queued.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());
	private BookCommentAdapter adapter;
	private View noComment;
	private Dialog loadDialog;
	private int bid;
	private int page;
	private int totalCount;
	/**
	 * Set when a page request starts and cleared in showPage on success or failure, so a failed
	 * page can be retried by scrolling again.
	 */
	private boolean loading;
	/**
	 * Adapter index of the comment whose like is in flight; -1 means none.
	 */
	private int position = -1;

	@Override
	protected int getContentView() {
		return R.layout.book_comment_list;
	}

	@Override
	protected void initActivityViews() {
		bid = getIntent().getIntExtra("bid", 0);
		((TextView) findViewById(R.id.tvTitle)).setText(getString(R.string.detail_comment_title, getIntent().getStringExtra("bname")));
		findViewById(R.id.btnLeft).setOnClickListener(v -> finish());
		noComment = findViewById(R.id.noComment);
		loadDialog = new LoadDialog(this, R.style.dialog);
		adapter = new BookCommentAdapter(this, this);
		ListView list = (ListView) findViewById(R.id.commentList);
		list.setAdapter(adapter);
		list.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int first, int visible, int total) {
				// 最后一行露出且还有未取的评论时取下一页
				if (!loading && page > 0 && total > 0 && first + visible >= total && adapter.getCount() < totalCount) {
					// Example: with totalCount 25, the next page is requested while the count is
					// 10 and then 20, and stops at 25. page > 0 blocks this until page 1 has
					// arrived.
					loadPage(page + 1);
				}
			}
		});
	}

	@Override
	protected void prepareActivityData() {
		loadPage(1);
	}

	private void loadPage(final int p) {
		loading = true;
		new Thread(() -> {
			final Object result = BookDetailUtils.getComment(bid, p, PAGE_SIZE);
			handler.post(() -> showPage(p, result));
		}).start();
	}

	private void showPage(int p, Object result) {
		loading = false;
		if (result instanceof AppComment) {
			AppComment comment = (AppComment) result;
			// page and totalCount change only when a page loads successfully.
			page = p;
			totalCount = comment.totalCount;
			if (p == 1) {
				adapter.setData(comment.commentList);
			} else {
				adapter.append(comment.commentList);
			}
		} else {
			// Any non-null result that is not an AppComment is treated as a ZheStatus.
			showToast(result == null ? getString(R.string.error_network) : ((ZheStatus) result).getErrorMessage());
		}
		noComment.setVisibility(adapter.getCount() == 0 ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onClick(View v) {
		// 与详情页相同：上一次点赞返回前不再发起
		if (v.getId() != R.id.tvCommends || position > -1) {
			return;
		}
		// The like view's tag carries its adapter position.
		position = (int) v.getTag();
		final AppCommentDetail comment = adapter.getItem(position);
		User user = UserLocal.getInstance().getUser();
		// With no stored user, the request is sent with user id 0.
		final int uId = user != null ? user.getId() : 0;
		loadDialog.show();
		new Thread(() -> {
			final ZheStatus status = UserUtils.commend(uId, comment.id);
			handler.post(() -> {
				loadDialog.dismiss();
				position = -1;
				if (status == null) {
					showToast(R.string.error_network);
				} else if (status.getErrStatus() != StatusCodeConstant.CODE_SUCCESS) {
					showToast(status.getErrorMessage());
				} else {
					// The count is raised on the held item in place, so the list only needs a
					// redraw.
					comment.AgreeTotal++;
					adapter.notifyDataSetChanged();
					showToast("点赞成功");
				}
			});
		}).start();
	}

	@Override
	protected void onDestroy() {
		handler.removeCallbacksAndMessages(null);
		loadDialog.dismiss();
		super.onDestroy();
	}
}
