/*
 * Runs the app's main screen: a bookshelf fragment fills the content area, and a right-side
 * SlidingMenu holds the store pages (store, categories, ranking, search, my page), which share one
 * container. Two radio groups drive navigation: the main bottom bar picks a tab and slides the
 * menu open, and the menu's own bar goes through bookStoreMenuClickFun, which swaps the page and
 * records the tab in currentMenuInt so it can be restored later. A worker thread fetches a notice
 * count and hands it to a main-thread Handler that updates a badge. The screen also toggles
 * day/night covers saved in ReadSettingEntity and imports a picked text file as a one-chapter
 * local book. On exit it stops the caching service and ends the process.
 */
package com.bridania;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.bridania.comp.GetFilePathFromUri;
import com.bridania.comp.LoginHistory;
import com.bridania.comp.UpdateManager;
import com.bridania.comp.UserUtils;
import com.bridania.entities.AppNoteTotal;
import com.bridania.entities.IChapterEntity;
import com.bridania.entities.ReadSettingEntity;
import com.bridania.entities.User;
import com.bridania.entities.constant.BookStoreConstant;
import com.bridania.fragment.BookClassFragment;
import com.bridania.fragment.BookStoreFragment;
import com.bridania.fragment.BookshelfFragment;
import com.bridania.fragment.MyFragment;
import com.bridania.fragment.RankFragment;
import com.bridania.fragment.SearchFragment;
import com.bridania.local.CommonLocal;
import com.bridania.local.UserLocal;
import com.bridania.readhelper.DbHelper;
import com.bridania.utils.FileHelper;
import com.bridania.utils.MyUtil;
import com.bridania.widget.CommonDialog;
import com.bridania.widget.DefaultLoadDialog;
import com.bridania.widget.Dialog_Agreement;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Date;

public class MainActivity extends StatefulActivity {

	private SlidingMenu slidingMenu;

	/**
	 * Set by the first initStore call; after that, initStore only re-checks the saved tab instead
	 * of building a new store fragment.
	 */
	private boolean isInitStore = false;

	/**
	 * Written by the note-lookup worker thread and read on the main thread by handler after the
	 * message that thread sends.
	 */
	private AppNoteTotal noteTotal = null;
	/**
	 * True when LoginHistory.updateStatus() reports a first run; it then skips the note lookups
	 * and the delayed store set-up, so the store is built on the first menu open.
	 */
	boolean isFirst = false;
	private LinearLayout mainLayout;

	/**
	 * Store class handed to gotoStore from the menu's store tab; onResume sets it to the saved sex
	 * value plus one.
	 */
	private int curClass;

	/**
	 * Matched in onActivityResult to recognise the text-file pick started by selectPick.
	 */
	private static final int REQUEST_CODE_PICK_TXT = 200;

	/** 选择文件时生成的输出Uri */
	private Uri txtFileUri = null;


	/**
	 * Menu tab last chosen; restored when the menu reopens or when its bookshelf tab is pressed.
	 */
	private int currentMenuInt = R.id.radio_bookstore;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		this.daynightNight = (TextView)findViewById(R.id.dayornightnight);
		this.daynightDay = (TextView)findViewById(R.id.dayornightday);
		this.dnCover = (RelativeLayout)findViewById(R.id.dayNightCover);
		this.settingEntity = new ReadSettingEntity(this);
		rgBottomMenuFav = (RadioGroup) findViewById(R.id.main_bottom_group);
		this.fileHelper = new FileHelper(this);
		this.waitDialog = new DefaultLoadDialog(this,R.style.loading_dialog);
		Intent intentData = getIntent();
		// Stores sex value 2, so initStore takes its non-1 branch and opens the female store
		// class.
		CommonLocal.getInstance().setSex(2);
		//启动一个service到缓存服务上 DbHelper.Instance(this).getShelfAndUncache() 查看是否有未缓存的书
		if(DbHelper.Instance(this).getShelfAndUncache()!=null) {
			Intent serviceIntent =  new Intent("com.bridania.service.action.CACHEBOOK_SERVICE");
			serviceIntent.setPackage(this.getPackageName());
			startService(serviceIntent);
		}
		// The launching intent's extras get the same handling that onNewIntent gives later
		// intents.
		processExtraData(intentData);
		mainLayout = (LinearLayout)findViewById(R.id.mainLinearLayout);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Screen width is cached here so the delayed task in onResume can stretch the main bottom
		// bar to it.
		MApplication.mainShowWidth = dm.widthPixels;

	}

	@Override
	protected void initActivityViews() {
		super.initActivityViews();
		btnSearch = (Button)findViewById(R.id.top_search);
		btnTopMore =(Button)findViewById(R.id.top_more);
		topMorePanel = (LinearLayout)findViewById(R.id.moreDetail);
		btnSearch.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opens the menu without animation first, so the search page and its checked tab
				// appear inside it.
				showBookStore(false);
				gotoSearch();
				currentMenuInt = R.id.radio_search;
				rgBottomMenu.check(R.id.radio_search);
			}
		});
		btnTopMore.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(topMorePanel.getVisibility() == View.GONE) {
					topMorePanel.setVisibility(View.VISIBLE);
				} else {
					topMorePanel.setVisibility(View.GONE);
				}
			}
		});
		tvMainTitle = (TextView) findViewById(R.id.tvTitle);

		// On a first run an agreement dialog is shown; any button other than btnOk dismisses it
		// and finishes the activity.
		if(LoginHistory.updateStatus()) {
			isFirst = true;
			agreementDialog = new Dialog_Agreement(this, v -> { agreementDialog.dismiss(); if (v.getId() != R.id.btnOk) finish(); });
			agreementDialog.show();
		}
		UpdateManager updateManager = new UpdateManager(this);
		updateManager.CheckVesion(false);
		bookshelfFragment = new BookshelfFragment();

		// The bookshelf goes into the main container; commitAllowingStateLoss avoids an exception
		// if the state was already saved.
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.replace(R.id.container, bookshelfFragment);
		ft.commitAllowingStateLoss();
		initSlidingMenu(isFirst);

		if(!isFirst) {
			GetNoteInfo();
		}
	}

	private void initSlidingMenu(boolean isFirst) {
		slidingMenu = new SlidingMenu(this);
		// The menu slides in from the right, and the full-screen touch modes let a swipe anywhere
		// open or close it.
		slidingMenu.setMode(SlidingMenu.RIGHT);
		slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
		slidingMenu.setTouchModeBehind(SlidingMenu.TOUCHMODE_FULLSCREEN);
		// 设置渐入渐出效果的值
		slidingMenu.setFadeDegree(0.35f);

		// 使SlidingMenu附加在Activity上
		slidingMenu.attachToActivity(this,
				SlidingMenu.SLIDING_CONTENT);

		// The store layout becomes the menu; the views below are looked up inside its menuLayout.
		slidingMenu.setMenu(R.layout.activity_book_store);
		slidingMenu.setOnOpenedListener(new SlidingMenu.OnOpenedListener() {

			@Override
			public void onOpened() {
				// Runs on every open: the first call builds the store, and later calls only
				// re-check the saved tab.
				initStore();
			}
		});
		slidingMenu.setOnCloseListener(new SlidingMenu.OnCloseListener() {

			@Override
			public void onClose() {
				// When the menu closes, the main bar marks the bookshelf tab as selected.
				rgBottomMenuFav.check(R.id.main_radio_bookfav);
			}
		});
		sex = CommonLocal.getInstance().getSex();

		View layout = findViewById(R.id.menuLayout);

		btnTopSetting = (Button) layout.findViewById(R.id.topSetting);
		btnTopSearch = (Button) layout.findViewById(R.id.top_search1);
		tvTitle = (TextView) layout.findViewById(R.id.tvTitle);
        dnCover1 = (RelativeLayout)layout.findViewById(R.id.dayNightCover1);
        
		Button btnLeft = (Button) layout.findViewById(R.id.btnLeft);
		btnLeft.setBackgroundResource(R.drawable.back_nm);
		btnLeft.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Checking -1 clears the main bar's selection before the menu slides back to the
				// content.
				rgBottomMenuFav.check(-1);
				slidingMenu.showContent();
			}
		});
		Button btnRight = (Button) layout.findViewById(R.id.btnRight);

		btnRight.setBackground(getResources().getDrawable(
				R.drawable.bookshelf));
		btnRight.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				rgBottomMenuFav.check(-1);
				slidingMenu.showContent();
			}
		});
		showMessage = (TextView)layout.findViewById(R.id.tvFootShowMessage);
		rgBottomMenu = (RadioGroup) layout.findViewById(R.id.bottom_group);
		// Except on a first run, the store is built 500 ms after set-up without waiting for the
		// menu to open.
		if(!isFirst){
			Handler handler = new Handler();
			handler.postDelayed(new Runnable(){
				public void run() {
					initStore();
				}
			}, 500);
		}
	}

	public void initStore() {
		// Guard for repeat calls: the fragment already exists, so only the highlighted tab is
		// brought back in line with currentMenuInt.
		if (isInitStore) {
			rgBottomMenu.check(currentMenuInt);
			return;
		}
		isInitStore = true;
		// A sex value of 1 selects the male class, and any other value (2 by default) selects the
		// female class; false means the store shows no loading dialog.
		if (sex == 1) {
			gotoStore(BookStoreConstant.SCLASS_MALE,false);
		} else {
			gotoStore(BookStoreConstant.SCLASS_FEMALE,false);
		}
		rgBottomMenu.check(R.id.radio_bookstore);
	}

	/**
	 * Only one ignored view is kept at a time: the previous one is cleared, so swipes on v no
	 * longer move the menu.
	 */
	public void addIgnoredView(View v) {
		if (slidingMenu != null) {
			slidingMenu.clearIgnoredViews();
			slidingMenu.addIgnoredView(v);
		}
	}

	public boolean isMenuShowing() {
		return slidingMenu.isMenuShowing();
	}

	public void showBookStore(boolean withAnima) {
		slidingMenu.showMenu(withAnima);
	}

	/**
	 * Opens the menu at the store page and makes it the current tab, as if the user had pressed
	 * that tab.
	 */
	public void showBookStore() {
		slidingMenu.showMenu(false);
		rgBottomMenu.check(R.id.radio_bookstore);
		bookStoreMenuClickFun(R.id.radio_bookstore);
	}

	/**
	 * This public entry asks the store fragment to show its loading dialog; initStore uses the
	 * private form with false.
	 */
	public void gotoStore(int sc) {
		gotoStore(sc, true);
	}

	private void gotoStore(int sc, boolean isShowDialog) {
		curClass = sc;
		tvTitle.setText(R.string.bookstore);
		btnTopSetting.setVisibility(View.GONE);
		btnTopSearch.setVisibility(View.VISIBLE);
		
		// BookStoreFragment receives its settings through the "sclass" and "isShowDialog"
		// arguments.
		Bundle args = new Bundle();
		args.putInt("sclass", sc);
		args.putBoolean("isShowDialog", isShowDialog);
		BookStoreFragment newFragment = new BookStoreFragment();
		newFragment.setArguments(args);
		changeFragment(newFragment);
	}

	private void gotoClass() {
		btnTopSetting.setVisibility(View.GONE);
		btnTopSearch.setVisibility(View.VISIBLE);
		tvTitle.setText(R.string.classify);
		changeFragment(new BookClassFragment());
	}

	private void gotoRank() {
		btnTopSetting.setVisibility(View.GONE);
		btnTopSearch.setVisibility(View.VISIBLE);
		tvTitle.setText(R.string.ranking);
		changeFragment(new RankFragment());
	}

	private void gotoSearch() {
		btnTopSetting.setVisibility(View.GONE);
		btnTopSearch.setVisibility(View.VISIBLE);
		tvTitle.setText(R.string.search);
		changeFragment(new SearchFragment());
	}

	/**
	 * This is the only page that shows the settings button and hides the search button.
	 */
	private void gotoMy() {
		tvTitle.setText(R.string.my);
		btnTopSetting.setVisibility(View.VISIBLE);
		btnTopSearch.setVisibility(View.GONE);
		changeFragment(new MyFragment());
	}

	/**
	 * Every store page replaces the one in container_bookstore, so the menu holds one page at a
	 * time.
	 */
	private void changeFragment(Fragment newFragment) {
		FragmentTransaction transaction = getSupportFragmentManager()
				.beginTransaction();
		transaction.replace(R.id.container_bookstore, newFragment);
		transaction.commitAllowingStateLoss();
	}

	/**
	 * 切换编辑模式
	 */
	public void toEditorModel(boolean isEditor) {
		// In editor mode, swipes on the content no longer open the menu, so dragging on the shelf
		// works; the title switches to the manager text.
		if (isEditor) {
			slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
			tvMainTitle.setText(R.string.bookshelf_manager);
		} else {
			slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
			tvMainTitle.setText(R.string.app_name);
		}
	}

	/**
	 * 搜索结束
	 */
	private boolean isSearchBack() {
		// Gives an open search page first claim on the back key; true only when the current menu
		// page is a SearchFragment whose isBack() takes it.
		Fragment f = getSupportFragmentManager().findFragmentById(
				R.id.container_bookstore);
		if (f != null && f instanceof SearchFragment)
			return ((SearchFragment) f).isBack();
		return false;
	}

	private CommonDialog exitDialog;
	private Dialog_Agreement agreementDialog;

	private void showExitDialog() {
		// The dialog is built once and reused: OK clears the image memory cache and finishes the
		// activity, and any other button only cancels the dialog.
		if (exitDialog == null) {
			exitDialog = new CommonDialog(this, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (v.getId() == R.id.btn_ok) {
						ImageLoader.getInstance().clearMemoryCache();
						exitDialog.dismiss();
						finish();
					} else {
						exitDialog.cancel();
					}
				}
			});
			exitDialog.setMessages(R.string.msg_exit_app);
		}
		exitDialog.show();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Keys are swallowed while the activity is finishing.
		if (isFinishing())
			return true;

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back is handled in order: a search page, then closing the menu, then the shelf in
			// edit mode, and otherwise the exit dialog. Every branch returns true, so the default
			// back action never runs.
			rgBottomMenuFav.check(-1);
			if (isSearchBack()) {
				return true;
			} else if (slidingMenu.isMenuShowing()) {
				slidingMenu.showContent();
				return true;
			} else if (bookshelfFragment.isEditor()) {
				return true;
			} else {
				showExitDialog();
				return true;
			}
		} else if (keyCode == KeyEvent.KEYCODE_MENU) {// 屏蔽菜单键
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	// 书架
	private BookshelfFragment bookshelfFragment;

	private Button btnSearch, btnTopSetting, btnTopSearch, btnTopMore;

	private TextView showMessage;

	private LinearLayout topMorePanel;

	private ReadSettingEntity settingEntity;

	private RadioGroup rgBottomMenu;

	private TextView tvMainTitle;
	private TextView daynightNight;
	private TextView daynightDay;
	private RelativeLayout dnCover;
	private RelativeLayout dnCover1;
	private RadioGroup rgBottomMenuFav;
	private int sex;
	private TextView tvTitle;
	/**
	 * Runs on the main thread; the message sent by GetNoteInfo makes it copy noteTotal's cmd count
	 * into the badge.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			SetFootShowMessage(noteTotal.getCmd());
		}
	};
	private FileHelper fileHelper;
	private Dialog waitDialog;


	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		processExtraData(intent);
	}

	/**
	 * The "toBookshelf" extra wins over "bid". A "bid" value is passed to BookDetailActivity, with
	 * 0 used when it cannot be read as an int.
	 */
	private void processExtraData(Intent intent) {
		if (intent.hasExtra("toBookshelf")) {
			rgBottomMenuFav.check(-1);
			slidingMenu.showContent(false);
		} else if (intent.hasExtra("bid")) {
			Intent i = new Intent(this, BookDetailActivity.class);
			i.putExtra("bid", intent.getIntExtra("bid", 0));
			startActivity(i);
		}
	}

	/**
	 * 在底部菜单显示通知数
	 * @param msgCount
	 */
	public void SetFootShowMessage(int msgCount){
		// Only a positive count shows the badge: 3 shows "3", while 0 or -1 resets the text to "0"
		// and hides it.
		if(msgCount > 0) {
			showMessage.setText(String.valueOf(msgCount));
			showMessage.setVisibility(View.VISIBLE);

		} else {
			showMessage.setText("0");
			showMessage.setVisibility(View.GONE);
		}
	}

	/**
	 * 获得服务器提醒信息
	 */
	private void GetNoteInfo() {

		// The note lookup runs off the main thread. It does nothing without a user; an ID of 0 or
		// less (signed out) hides the badge.
		new Thread(new Runnable() {
			@Override
			public void run() {
				User user = UserLocal.getInstance().getUser();
				if( user == null )
					return;
				int userId = user.getId();
				if( userId > 0 ) {
					Object obj = UserUtils.GetNoteInfo(userId);
					// Only an AppNoteTotal result updates the badge; any other return value leaves
					// it as it was.
					if (obj instanceof AppNoteTotal) {
						noteTotal = (AppNoteTotal) obj;
						// Views may only be touched on the main thread, so the update goes through
						// handler instead of being applied here.
						handler.sendMessage(handler.obtainMessage(0));
					}
				} else {
					runOnUiThread(() -> SetFootShowMessage(0));
				}
			}
		}).start();
	}
	//显示通用等待框
	public void DialogShow(){
		this.waitDialog.show();
	}
	//隐藏通用等待框
	public void DialogDismiss(){
		this.waitDialog.dismiss();
	}
	@Override
	public void onResume() {
		super.onResume();
		// The notice count is refreshed on every resume except during a first run.
		if(!this.isFirst) {
			GetNoteInfo();
		}
		// Night mode shows the "day" toggle and both dim covers, in the menu and in the content;
		// day mode reverses all four views.
		if(settingEntity.GetNightStatus()) {
			daynightNight.setVisibility(View.GONE);
			daynightDay.setVisibility(View.VISIBLE);
			dnCover.setVisibility(View.VISIBLE);
            dnCover1.setVisibility(View.VISIBLE);
		} else {
			daynightNight.setVisibility(View.VISIBLE);
			daynightDay.setVisibility(View.GONE);
			dnCover.setVisibility(View.GONE);
            dnCover1.setVisibility(View.GONE);
		}
		// Example: a saved value of 2 gives curClass 3, which replaces whatever gotoStore stored
		// earlier.
		curClass = CommonLocal.getInstance().getSex() + 1;
		Handler handler = new Handler();
		// Delayed 500 ms to give the layout time to settle. measure(0,0) uses unspecified specs,
		// so the stored height is the layout's natural height. The bar width is set to the width
		// cached in onCreate.
		handler.postDelayed(new Runnable(){
			public void run() {
				mainLayout.measure(0,0);
				MApplication.mainShowHeight = mainLayout.getMeasuredHeight();
				ViewGroup.LayoutParams layoutParams = rgBottomMenuFav.getLayoutParams();
				layoutParams.width = MApplication.mainShowWidth;
				rgBottomMenuFav.setLayoutParams(layoutParams);
			}
		}, 500);
	}
	@Override
	protected void onPause() {
		super.onPause();
	}
	@Override
	public void finish()
	{
		// Stops the caching service started in onCreate; doing this in finish covers every exit
		// path, including the exit dialog and a refused agreement.
		Intent serviceIntent =  new Intent("com.bridania.service.action.CACHEBOOK_SERVICE");
		serviceIntent.setPackage(this.getPackageName());
		stopService(serviceIntent);
		super.finish();
	}
	@Override
	protected void onDestroy() {
        // Ends the whole process once the activity is finished and destroyed, so nothing in this
        // process outlives it; a rebuild for a turned screen or other configuration change goes on.
        super.onDestroy();
		/*自杀进程，释放所有资源*/
		if (isFinishing()) android.os.Process.killProcess(android.os.Process.myPid());
	}

	public void hideTopMore() {
		topMorePanel.setVisibility(View.GONE);
	}

	public void setModifyBookSelf(View view) {
		// The panel is closed before the shelf is switched into modify status with -1.
		hideTopMore();
		bookshelfFragment.setModifyStatus(-1);
	}
	/*设置午夜或白天模式*/
	public void setDayOrNight(View view) {

		// Flips the stored night flag and the same four views that onResume sets, then closes the
		// more panel.
		if(settingEntity.GetNightStatus()) {
			settingEntity.setNightOff();
			daynightNight.setVisibility(View.VISIBLE);
			daynightDay.setVisibility(View.GONE);
			dnCover.setVisibility(View.GONE);
            dnCover1.setVisibility(View.GONE);
		} else {
			settingEntity.setNightOn();
			daynightNight.setVisibility(View.GONE);
			daynightDay.setVisibility(View.VISIBLE);
			dnCover.setVisibility(View.VISIBLE);
            dnCover1.setVisibility(View.VISIBLE);
		}
		topMorePanel.setVisibility(View.GONE);
	}

	public void selectPick(View view) {
		topMorePanel.setVisibility(View.GONE);
		// An output Uri is made first; null means the file could not be created, and the picker is
		// not started.
		if((txtFileUri = FileHelper.getOutputMediaFileUri()) == null)
		{
			showToast("创建文件失败，请检查SD卡空间是否足够");
			return;
		}

		Intent pickIntent = new Intent(Intent.ACTION_GET_CONTENT, null);

		pickIntent.setType("text/*"); // 查找所有的文本文件
		pickIntent.putExtra("output",txtFileUri);
		pickIntent.putExtra("noFaceDetection", true);
		startActivityForResult(pickIntent, REQUEST_CODE_PICK_TXT);
	}
	// 选择文件回调方法
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed picks are ignored.
		if (RESULT_OK != resultCode) {
			return;
		}
		// 选择txt文件
		if (requestCode == REQUEST_CODE_PICK_TXT) {
			// Resolves the picked Uri to a file path; the URL-decoded file name becomes both the
			// chapter name and the book title.
			String fileName = GetFilePathFromUri.getFileAbsolutePath(this, data.getData());
			String realFileName = Uri.decode(FileHelper.getFileName(fileName));
			// Math.random()*99999 rounds to 0..99999, so the adding 100000 gives book ids from
			// 100000 to 199999.
			int iBook = (int) Math.round(Math.random() * 99999.0) + 100000;
			// Every imported book gets chapter id 99999 as its only chapter; next "-1" and
			// previous "0" leave it with no neighbours.
			int iChapterId = 99999;
			try {
				DbHelper mDbHelper = DbHelper.Instance(this);
				FileHelper fileHelper = new FileHelper(this);
				IChapterEntity chapter = new IChapterEntity();
				chapter.ID = iChapterId;
				chapter.BookID = iBook;
				chapter.NextChapterId = "-1";
				chapter.PreviousChapterId = "0";
				chapter.ChapterName = realFileName;
				chapter.IsVipChapter = 0;
				chapter.noBooking = 0;
				mDbHelper.insertChapter(chapter);
				// An empty chapter file and the shelf entry are created before the copy; if the
				// copy fails the shelf entry is deleted, and any exception is only logged.
				fileHelper.createLocalChapter(iBook,iChapterId, "");
                mDbHelper.setBookShelf(iBook, "网络", realFileName, iChapterId, 1, realFileName , "", 0.1F, new Date(), true);
                if (!FileHelper.copyFile(fileName, fileHelper.getFilePath(iBook, iChapterId))) {
                    mDbHelper.deleteShelfBook(iBook);
                    showToast("传书失败");
                    return;
                }
                Toast.makeText(this, "传书成功",Toast.LENGTH_LONG).show();

				topMorePanel.setVisibility(View.GONE);
				// The shelf is reloaded from local data so the new book appears straight away.
				bookshelfFragment.refreshBookShelfLocal();
				MyUtil.log("保存指针成功");
			} catch (Exception err) {
				err.printStackTrace();
				MyUtil.log("保存指针失败");
			}
		}
	}

	public void bookStoreMenuClick(View v) {
		bookStoreMenuClickFun(v.getId());
	}

	/**
	 * Swaps the menu page for a tab id. The bookshelf tab closes the menu and re-checks the
	 * previous tab instead of becoming current, and every other id becomes currentMenuInt.
	 */
	private void bookStoreMenuClickFun(int resId) {
		switch (resId) {
			case R.id.radio_bookfav:
				slidingMenu.showContent(false);
				break;
			case R.id.radio_classify:
				gotoClass();
				break;
			case R.id.radio_bookstore:
				gotoStore(curClass);
				break;
			case R.id.radio_ranking:
				gotoRank();
				break;
			case R.id.radio_search:
				gotoSearch();
				break;
			case R.id.radio_my:
				gotoMy();
				break;
			default:
				break;
		}
		if(resId!=R.id.radio_bookfav){
			currentMenuInt = resId;
		}else{
			rgBottomMenu.check(currentMenuInt);
		}
	}

	public void mainMenuClick(View v) {
		// Maps main-bar and top-search ids to menu tab ids. The bookshelf tab does nothing, and
		// any other id reopens the menu at the mapped or current tab.
		boolean isFacv = false;
		switch (v.getId()) {
		case R.id.top_search1:
			currentMenuInt = R.id.radio_search;
			break;
		case R.id.main_radio_bookfav:
			isFacv = true;
			break;
		case R.id.main_radio_bookstore:
			currentMenuInt = R.id.radio_bookstore;
			break;
		case R.id.main_radio_classify:
			currentMenuInt = R.id.radio_classify;
			break;
		case R.id.main_radio_ranking:
			currentMenuInt = R.id.radio_ranking;
			break;
		case R.id.main_radio_my:
			currentMenuInt = R.id.radio_my;
			break;

		default:
			break;
		}
		if (!isFacv) {
			slidingMenu.showMenu(false);
			rgBottomMenu.check(currentMenuInt);
			bookStoreMenuClickFun(currentMenuInt);
		}
	}
	/**
	 * Goes back to the shelf without animation and marks its tab on the main bar.
	 */
	public void showBookFav(){
        slidingMenu.showContent(false);
        rgBottomMenuFav.check(R.id.main_radio_bookfav);
    }

	public void userSetting(View v) {
		startActivity(new Intent(this,UserSetting.class));
	}
}
