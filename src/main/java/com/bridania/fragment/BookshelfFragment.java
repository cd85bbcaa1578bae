/*
 * Lists the books on the shelf, read from the local database. A tap either resumes reading or, in
 * edit mode, removes the book from the shelf. Once the list is loaded, the ids of books that have
 * a cover are sent to the server on a worker thread. Any reported updates are written to the
 * database and a handler message then reloads the list on the main thread. onResume reloads
 * everything when MApplication.isBookshelfChange was set elsewhere.
 */
package com.bridania.fragment;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.bridania.BookStoreActivity;
import com.bridania.MApplication;
import com.bridania.MainActivity;
import com.bridania.R;
import com.bridania.ReadActivity;
import com.bridania.adapter.CommonAdapter;
import com.bridania.adapter.ViewHolder;
import com.bridania.comp.BookUpdateUtil;
import com.bridania.entities.AppBookUpdateInfo;
import com.bridania.entities.ShelfEntity;
import com.bridania.local.CatalogLocal;
import com.bridania.readhelper.DbHelper;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 书架：列出书架上的书，点击从上次的位置继续阅读；编辑模式下点击移出书架；服务器上有新章节的书标出更新
 */
public class BookshelfFragment extends StatefulFragment {
	private ListView lvBookshelf;
	private View editBar, emptyView;
	private CommonAdapter<ShelfEntity> adapter;
	private DbHelper db;
	private boolean isEditor = false;
	/**
	 * Any message reloads the shelf from the database; checkUpdate sends one after writing update
	 * flags on its worker thread.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			if (!isFinishing()) {
				refreshBookShelfLocal();
			}
		}
	};

	@Override
	protected int setContentView() {
		return R.layout.fragment_bookshelf;
	}

	@Override
	protected void initViews(View view) {
		db = DbHelper.Instance(getActivity());
		lvBookshelf = (ListView) view.findViewById(R.id.lvBookshelf);
		editBar = view.findViewById(R.id.shelfEditBar);
		emptyView = view.findViewById(R.id.tvShelfEmpty);
		emptyView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(), BookStoreActivity.class));
			}
		});
		view.findViewById(R.id.btnEditDone).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setModifyStatus(0);
			}
		});
		adapter = new CommonAdapter<ShelfEntity>(getActivity(), R.layout.item_bookshelf) {
			@Override
			public void convert(ViewHolder holder, ShelfEntity item, int position) {
				holder.setText(R.id.tvBookName, item.getBookname());
				holder.setText(R.id.tvAuthor, item.getAuthor());
				holder.setText(R.id.tvChapter, TextUtils.isEmpty(item.getChaptername()) ? "尚未阅读" : "读到：" + item.getChaptername());
				holder.SetVisibile(R.id.tvUpdate, item.getNeedupdate() == 1 ? View.VISIBLE : View.GONE);
				holder.SetVisibile(R.id.tvDelete, isEditor ? View.VISIBLE : View.GONE);
				// A row with no cover clears the tag and loads a null image, so a recycled row
				// does not keep another book's cover.
				if (TextUtils.isEmpty(item.getCover())) {// 本地导入的书没有封面
					holder.getView(R.id.ivCover).setTag(null);
					ImageLoader.getInstance().displayImage(null, (ImageView) holder.getView(R.id.ivCover));
				} else {
					holder.setImageByUrl(R.id.ivCover, item.getCover());
				}
			}
		};
		lvBookshelf.setAdapter(adapter);
		lvBookshelf.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				((MainActivity) getActivity()).hideTopMore();
				ShelfEntity book = adapter.getItem(position);
				// In edit mode a tap removes the book at once, with no confirmation, from both the
				// database and CatalogLocal.
				if (isEditor) {
					db.deleteShelfBook(book.getBookid());
					CatalogLocal.getInstance().remove(book.getBookid());
					refreshBookShelfLocal();
					return;
				}
				Intent intent = new Intent(getActivity(), ReadActivity.class);
				intent.putExtra("bid", book.getBookid());
				intent.putExtra("cid", book.getChapterid());
				intent.putExtra("bname", book.getBookname());
				intent.putExtra("author", book.getAuthor());
				intent.putExtra("cover", book.getCover());
				intent.putExtra("lastChapterId", book.getLastcid());
				intent.putExtra("bookStatus", book.getStatus());
				// continueread asks the reader to open the saved chapter id instead of starting
				// over.
				intent.putExtra("continueread", true);
				startActivity(intent);
			}
		});
	}

	@Override
	protected void prepareData() {
		refreshBookShelfLocal();
		checkUpdate();
	}

	@Override
	public void onResume() {
		super.onResume();
		if (MApplication.isBookshelfChange) {
			// The flag is reset before reloading so one change causes one reload.
			MApplication.isBookshelfChange = false;
			prepareData();
		}
	}

	/** 从本地数据库重新读取书架 */
	public void refreshBookShelfLocal() {
		List<ShelfEntity> books = db.getShelfBooks();
		adapter.setData(books);
		lvBookshelf.setVisibility(books.isEmpty() ? View.GONE : View.VISIBLE);
		emptyView.setVisibility(books.isEmpty() ? View.VISIBLE : View.GONE);
	}

	/** 向服务器查询书架上（非本地导入）的书是否有新章节，有则标记后刷新 */
	private void checkUpdate() {
		// Ids come from the adapter, so this must run after refreshBookShelfLocal; example: two
		// server books give "12,34," with a trailing comma.
		final StringBuilder ids = new StringBuilder();
		for (int i = 0; i < adapter.getCount(); i++) {
			// Only books with a cover are queried, which leaves out locally imported ones.
			if (!TextUtils.isEmpty(adapter.getItem(i).getCover())) {
				ids.append(adapter.getItem(i).getBookid()).append(',');
			}
		}
		if (ids.length() == 0) {
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				List<AppBookUpdateInfo> list = BookUpdateUtil.GetBookList(ids.toString());
				// A failed request leaves the flags as they are and triggers no reload.
				if (list == null) {
					return;
				}
				for (AppBookUpdateInfo info : list) {
					db.updateBookShelfNeedUpdate(info.BId, info.Status, info.LastCid);
				}
				handler.sendEmptyMessage(0);
			}
		}).start();
	}

	/**
	 * 书架编辑模式：-1 切换，0 退出，1 进入
	 */
	public void setModifyStatus(int status) {
		// Example: -1 flips the mode, 0 turns it off, and any positive value turns it on.
		isEditor = status < 0 ? !isEditor : status > 0;
		editBar.setVisibility(isEditor ? View.VISIBLE : View.GONE);
		((MainActivity) getActivity()).toEditorModel(isEditor);
		// Redraws the rows so the delete labels follow the new mode.
		adapter.notifyDataSetChanged();
	}

	public boolean isEditor() {
		return isEditor;
	}
}
