/*
 * Builds the book store home page for one channel (sclass), with ad, hot-image and recommendation
 * rows and a free-book list. All five lists are fetched one after another on a worker thread and
 * handed together to show on the main thread. Only a failed recommendation request counts as a
 * load error; it shows the retry view, and tapping it loads again. Choosing another channel is
 * passed to the host's gotoStore instead of reloading this fragment, and tapping a cell opens
 * either a book's detail or a book list for this channel.
 */
package com.bridania.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.bridania.BookDetailActivity;
import com.bridania.BookListActivity;
import com.bridania.BookStoreActivity;
import com.bridania.MainActivity;
import com.bridania.R;
import com.bridania.adapter.BookDetailGridImgAdapter;
import com.bridania.adapter.BookDetailListImgAdapter;
import com.bridania.adapter.CommonAdapter;
import com.bridania.comp.AdUtils;
import com.bridania.comp.BookUtils;
import com.bridania.entities.AdInfo;
import com.bridania.entities.AppBookComment;
import com.bridania.entities.AppBookDetail;
import com.bridania.entities.HotImg;
import com.bridania.entities.HotImgFav;
import com.bridania.entities.constant.BookStoreConstant;
import com.bridania.widget.DefaultLoadDialog;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 书城首页：广告、热门图、推荐块（bookcmt/get）和免费书。参数 sclass 为 BookStoreConstant.SCLASS_*，isShowDialog 为加载时是否显示等待框
 */
public class BookStoreFragment extends StatefulFragment {
	private final Handler handler = new Handler(Looper.getMainLooper());
	private int sclass;
	private Dialog dialog;
	private View content, errorView;
	private LinearLayout adBox, hotBox, hotFavBox, cmtBox, freeBox;

	@Override
	protected int setContentView() {
		return R.layout.fragment_book_store;
	}

	@Override
	protected void initViews(View view) {
		Bundle args = getArguments();
		// Without arguments or an sclass value the page falls back to the featured channel.
		sclass = args == null ? BookStoreConstant.SCLASS_WINNOW : args.getInt("sclass", BookStoreConstant.SCLASS_WINNOW);
		content = view.findViewById(R.id.storeContent);
		errorView = view.findViewById(R.id.error);
		adBox = (LinearLayout) view.findViewById(R.id.adBox);
		hotBox = (LinearLayout) view.findViewById(R.id.hotBox);
		hotFavBox = (LinearLayout) view.findViewById(R.id.hotFavBox);
		cmtBox = (LinearLayout) view.findViewById(R.id.cmtBox);
		freeBox = (LinearLayout) view.findViewById(R.id.freeBox);
		dialog = new DefaultLoadDialog(getActivity(), R.style.loading_dialog);
		errorView.setOnClickListener(v -> {
			errorView.setVisibility(View.GONE);
			loadData(true);
		});
		// 频道：精选、男生、女生、完结，对应 sclass 1-4，由宿主界面的 gotoStore 换成新的书城页
		RadioGroup group = (RadioGroup) view.findViewById(R.id.groupStore);
		// Radio button i stands for channel i + 1, so the child order in the layout must match the
		// sclass numbering.
		for (int i = 0; i < group.getChildCount(); i++) {
			int sc = i + 1;
			((RadioButton) group.getChildAt(i)).setChecked(sc == sclass);
			group.getChildAt(i).setOnClickListener(v -> changeStore(sc));
		}
	}

	private void changeStore(int sc) {
		if (sc == sclass) return;
		// Only MainActivity and BookStoreActivity can switch channels; in any other host the tap
		// does nothing.
		if (getActivity() instanceof MainActivity) ((MainActivity) getActivity()).gotoStore(sc);
		else if (getActivity() instanceof BookStoreActivity) ((BookStoreActivity) getActivity()).gotoStore(sc);
	}

	@Override
	protected void prepareData() {
		loadData(getArguments() != null && getArguments().getBoolean("isShowDialog"));
	}

	/** 男生频道取男生书，女生频道取女生书，其他频道不分（0） */
	private int sex() {
		// Example: the male channel gives 1, the female channel 2, and featured or finished give
		// 0.
		return sclass == BookStoreConstant.SCLASS_MALE ? 1 : sclass == BookStoreConstant.SCLASS_FEMALE ? 2 : 0;
	}

	private void loadData(boolean showDialog) {
		if (showDialog) dialog.show();
		new Thread(() -> {
			int sex = sex();
			// The ad class is offset from ADCLASS_WINNOW by the channel's distance from
			// SCLASS_WINNOW, so each channel has its own ad slot; 5 is passed as the count.
			List<AdInfo> ads = AdUtils.GetIndexAdInfo(BookStoreConstant.ADCLASS_WINNOW + sclass - BookStoreConstant.SCLASS_WINNOW, 5);
			List<HotImg> hot = BookUtils.getHotImg(sex);
			List<HotImgFav> hotFav = BookUtils.getHotImgFav(sex);
			List<AppBookComment> cmt = BookUtils.getBookCmt(String.valueOf(sclass), "0");
			List<AppBookDetail> free = BookUtils.getFreeBookList(sex);
			handler.post(() -> {
				// The dialog is dismissed even when it was never shown, and a result that arrives
				// after the view is gone is dropped.
				dialog.dismiss();
				if (!isFinishing() && getView() != null) show(ads, hot, hotFav, cmt, free);
			});
		}).start();
	}

	private void show(List<AdInfo> ads, List<HotImg> hot, List<HotImgFav> hotFav, List<AppBookComment> cmt, List<AppBookDetail> free) {
		// Only a null recommendation list marks the load as failed; a null hot or free list leaves
		// its section empty.
		boolean failed = cmt == null;
		errorView.setVisibility(failed ? View.VISIBLE : View.GONE);
		content.setVisibility(failed ? View.GONE : View.VISIBLE);
		if (failed) return;
		for (AdInfo ad : ads) cell(adBox, ad.imgUrl, ad.className, x -> openList(String.valueOf(ad.ClassId), ad.className));
		if (hot != null) for (HotImg h : hot) cell(hotBox, h.ImgUrl, h.Name, x -> openDetail(h.BId));
		if (hotFav != null) for (HotImg h : hotFav) cell(hotFavBox, h.ImgUrl, h.Name, x -> openDetail(h.BId));
		String[] titles = getResources().getStringArray(R.array.store_blocks);
		// Each SmlClass from EDITOR to SELL becomes one block titled by store_blocks[s - 1], so
		// the string array must follow the SmlClass numbering; classes with no books get no block.
		for (int s = BookStoreConstant.SMLCLASS_EDITOR; s <= BookStoreConstant.SMLCLASS_SELL; s++) {
			List<AppBookDetail> books = new ArrayList<AppBookDetail>();
			for (AppBookComment c : cmt) if (c.SmlClass == s) books.add(c);
			if (books.isEmpty()) continue;
			View block = LayoutInflater.from(getActivity()).inflate(R.layout.item_store_block, cmtBox, false);
			final String title = titles[s - 1];
			((TextView) block.findViewById(R.id.tvBlockTitle)).setText(title);
			// More opens the whole channel list (class "0") titled with the block name.
			block.findViewById(R.id.btnMore).setOnClickListener(v -> openList("0", title));
			BookDetailGridImgAdapter grid = new BookDetailGridImgAdapter(getActivity());
			grid.setData(books);
			fill((LinearLayout) block.findViewById(R.id.bookBox), grid, 1);
			cmtBox.addView(block);
		}
		BookDetailListImgAdapter list = new BookDetailListImgAdapter(getActivity());
		list.setData(free);
		fill(freeBox, list, 0);
	}

	/** 把适配器的每一行放进 box，点击打开详情 */
	private void fill(LinearLayout box, CommonAdapter<AppBookDetail> adapter, float weight) {
		for (int i = 0; i < adapter.getCount(); i++) {
			int bid = adapter.getItem(i).getBId();
			View v = adapter.getView(i, null, box);
			v.setOnClickListener(x -> openDetail(bid));
			// A positive weight gives width 0 so the rows share the line evenly; weight 0 stacks
			// full-width rows.
			box.addView(v, new LinearLayout.LayoutParams(weight > 0 ? 0 : LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, weight));
		}
	}

	/** 一格图片和名称：热门图点击打开该书详情，广告（一个分类）打开该分类的书单 */
	private void cell(LinearLayout box, String img, String name, View.OnClickListener click) {
		View v = LayoutInflater.from(getActivity()).inflate(R.layout.item_book_grid, box, false);
		ImageLoader.getInstance().displayImage(img, (ImageView) v.findViewById(R.id.ivCover));
		((TextView) v.findViewById(R.id.tvName)).setText(name);
		v.setOnClickListener(click);
		box.addView(v, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
	}

	/** 本频道的书单：bc 为分类（"0" 不限） */
	private void openList(String bc, String title) {
		Intent intent = new Intent(getActivity(), BookListActivity.class);
		intent.putExtra("sc", String.valueOf(sclass));
		intent.putExtra("bc", bc);
		intent.putExtra("ctitle", title);
		startActivity(intent);
	}

	private void openDetail(int bid) {
		Intent intent = new Intent(getActivity(), BookDetailActivity.class);
		intent.putExtra("bid", bid);
		startActivity(intent);
	}
}
