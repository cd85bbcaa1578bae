package com.bridania.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import com.bridania.comp.BookDetailUtils;
import com.bridania.entities.AppChapterDetail;
import com.bridania.entities.IChapterEntity;
import com.bridania.entities.ShelfEntity;
import com.bridania.entities.User;
import com.bridania.local.UserLocal;
import com.bridania.readhelper.DbHelper;
import com.bridania.utils.FileHelper;
import com.bridania.utils.MyUtil;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 缓存服务：把书架上本地还没有章节的书，从上次阅读的章节起下载到不需订购为止
 */
public class CacheBookService extends Service {
	/**
	 * Book IDs already attempted by this service instance, kept across passes so a book that
	 * stopped early is not retried until the service is recreated.
	 */
	private final Set<Integer> tried = new HashSet<Integer>();
	private Thread worker;
	private boolean again;
	private int lastStartId;
	private volatile boolean stopped;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public synchronized int onStartCommand(Intent intent, int flags, int startId) {
		lastStartId = startId;
		again = true;
		if (worker == null) {
			worker = new Thread(new Runnable() {
				@Override
				public void run() {
					cacheAll();
				}
			});
			worker.start();
		}
		return START_NOT_STICKY;
	}

	/** 是否还有新的启动请求要处理；没有时结束服务 */
	private synchronized boolean takeAgain() {
		if (again && !stopped) {
			again = false;
			return true;
		}
		worker = null;
		if (!stopped) {
			// worker is cleared first, so a later start spawns a new thread. stopSelf with the
			// latest start ID does not stop the service if a newer start has arrived since.
			stopSelf(lastStartId);
		}
		return false;
	}

	private void cacheAll() {
		DbHelper db = DbHelper.Instance(this);
		FileHelper fileHelper = new FileHelper(this);
		User user = UserLocal.getInstance().getUser();
		// Falls back to 0 when no user is stored.
		int uId = user == null ? 0 : user.getId();
		while (takeAgain()) {
			List<ShelfEntity> books = db.getShelfAndUncache();
			if (books == null) {
				// With nothing to cache, the loop goes straight back to takeAgain, which ends the
				// worker unless a new start came in.
				continue;
			}
			for (ShelfEntity book : books) {
				if (!stopped && tried.add(book.getBookid())) {
					cacheBook(db, fileHelper, book, uId);
				}
			}
		}
	}

	private void cacheBook(DbHelper db, FileHelper fileHelper, ShelfEntity book, int uId) {
		int cid = book.getChapterid();
		// Follows NextChapterId from the shelf's current chapter until it is 0 or negative, or the
		// service is destroyed.
		while (cid > 0 && !stopped) {
			Object obj = BookDetailUtils.GetChapterDetail(book.getBookid(), cid, uId, 0);
			// Any other result, such as a chapter that needs purchase or a network failure, ends
			// caching for this book.
			if (!(obj instanceof AppChapterDetail)) {
				MyUtil.log("缓存结束：需订购或网络异常 " + cid);
				return;
			}
			AppChapterDetail detail = (AppChapterDetail) obj;
			// A non-empty result from createLocalChapter ends this book. The chapter row is stored
			// only after its file has been written.
			if (!TextUtils.isEmpty(fileHelper.createLocalChapter(book.getBookid(), detail.Id, detail.Content))) {
				return;
			}
			db.insertChapter(IChapterEntity.of(detail));
			cid = detail.NextChapterId;
		}
	}

	@Override
	public void onDestroy() {
		// The worker checks this between chapters, and takeAgain then ends it without calling
		// stopSelf.
		stopped = true;
		super.onDestroy();
	}
}
