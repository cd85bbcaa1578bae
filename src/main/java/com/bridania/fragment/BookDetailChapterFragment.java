/*
 * Shows a book's table of contents as a list that loads pages of chapters from the server in the
 * order chosen by rclass. Tapping a chapter opens the reader and closes the host screen. Loading
 * runs on worker threads and results are posted to a main-thread handler, which skips them once
 * the fragment is finishing. The batch download walks the chapter chain from cid, following each
 * chapter's next id. It saves content through FileHelper and DbHelper and reports a message to the
 * host activity when it ends, unless the stop flag was set.
 */
package com.bridania.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.bridania.BookDetailChapterMoreActivity;
import com.bridania.R;
import com.bridania.ReadActivity;
import com.bridania.adapter.CommonAdapter;
import com.bridania.adapter.ViewHolder;
import com.bridania.comp.BookDetailUtils;
import com.bridania.entities.AppBookingInfo;
import com.bridania.entities.AppChapterDetail;
import com.bridania.entities.AppChapterList;
import com.bridania.entities.IChapterEntity;
import com.bridania.entities.User;
import com.bridania.entities.ZheStatus;
import com.bridania.entities.constant.StatusCodeConstant;
import com.bridania.local.UserLocal;
import com.bridania.readhelper.DbHelper;
import com.bridania.utils.FileHelper;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 目录：按 rclass（0 正序，1 倒序）分页列出章节，点章节进入阅读；批量下载 cid 之后已购（及免费）的章节
 */
public class BookDetailChapterFragment extends StatefulFragment {
	/**
	 * Rows per request; scroll paging keeps going while fewer rows than totalCount are shown.
	 */
	private static final int PAGE_SIZE = 20;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private CommonAdapter<AppChapterDetail> adapter;
	private int bid, cid, bookingClass, rankClass, lastChapterId, bookStatus;
	private String cover, bName, author;
	private boolean isRead, loading;
	/**
	 * page stays 0 until the first page arrives, which keeps the scroll listener from loading
	 * before then.
	 */
	private int page, totalCount;
	/** 换排序会换一个列表碎片，停止标志为各碎片共用，停止钮才停得下前一个碎片开始的下载 */
	private static AtomicBoolean downStop = new AtomicBoolean();

	@Override
	protected int setContentView() {
		return R.layout.bookdetail_chapter_list;
	}

	@Override
	protected void initViews(View view) {
		Bundle b = getArguments();
		bid = b.getInt("bid");
		cid = b.getInt("cid");
		bookingClass = b.getInt("bookingclass");
		rankClass = b.getInt("rclass");
		lastChapterId = b.getInt("lastChapterId");
		bookStatus = b.getInt("bookStatus");
		cover = b.getString("cover");
		bName = b.getString("bname");
		author = b.getString("author");
		isRead = b.getBoolean("isRead");
		adapter = new CommonAdapter<AppChapterDetail>(getActivity(), R.layout.bookdetail_chapter_item) {
			@Override
			public void convert(ViewHolder holder, AppChapterDetail item, int position) {
				holder.setText(R.id.tvChapterName, item.Title);
				holder.SetVisibile(R.id.tvVip, item.Vip == 1 ? View.VISIBLE : View.GONE);
			}
		};
		ListView list = (ListView) view.findViewById(R.id.chapterList);
		list.setAdapter(adapter);
		// The chapter list is only a picker, so the host screen is closed once the reader is
		// started.
		list.setOnItemClickListener((parent, v, position, id) -> {
			openRead(adapter.getItem(position).Id, false);
			getActivity().finish();
		});
		list.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int first, int visible, int total) {
				// Example: 20 of 45 rows loaded, first=12 and visible=8 gives 20 >= 20, so page 2
				// is requested; the loading flag stops repeated scroll events from sending the
				// same request twice.
				if (!loading && page > 0 && total > 0 && first + visible >= total && adapter.getCount() < totalCount) {
					loadPage(page + 1);
				}
			}
		});
		// 未登录时没有已购章节可下载
		User user = UserLocal.getInstance().getUser();
		// The cast assumes the host is always BookDetailChapterMoreActivity.
		if (user == null || user.getId() <= 0) {
			((BookDetailChapterMoreActivity) getActivity()).setBatchDownLoadHide();
		}
	}

	@Override
	protected void prepareData() {
		loadPage(1);
	}

	/**
	 * loading is set here and cleared on the main thread, so only one page request runs at a time.
	 */
	private void loadPage(final int p) {
		loading = true;
		new Thread(() -> {
			final AppChapterList result = BookDetailUtils.getChapterList(bid, p, PAGE_SIZE, rankClass);
			handler.post(() -> {
				loading = false;
				if (isFinishing()) {
					return;
				}
				// On failure page and totalCount keep their old values, so the next scroll to the
				// end retries the same page.
				if (result == null || result.rows == null) {
					showToast(R.string.error_network);
					return;
				}
				page = p;
				totalCount = result.totalCount;
				// Page 1 replaces the rows and later pages are appended.
				if (p == 1) {
					adapter.setData(result.rows);
				} else {
					adapter.append(result.rows);
				}
			});
		}).start();
	}

	private void openRead(int chapterId, boolean continueRead) {
		Intent intent = new Intent(getActivity(), ReadActivity.class);
		intent.putExtra("bid", bid);
		intent.putExtra("cid", chapterId);
		intent.putExtra("bname", bName);
		intent.putExtra("cover", cover);
		intent.putExtra("author", author);
		intent.putExtra("bookingclass", bookingClass);
		intent.putExtra("lastChapterId", lastChapterId);
		intent.putExtra("bookStatus", bookStatus);
		intent.putExtra("continueread", continueRead);
		// CLEAR_TOP reuses a ReadActivity already on the back stack instead of stacking a second
		// reader.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

	/** 从阅读页打开的目录返回时回到阅读页（书架上的书续读保存的位置） */
	public void goToReadFirst() {
		// Only acts when opened from the reader with a known chapter, resuming it with
		// continueread set.
		if (isRead && cid > 0) {
			openRead(cid, true);
		}
	}

	public void DownChapterFileStop() {
		// Sets whichever flag the latest DownChapterFile created, which stops that run and makes
		// it drop its final message.
		downStop.set(true);
	}

	/** 从 cid 起顺着下一章下载本地还没有的章节，遇到未购、限时免费或出错的章节为止，结果交给 DownChapterStop */
	public void DownChapterFile() {
		// 每次下载一个停止标志，停止后再开始的下载不会让前一次继续
		final AtomicBoolean stop = downStop = new AtomicBoolean();
		// Activity and application context are captured before the thread starts, because
		// getActivity can return null once the fragment is detached.
		final BookDetailChapterMoreActivity activity = (BookDetailChapterMoreActivity) getActivity();
		final Context app = activity.getApplicationContext();
		User user = UserLocal.getInstance().getUser();
		// With no local user, 0 is sent as the user id.
		final int uId = user != null ? user.getId() : 0;
		new Thread(() -> {
			FileHelper fileHelper = new FileHelper(app);
			DbHelper db = DbHelper.Instance(app);
			int current = cid, count = 0, status = StatusCodeConstant.CODE_SUCCESS;
			while (current > 0 && !stop.get()) {
				IChapterEntity local = db.selectChapter(current);
				// A chapter already in the database and on disk, and whose next id is not "0", is
				// skipped without a network call; a last chapter is fetched again.
				if (local != null && fileHelper.isExist(bid, current) && !"0".equals(local.NextChapterId)) {
					current = Integer.parseInt(local.NextChapterId);
					continue;
				}
				Object obj = BookDetailUtils.GetChapterDetail(bid, current, uId, bookingClass);
				// Checked after the request because stopping may happen while it is in flight.
				if (stop.get()) {
					break;
				}
				if (!(obj instanceof AppChapterDetail)) {
					// A booking reply means the chapter is not bought; a ZheStatus carries its own
					// error code; any other object, including null, counts as a network error.
					status = obj instanceof AppBookingInfo ? StatusCodeConstant.DOWN_ERROR_VIP
							: obj instanceof ZheStatus ? ((ZheStatus) obj).getErrStatus() : StatusCodeConstant.NETWORK_ERROR;
					break;
				}
				AppChapterDetail detail = (AppChapterDetail) obj;
				if (detail.Vip == 1 && detail.NoBooking == 1) {
					status = StatusCodeConstant.DOWN_ERROR_FREEBOOK;
					break;
				}
				// A non-empty return from createLocalChapter is treated as a write failure, and
				// the chapter is then not recorded in the database.
				if (!TextUtils.isEmpty(fileHelper.createLocalChapter(bid, detail.Id, detail.Content))) {
					status = StatusCodeConstant.CODE_UNKNOWN;
					break;
				}
				db.insertChapter(IChapterEntity.of(detail));
				count++;
				// A next id of 0 ends the loop through the current > 0 check.
				current = detail.NextChapterId;
			}
			ZheStatus result = new ZheStatus();
			result.setErrStatus(status);
			// 下载到末章或下到未购章节为止都算完成
			final String msg = count > 0 && (status == StatusCodeConstant.CODE_SUCCESS || status == StatusCodeConstant.DOWN_ERROR_VIP)
					? activity.getString(R.string.detail_down_finish, count) : result.getErrorMessage();
			handler.post(() -> {
				// A stopped run or a closing activity gets no message.
				if (!stop.get() && !activity.isFinishing()) {
					activity.DownChapterStop(msg);
				}
			});
		}).start();
	}
}
