/*
 * Shows one book full screen and pages through it. It finds the starting chapter from the shelf
 * database, loads chapter text from the local cache or the network, and has a page factory draw
 * pages into two off-screen bitmaps that the page-turn widget animates between. Background threads
 * that download, preload, buy, pay or fetch images do not touch views; they post their results to
 * the single handler, which runs on the UI thread. mChapterState records how a chapter change
 * began, so showBookContent knows which canvas to draw into and whether to animate. Locked VIP
 * chapters go through a purchase, recharge and payment flow that ends by reloading orderChapterId,
 * and a Timer drives automatic scrolling.
 */
package com.bridania;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.ipaynow.plugin.api.IpaynowPlugin;
import com.ipaynow.plugin.manager.route.dto.ResponseParams;
import com.ipaynow.plugin.manager.route.impl.ReceivePayResult;
import com.ipaynow.plugin.utils.PreSignMessageUtil;
import com.ipaynow.plugin.view.IpaynowLoading;
import com.bridania.comp.BookDetailUtils;
import com.bridania.comp.CFun;
import com.bridania.comp.HttpImage;
import com.bridania.comp.MyLoading;
import com.bridania.comp.UserUtils;
import com.bridania.entities.AppBookDetailMore;
import com.bridania.entities.AppBookingInfo;
import com.bridania.entities.AppChapterDetail;
import com.bridania.entities.AppWXPayEntity;
import com.bridania.entities.IChapterEntity;
import com.bridania.entities.ReadSettingEntity;
import com.bridania.entities.ShelfEntity;
import com.bridania.entities.ZheStatus;
import com.bridania.entities.constant.ReadConstant;
import com.bridania.entities.constant.StatusCodeConstant;
import com.bridania.local.CommonLocal;
import com.bridania.local.UserLocal;
import com.bridania.pay.PayResult;
import com.bridania.readhelper.DbHelper;
import com.bridania.readhelper.PageFactory;
import com.bridania.readhelper.PageWidget;
import com.bridania.readhelper.TxtPageFactory;
import com.bridania.utils.FileHelper;
import com.bridania.utils.ImageUtil;
import com.bridania.utils.MyUtil;
import com.bridania.utils.Tools;
import com.bridania.widget.ChooseDenominationDialog;
import com.bridania.widget.CommonDialog;
import com.bridania.widget.Dialog_Share;
import com.bridania.widget.HintDialog;
import com.bridania.widget.LoadDialog;
import com.bridania.widget.OrderAddirmDialog;
import com.bridania.widget.OrderBatchDialog;
import com.bridania.widget.RechargeWayDialog;
import com.bridania.widget.SettingAutoRead;
import com.bridania.widget.SettingBrightness;
import com.bridania.widget.SettingFont;
import com.bridania.widget.SettingMenu;
import com.bridania.widget.SettingMenuTop;
import com.bridania.widget.SettingProgress;
import com.bridania.widget.SettingStyle;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.share.WbShareCallback;
import com.sina.weibo.sdk.share.WbShareHandler;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * The implemented interfaces let the order, recharge, batch and denomination dialogs, the page
 * widget and the payment plugin call back into this activity, through buy, showChooseDenomination,
 * goToRecharge, pageBackOriginal and onIpaynowTransResult.
 */
@SuppressWarnings("deprecation")
public class ReadActivity extends StatefulActivity implements OrderAddirmDialog.OrderAffirm,RechargeWayDialog.RechargeWay, OrderBatchDialog.RechargeWay, ChooseDenominationDialog.ChooseDenomination, PageWidget.CancelChangePage,ReceivePayResult{
	
	/**
	 * One pre-sign builder is reused for every order; creatPayMessage overwrites its fields before
	 * generatePreSignMessage reads them, so the two must run in that order.
	 */
	private PreSignMessageUtil mPreSign = new PreSignMessageUtil();
	/**
	 * Request code for the startup permission request; onRequestPermissionsResult ignores results
	 * carrying any other code.
	 */
	public static final int REQUEST_PERMISSIONCODE = 1001;
	public static final int REQUEST_RECORD_PERMISSION_SETTING = 1100;
	/**
	 * Created on the first result where a denied permission can no longer be asked for, then
	 * reused for later results.
	 */
	private CommonDialog showPermissionNeedDialog;
	/**
	 * initBookPage runs first because it reads the intent, builds the page widget and starts the
	 * first chapter load. The share clients are created afterwards and are only used from menu
	 * actions. Permissions are requested only while the application-wide list still holds entries,
	 * and onRequestPermissionsResult clears that list once all are granted.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		fileHelper = new FileHelper(this);
		initBookPage();
		shareApi = WXAPIFactory.createWXAPI(this,  MApplication.WXAppId);
		mTencent = Tencent.createInstance(MApplication.QQAppKey, this);
		//请求尚未授予的权限
		if (!MApplication.mPermissionList.isEmpty()) {
			requestPermissions(MApplication.mPermissionList.toArray(new String[MApplication.mPermissionList.size()]), REQUEST_PERMISSIONCODE);
		}
	}

	private PageFactory pagefactory;
	private ReadSettingEntity settingEntity;
	private PageWidget mPageWidget;
	private String bookIntroduce;
	private Drawable drawable;
    /**
     * sbarHeight is 0 in full screen; screenWidth and screenHeight are filled in by
     * getStatusHeight and must be set before the page factory and the bitmaps are built.
     */
    private int sbarHeight, screenHeight, screenWidth;

	/**
	 * Builds what the first page needs, in a fixed order: window background, database and user id,
	 * intent extras, loading dialog, screen metrics, page factory, bitmaps and page widget. Only
	 * then does it load the first chapter, because a cached chapter is drawn straight away.
	 */
	private void initBookPage(){
		//保存的背景色资源可能取不到，用try-catch捕捉一下，取不到时改用默认背景图
		settingEntity = new ReadSettingEntity(this);
		int backgroudImage;
		// Night mode ignores the saved background and always uses the fixed reading colour.
		if (settingEntity.IsOnNightMode()) {
			backgroudImage = R.color.read_bg;
		} else {
			backgroudImage = settingEntity.backgroudImage;
			// The bitmap background is a drawable rather than a colour, so it is left out of the
			// getColor probe; any other saved id that fails the probe falls back to that bitmap.
			if (backgroudImage != R.drawable.reading_bg_4) {
				try {
					getResources().getColor(backgroudImage);
				} catch (Resources.NotFoundException e) {
					e.printStackTrace();
					backgroudImage = R.drawable.reading_bg_4;
				}
			}
		}
		// The bitmap background is wrapped in a BitmapDrawable; every other id is a colour
		// resource and becomes a ColorDrawable.
		if (R.drawable.reading_bg_4 == backgroudImage) {
			drawable = new BitmapDrawable(getResources(), ImageUtil.getImageFromResource(this, backgroudImage, 0, 0));
		} else {
			drawable = new ColorDrawable(getResources().getColor(backgroudImage));
		}
		getWindow().setBackgroundDrawable(drawable);

		db = DbHelper.Instance(this);
		// isFistRead makes showBookContent show the hint dialog once, and it also skips applying
		// the saved brightness below.
		isFistRead = CommonLocal.getInstance().isFirstRead();
		// uId stays 0 when nobody is logged in; goToRecharge refuses to create an order in that
		// case.
		if (UserLocal.getInstance().getUser() != null) {
			uId = UserLocal.getInstance().getUser().getId();
		}
		// bid picks the book and cid the fallback chapter. continueread defaults to true, so a
		// saved shelf position is resumed unless the caller passes false.
		Bundle bundle = getIntent().getExtras();
		bookId = bundle.getInt("bid");
		chapterId = bundle.getInt("cid");
		bookName = bundle.getString("bname");
		bookIntroduce=bundle.getString("bintroduce", "");
		bookingClass = bundle.getInt("bookingclass");
		cover = bundle.getString("cover");
		continueread = bundle.getBoolean("continueread", true);
		lastChapterId = bundle.getInt("lastChapterId", 0);
		bookStatus = bundle.getInt("bookStatus", 0);
		if (bundle.containsKey("author")) {
			author = bundle.getString("author");
		}

		// One loading dialog is shared by the network calls; it is closed by MSG_DISMISS_DIALOG,
		// by parseChapterData, or when the handler sees the activity finishing.
		dialog = new LoadDialog(this, R.style.dialog2);

		// getStatusHeight also sets the screen size and the menu tap area, so it must run before
		// TxtPageFactory and createBitmap use those values.
		sbarHeight = getStatusHeight(settingEntity.getShowfullscreen());
		pagefactory = new TxtPageFactory(this, screenWidth, screenHeight, settingEntity, sbarHeight);
		pagefactory.setBookName(bookName);
		pagefactory.setAuthor("");
		createBitmap();
		
		// The widget gets the same size as the bitmaps and the factory's background, so the drawn
		// pages and the area around them match.
		mPageWidget = new PageWidget(this, settingEntity.getChangePage());
		mPageWidget.setWidthAndHeight(screenWidth, screenHeight);
		mPageWidget.setBg(pagefactory.getBg());
		setContentView(mPageWidget);
		mPageWidget.setOnTouchListener(pageOnTouchListener);
		mPageWidget.setCancelChangePage(this);
		//先查询当前书是否在书架中，再加载章节
		firstLoadChapter(chapterId);
		//获取系统默认屏幕休眠时间
		SYSTEM_SCREENOFFTIME = Settings.System.getInt(this.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, 600000); 
		// First-time readers keep the window's default brightness until they change it.
		if (!isFistRead) {
			setBrightness(pagefactory.setting.getBrightness());
		}
        //简介为空且不是本地书时从网络获取，否则去掉回车换行后截取
        if((bookIntroduce==null || bookIntroduce.equals("")) && !isLocationBook){
            getBookIntroduce();
        }else{
            // The intro is flattened to one line, prefixed, and cut to 60 characters in total;
            // with the five-character prefix and a 100-character intro (105 characters), 55 intro
            // characters remain.
            bookIntroduce=bookIntroduce.replace("\r","").replace("\n","");
            bookIntroduce = "内容简介："+bookIntroduce;
            if (bookIntroduce.length()>60){
                bookIntroduce=bookIntroduce.substring(0,60);
            }
        }
	}

	/**
	 * bookingInfo holds the latest purchase prompt; MSG_NO_MONEY reuses it to fill the recharge
	 * dialog.
	 */
	private AppBookingInfo bookingInfo;//从获取章节返回的信息	
	/**
	 * LoginChapterId is the chapter id from the most recent loadChapter call; onActivityResult
	 * retries it after a login.
	 */
	private int LoginChapterId;
	/**
	 * orderChapterId is the chapter being bought; a successful payment or purchase reloads it.
	 */
	private int uId, lastChapterId, bookId, chapterId, orderChapterId, bookStatus;
	private String bookName, cover, author;
	/**
	 * type and money are the payment channel and amount picked in the denomination dialog; the
	 * order thread and MSG_PAY read them.
	 */
	private int type, money;
	/**
	 * isBookshelf decides whether onPause saves the position and whether Back offers to add the
	 * book to the shelf.
	 */
	private boolean isBookshelf = false;
	private boolean continueread = true;
	/**
	 * Two full-screen bitmaps: the page now on screen and the page being turned to; the widget
	 * animates from the first to the second.
	 */
	private Bitmap mCurPageBitmap, mNextPageBitmap;
    protected Canvas mCurPageCanvas, mNextPageCanvas;
	/**
	 * Set from an empty cover string on the shelf entry; it prevents the network intro fetch and
	 * is passed to the top menu.
	 */
	private boolean isLocationBook;
	private Dialog dialog;
	/** * 自动阅读的Timer Task */
	private Timer timer = null;
	private TimerTask timerTask = null;
	/** * 自动阅读程序是否正在运行 */
	private boolean timerIsRuning = false;	
	private DbHelper db = null;
	/** * 当前章节信息 */
	private IChapterEntity entity = null;
	private FileHelper fileHelper;
	/** * 自动订购标志，非0时余额足够则自动订购VIP章节 */
	private int BookshowViped;
	private boolean isFistRead;	
	/**
	 * pos is the begin position saved on the shelf; showBookContent applies it once and then sets
	 * it back to 0.
	 */
	private int pos = 0;
	/**
	 * The battery receiver is registered on every resume and unregistered in onPause, so the two
	 * always pair. Because the battery broadcast is sticky, registering delivers the current level
	 * at once. On later resumes, settings are read again because the settings screen may have
	 * changed them, and the page is redrawn.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// 注册广播监听电池电量
		registerReceiver(batterChangerReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		if (!isFirst) {
			pagefactory.setting.readSetting();
			sbarHeight = getStatusHeight(pagefactory.setting.getShowfullscreen());
			pagefactory.setSbarHeight(sbarHeight);
			mPageWidget.setChangePage(pagefactory.setting.getChangePage());
			reloadPage();
		}
		if (pagefactory.setting.getDisableLight()) {
			setButtonLight(false);
		}
		// Applies the reader's saved screen-timeout choice; onPause sets it back.
		setScreenOffTime(SCREENOFFTIME_READ_PRE);
	}
	/**
	 * Request code 10 is the login screen opened by parseChapterData for a not-logged-in status.
	 * The chapter is retried only when the last network result was that status; curLoadData is
	 * cleared first so pageNext and pageUp cannot replay it.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 10 && resultCode == StatusCodeConstant.LOGIN_RESULT_CODE) {
			if (UserLocal.getInstance().getUser() != null) {
				uId = UserLocal.getInstance().getUser().getId();
				if (curLoadData != null && curLoadData instanceof ZheStatus && ((ZheStatus) curLoadData).getErrStatus() == StatusCodeConstant.CODE_2) {
					curLoadData = null;
					loadChapter(LoginChapterId);
				}
			}
		}
	}
	/** * 监听电池电量变化 */
	public BroadcastReceiver batterChangerReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
				int level = intent.getIntExtra("level", 0); // 电池电量
				pagefactory.level = level;

				if (isFirst) {
					isFirst = false;
					pagefactoryOnDraw(mCurPageCanvas);
				}
			}
		}
	};

	/**
	 * Stays true until the first battery broadcast; while it is true, onResume skips the settings
	 * reload.
	 */
	private boolean isFirst = true;
	
	
    /**
     * RGB_565 uses two bytes per pixel, so at 1080×1920 each bitmap takes 4,147,200 bytes. On
     * OutOfMemoryError the bitmap stays null and a canvas with no bitmap behind it is used, so
     * later draw calls still have a target.
     */
    private void createBitmap(){
	    try {
	    	mCurPageBitmap = Bitmap.createBitmap(screenWidth, screenHeight, Bitmap.Config.RGB_565);
			mCurPageCanvas = new Canvas(mCurPageBitmap);
		}catch (OutOfMemoryError e){
			e.printStackTrace();
			MyUtil.log("创建mCurPageBitmap出现异常");
			mCurPageBitmap = null;
			mCurPageCanvas = new Canvas();
		}
    	try{
    		mNextPageBitmap = Bitmap.createBitmap(screenWidth, screenHeight, Bitmap.Config.RGB_565);    	
    		mNextPageCanvas = new Canvas(mNextPageBitmap);    	
		}catch (OutOfMemoryError e){
			e.printStackTrace();
			MyUtil.log("创建mNextPageBitmap出现异常");
			mNextPageBitmap = null;
			mNextPageCanvas = new Canvas();
		}
    }
    /**
     * Releases both page bitmaps and the factory's own bitmap, then nulls pagefactory, so nothing
     * may use the factory after this; onDestroy calls it after clearing pending handler messages.
     */
    private void recycleBitmap(){
    	if(mCurPageBitmap != null && !mCurPageBitmap.isRecycled()){
    		mCurPageBitmap.recycle();
    	}
    	mCurPageBitmap = null;
    	
    	if(mNextPageBitmap != null && !mNextPageBitmap.isRecycled()){
    		mNextPageBitmap.recycle();
    	}
    	mNextPageBitmap = null;    	
    	pagefactory.recycleBitmap();
    	pagefactory =null;
	}
	
    /**
     * Passing 2 first swaps in the saved setting; then -1 turns keep-screen-on on, and every other
     * value, including 0, turns it off.
     */
    private static final int SCREENOFFTIME_SYSTEM_DEFAULT=0;
    private static final int SCREENOFFTIME_ON=-1;
    private static final int SCREENOFFTIME_READ_PRE=2;//读取阅读设置中的休眠时间
    /**
     * Only the window flag changes; the system timeout setting is never written. For example, a
     * saved value of -1 keeps the screen on while reading, and any other saved value lets the
     * system timeout apply.
     */
    private void setScreenOffTime(int delay) {
    	if(delay==SCREENOFFTIME_READ_PRE){
    		delay=pagefactory.setting.getScreenOffTime();
    	}
    	MyUtil.log("delay："+delay+" SYSTEM_SCREENOFFTIME："+SYSTEM_SCREENOFFTIME);
    	
		if(delay==SCREENOFFTIME_ON){
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}else{
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);			
		}
	}
    //第一次打开这本书时,首先需查询当前书是否在书架中，在书架中则从上次阅读的位置继续
  	private void firstLoadChapter(int chapterId){
        ShelfEntity shelf = db.getBookShelf(bookId);
        if (shelf != null) {
            MApplication.isBookshelfChange = true;
            isBookshelf = true;
            isLocationBook = cover.equals("");
            BookshowViped = shelf.getShowviped();
            if (continueread) {
                if (shelf.getChapterid() > 0) {
                    chapterId = shelf.getChapterid();
                    pos = shelf.getPos();//记录临时内存数据，只使用一次
                }
            }
        }
        loadChapter(chapterId);
	}
	
	/**
	 * Keeps the last network result delivered by MSG_PARSE_DATA, so the login retry and the
	 * page-turn paths can replay a purchase prompt or status.
	 */
	private Object curLoadData = null;

	/** * 加载并显示章节内容  */
	private boolean loadChapter(int index) {
		LoginChapterId = index;
		boolean isNeedLoad = false;
		IChapterEntity entity = db.selectChapter(index);
		// A chapter counts as cached only when both the database row and its file exist; either
		// one alone triggers a network load.
		if (entity == null || !fileHelper.isExist(bookId, index)) {//章节表或本地文件有一个不存在就从网络获取
			isNeedLoad = true;
		}
		if (isNeedLoad) {
			handler.sendMessage(handler.obtainMessage(MSG_LOAD_DATA, index));
			return false;
		}else if(entity.NextChapterId.equals("0")){//本地没有下一章信息时重新从网络获取本章
			handler.sendMessage(handler.obtainMessage(MSG_LOAD_DATA, index));
			return false;
		}else{//本地存在章节内容
			this.entity = entity;
			// Preloading starts only from free chapters or VIP chapters flagged noBooking; for
			// locked chapters the next ones are left to be fetched on demand.
			if(this.entity.IsVipChapter==0||(this.entity.IsVipChapter==1&&this.entity.noBooking==1)){
				handler.sendMessage(handler.obtainMessage(MSG_PRE_DOWN_LOAD,Integer.parseInt(entity.NextChapterId)));
			}
			return showBookContent();
		}
	}
	/**
	 * When offline it shows a toast and returns without changing any state. UP becomes UP_LOAD and
	 * NEXT or AUTO become NEXT_LOAD, so showBookContent animates the turn once the data arrives;
	 * auto-read is stopped so the timer does not keep advancing while the load is pending. The
	 * result is posted even when null, and parseChapterData reports null as a network error.
	 */
	private void getFromWeb(final int index) {
		if (!Tools.IsConnectNet(this)) {
			showToast("您的网络连接异常，不能下载下一章节");
			return;
		}
		MyUtil.log("下载章节：" + index);
		switch (mChapterState) {
		case CHAPTER_UP:
			mChapterState = ChapterState.CHAPTER_UP_LOAD;
			break;
		case CHAPTER_NEXT:
			mChapterState = ChapterState.CHAPTER_NEXT_LOAD;
			break;
		case CHAPTER_AUTO:
			stopAutoChange();
			mChapterState = ChapterState.CHAPTER_NEXT_LOAD;
			break;
		default:
			break;
		}
		dialog.show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				Object object = BookDetailUtils.GetChapterDetail(bookId, index, uId, bookingClass);
				handler.sendMessage(handler.obtainMessage(MSG_PARSE_DATA, object));
			}
		}).start();
	}
	/**
	 * 预加载下一章节
	 */
	private void preLoadChapter(final int current) {
		if (current <= 0)
			return;
		new Thread(new Runnable() {			
			public void run() {
				try {
					int tempCurrent = current;
                    // The count comes from the reading settings; a value of 0 or less downloads
                    // nothing.
                    final int MAX = pagefactory.setting.getAutoDownLoadCount();
					for (int i = 0; i < MAX; i++) {
						if(tempCurrent <= 0||isFinishing()){//末章节或界面已退出时停止预加载
                            MyUtil.log("预下载章节失败：最后一章了"+tempCurrent);
                            return;
                        }
                        IChapterEntity entity_tem=db.selectChapter(tempCurrent);
                        // Cached chapters still use up an iteration: with a count of 3 and chapter
                        // 101 already cached, the loop skips 101 and then downloads at most 102
                        // and 103.
                        if(entity_tem!=null ){
							if( fileHelper.isExist(bookId, tempCurrent)){
								MyUtil.log("预下载章节失败：已存在"+tempCurrent);
								tempCurrent = Integer.parseInt(entity_tem.NextChapterId);
								continue;//已存在，继续预加载后续章节
							}
                        }
                        Object object = BookDetailUtils.GetChapterDetail(bookId, tempCurrent, uId, bookingClass);
						if(object==null||isFinishing()){
							MyUtil.log("预下载章节失败：网络异常"+tempCurrent);
							return;
						}
						// A purchase prompt or status reply ends the chain there; no later chapter
						// is tried.
						if(!(object instanceof AppChapterDetail)){
							MyUtil.log("预下载章节失败：需订购章节");
							return;
						}
						AppChapterDetail detail = (AppChapterDetail)object;
						IChapterEntity entity1 = IChapterEntity.of(detail);
                        String filePath=fileHelper.createLocalChapter(bookId, detail.Id, detail.Content);
						// An empty return from createLocalChapter means the file was written, and
						// only then is the row inserted, so a row is written only after its file
						// exists.
						if (TextUtils.isEmpty(filePath)) {//文件保存成功才保存表
                            db.insertChapter(entity1);                            
						}else{
                            MyUtil.log("预下载章节保存本地文件失败。"+tempCurrent);
                            return;
                        }

                        MyUtil.log("预下载章节成功："+tempCurrent);
                        tempCurrent = detail.NextChapterId;
                    }
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
    /**
     * 预加载下若干章节
     */
    private void preLoadChapter(final int current, final int total) {
        if (current <= 0)
            return;
        new Thread(new Runnable() {
            public void run() {
                try {
                    int tempCurrent = current;
                    for (int i = 0; i < total; i++) {
                        if(tempCurrent <= 0||isFinishing()){//末章节或界面已退出时停止预加载
                            MyUtil.log("预下载章节失败：最后一章了"+tempCurrent);
                            return;
                        }
                        IChapterEntity entity_tem=db.selectChapter(tempCurrent);
                        if(entity_tem!=null ){
                            if( fileHelper.isExist(bookId, tempCurrent)){
                                MyUtil.log("预下载章节失败：已存在"+tempCurrent);
                                tempCurrent = Integer.parseInt(entity_tem.NextChapterId);
                                continue;//已存在，继续预加载后续章节
                            }
                        }
                        Object object = BookDetailUtils.GetChapterDetail(bookId, tempCurrent, uId, bookingClass);
                        if(object==null||isFinishing()){
                            MyUtil.log("预下载章节失败：网络异常"+tempCurrent);
                            return;
                        }
                        if(!(object instanceof AppChapterDetail)){
                            MyUtil.log("预下载章节失败：需订购章节");
                            return;
                        }
                        AppChapterDetail detail = (AppChapterDetail)object;
                        IChapterEntity entity1 = IChapterEntity.of(detail);
                        String filePath=fileHelper.createLocalChapter(bookId, detail.Id, detail.Content);
                        if (TextUtils.isEmpty(filePath)) {//文件保存成功才保存表
                            db.insertChapter(entity1);
                        }else{
                            MyUtil.log("预下载章节保存本地文件失败。"+tempCurrent);
                            return;
                        }
                        MyUtil.log("预下载章节成功："+tempCurrent);
                        tempCurrent = detail.NextChapterId;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }
	/**
     * 微信支付有关
     */
    private static final String mAppID = "YOUR_IPAYNOW_APP_ID";
    /**
     * Static and overwritten from each order's remark just before signing; GetMessage reads it on
     * its background thread.
     */
    private static String md5Key = "";
    private IpaynowPlugin mIpaynowplugin;
    private IpaynowLoading mLoadingDialog;
    /**
     * Message codes for the handler; they must stay distinct from the share codes 301 to 303
     * declared further down.
     */
    private static final int MSG_SHOW_TOAST = 1;
    private static final int MSG_PARSE_DATA = 2;
    private static final int MSG_PRE_DOWN_LOAD = 3;
    private static final int MSG_STOP_AUTO = 4;
    private static final int MSG_SHOW_BOOK_CONTENT = 5;
    private static final int MSG_DISMISS_DIALOG = 6;
    private static final int MSG_PAY = 7;// 跳转到第三方支付功能
    private static final int MSG_PARSE_ALIPAY = 8;
    private static final int MSG_NO_MONEY = 9;// 余额不足
    private static final int MSG_LOAD_DATA = 10;//加载数据
	/**
	 * Every result from a background thread lands here on the UI thread. Once the activity is
	 * finishing, a message only closes the loading dialog, so no view or bitmap is touched during
	 * teardown.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(final Message msg) {
			if (isFinishing()) {
				if (dialog != null)
					dialog.dismiss();
				return;
			}
			switch (msg.what) {
			case SHARE_WX_GETIMGSUCCESS:
				sendWXHY();
				break;
			case SHARE_WX_GETIMGSUCCESS_YQ:
				sendWXYQ();
				break;
			case MSG_SHOW_TOAST:
				// Toast messages carry either a String or an int string-resource id.
				if (msg.obj instanceof String) {
					showToast((String) msg.obj);
				} else {
					showToast((Integer) msg.obj);
				}
				break;
			case MSG_PARSE_DATA:
				// The result is stored before parsing so that login retries and page-turn replays
				// can reuse it.
				curLoadData = msg.obj;
				parseChapterData(curLoadData);
				break;
			case MSG_PRE_DOWN_LOAD:
				// Preloading follows next ids only, so it is skipped while the reader is moving
				// back a chapter.
				if (mChapterState != ChapterState.CHAPTER_UP && mChapterState != ChapterState.CHAPTER_UP_LOAD) {
					preLoadChapter((Integer)msg.obj);
				}
				break;
            case MSG_LOAD_DATA:
                getFromWeb((Integer)msg.obj);
                break;
			case MSG_STOP_AUTO:
				stopAutoChange();
				break;
			case MSG_DISMISS_DIALOG:
				dialog.dismiss();
				break;
			case MSG_SHOW_BOOK_CONTENT:
				if (orderAddirmDialog != null) {
					orderAddirmDialog.dismiss();
				}
				showBookContent();
				break;
			case MSG_NO_MONEY:
				// The auto-order flag is cleared in memory and in the database, so the next locked
				// chapter shows a prompt instead of trying to buy again.
				if(BookshowViped!=0){
					BookshowViped=0;
					db.setShowviped(bookId,BookshowViped);
				}
				showRechargeWay(bookingInfo);
				break;
			case MSG_PAY:
				// A WeChat pre-order entity is copied field by field into a PayReq; if sendReq
				// reports failure, a toast is shown.
				if (msg.obj instanceof AppWXPayEntity) {//微信支付：预下单信息交给微信SDK
					AppWXPayEntity wx = (AppWXPayEntity) msg.obj;
					PayReq req = new PayReq();
					req.appId = wx.getappid(); req.partnerId = wx.getpartnerid(); req.prepayId = wx.getprepayid(); req.nonceStr = wx.getnoncestr();
					req.timeStamp = wx.gettimestamp(); req.packageValue = wx.getpackageStr(); req.sign = wx.getsign();
					if (!shareApi.sendReq(req)) showToast("支付失败");
					break;
				}
				// Otherwise the message is a status whose remark holds the Alipay order string or
				// the signing key, depending on the channel chosen.
				final ZheStatus status=(ZheStatus)msg.obj;
				if(type == ReadConstant.TYPE_ZHIFUBAO){//支付宝支付
					alipay(status.getErrRemark());
				}else if(type == ReadConstant.TYPE_WEIXIN){//微信支付
					// The merchant order number is the server object code with an "m" in front,
					// e.g. 12345 becomes "m12345".
					String mhtOrderNo = "m"+String.valueOf(status.getObjCode());
					int mhtOrderAmt = money;
					md5Key = status.getErrRemark();
					creatPayMessage(mhtOrderNo, mhtOrderAmt);
					GetMessage g = new GetMessage();
					// generatePreSignMessage turns the filled mPreSign into the unsigned message;
					// GetMessage signs it off the UI thread and then hands it to the plugin.
					g.execute(mPreSign.generatePreSignMessage());
				}
				break;
			case MSG_PARSE_ALIPAY://解析支付宝信息
				String notifyInfo = (String) msg.obj;
				parseAlipayData(notifyInfo);
				break;
			}
		}
	};
	/**
	 * 组装现在支付的预签名信息
	 */
	private void creatPayMessage(String mhtOrderNo, int amount) {
		mIpaynowplugin = IpaynowPlugin.getInstance().init(context);
		mIpaynowplugin.unCkeckEnvironment();
		mLoadingDialog = new MyLoading(mIpaynowplugin.getDefaultLoading());
		mPreSign.appId = mAppID;
		mPreSign.mhtOrderNo = mhtOrderNo;
		mPreSign.mhtOrderName = "喵币";
		mPreSign.mhtOrderAmt = String.valueOf(amount * 100);
		mPreSign.mhtOrderDetail = "喵币";
		mPreSign.mhtOrderStartTime = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA).format(new Date());
		mPreSign.mhtReserved = "123";
		mPreSign.notifyUrl = "http://pay.example/payment/weixinreturn.aspx";
		mPreSign.mhtOrderType = "01";
		mPreSign.mhtCurrencyType = "156";
		mPreSign.mhtOrderTimeOut = "3600";
		mPreSign.mhtCharset = "UTF-8";
		mPreSign.payChannelType = "13";
		mPreSign.consumerId = "456123";
		mPreSign.mhtSubAppId = "";
		mPreSign.consumerName = "";
		mPreSign.mhtLimitPay = "no_credit";
	}
	@Override
    public void onIpaynowTransResult(ResponseParams response) {
        String respCode = response.respCode;
        String errorCode = response.errorCode;
        String respMsg = response.respMsg;
        StringBuilder sb = new StringBuilder();
        if (respCode.equals("00")) {
            Toast.makeText(this, "支付成功", Toast.LENGTH_LONG).show();
            if (chooseDialog != null) {
                chooseDialog.dismiss();
            }
            // Users whose uFrom is 10 and whose phone is empty are also sent to RechargeActivity
            // with fromchannel 1.
            if (UserLocal.getInstance().getUser() != null && UserLocal.getInstance().getUser().getuFrom() == 10 && UserLocal.getInstance().getUser().getPhone().equals("")) {
                Intent intent = new Intent(this, RechargeActivity.class);
                intent.putExtra("fromchannel", 1);
                startActivity(intent);
            }
            loadChapter(orderChapterId);
        } else if (respCode.equals("02")) {
            sb.append("交易取消");
        } else if (respCode.equals("01")) {
            sb.append("交易失败");
            sb.append("\n");
            sb.append("错误码:");
            sb.append(errorCode);
            sb.append("原因:" + respMsg);
        } else if (respCode.equals("03")) {
            sb.append("未知错误");
            sb.append("\n");
            sb.append("原因:" + respMsg);
        } else {
            sb.append("respCode=");
            sb.append(respCode);
            sb.append("\n");
            sb.append("respMsg=");
            sb.append(respMsg);
        }
        if (!sb.toString().equals("")) {
            showToast(sb.toString());
        }
    }
	/**
	 * A reply takes one of four forms: AppBookingInfo (purchase needed), AppChapterDetail
	 * (content), ZheStatus (error), or null (network failure). For a purchase, the balance is the
	 * sum of both money fields: with price 20, available 15 and gift 10, the total of 25 covers
	 * it, so with the auto-order flag set the chapter is bought silently; otherwise the confirm
	 * dialog opens, and a total below the price opens the recharge dialog.
	 */
	private void parseChapterData(Object object) {
		if(object instanceof AppBookingInfo){//vip章节获取到的
			bookingInfo = (AppBookingInfo) object;
			orderChapterId = bookingInfo.CId;
			int totalMoney = bookingInfo.MoneyAvailable + bookingInfo.MoneyGiveAvailable;
			CFun.saveMoney(bookingInfo.MoneyAvailable, bookingInfo.MoneyGiveAvailable, "");
			// The auto-buy path returns before dismissing the loading dialog; buy's thread closes
			// it through MSG_DISMISS_DIALOG.
			if(BookshowViped!=0){
				if(bookingInfo.Price<=totalMoney){//自动订购且余额足够
					buy(BookshowViped);
					return;
				}
			}	
			if(bookingInfo.Price>totalMoney){//金额不足					
				if(BookshowViped!=0){
					BookshowViped=0;
					db.setShowviped(bookId,BookshowViped);
				}
				showRechargeWay(bookingInfo);
			}else{
				showOrderAffirm(bookingInfo);
			}	
			if(dialog != null) dialog.dismiss();
			return;
		}
		if(dialog != null) dialog.dismiss();
		if(object==null){
			showToast("下载章节错误，请检查网络后重试！");
			return;
		}
		if(object instanceof AppChapterDetail){
			AppChapterDetail detail = (AppChapterDetail)object;
			MyUtil.log("获取到章节内容");
			IChapterEntity entity1 = IChapterEntity.of(detail);
			// The same preload rule as loadChapter: free chapters, or VIP chapters flagged
			// noBooking.
			if(detail.Vip==0||(detail.Vip==1&&detail.NoBooking==1)){
				handler.sendMessage(handler.obtainMessage(MSG_PRE_DOWN_LOAD,detail.NextChapterId));
			}
            // The file is saved first and the row inserted only on success; only then does the
            // chapter become entity and get shown. A save failure shows the returned text as a
            // toast.
            String filePath=fileHelper.createLocalChapter(bookId, entity1.ID, detail.Content);
			if (TextUtils.isEmpty(filePath)) {//文件保存成功才保存表
				db.insertChapter(entity1);				
				this.entity = entity1;
				showBookContent();
			}else{
				showToast(filePath);
			}
		}else if(object instanceof ZheStatus){
			ZheStatus status = (ZheStatus) object;
			switch (status.getErrStatus()) {
			// The login result comes back to onActivityResult under request code 10.
			case StatusCodeConstant.CODE_2://未登录
				startActivityForResult(new Intent(this, LoginActivityOther.class), 10);
				break;
			case StatusCodeConstant.CODE_11:
				showToast("请求章节不存在！");
				break;
			default:
				showToast(status.getErrorMessage());
				break;
			}
		}
	}
	
	/**
	 * The dialog is created once and refreshed each time with this chapter's title, word count,
	 * price and both balances.
	 */
	private void showRechargeWay(AppBookingInfo info) {
		if(rechargeWayDialog == null) {
			rechargeWayDialog = new RechargeWayDialog(this, R.style.dialog);
		}
		rechargeWayDialog.setBookInfo(info.Title, info.Words, info.Price, info.MoneyAvailable,info.MoneyGiveAvailable, bookingClass);
		if(!rechargeWayDialog.isShowing()) {
			rechargeWayDialog.show();
		}
	}
	@Override
	public void showChooseDenomination(int type) {
		if (rechargeWayDialog!=null) {
			rechargeWayDialog.dismiss();
		}
		if(chooseDialog == null) {
			chooseDialog = new ChooseDenominationDialog(this, R.style.dialog);
		}
		chooseDialog.setType(type);
		if(!chooseDialog.isShowing()) {
			chooseDialog.show();
		}
	}
	@Override
	public void goToRecharge(int type, int money) {
		if(uId==0){
			return;
		}
		this.type = type;
		this.money = money;
		creatNewOrder();
	}
	/**
	 * Creates a server order off the UI thread and maps the outcome. A null result gives a network
	 * error toast; a success status goes to MSG_PAY with its remark; another status is shown as
	 * its message; a WeChat entity goes to MSG_PAY for native payment. The loading dialog is
	 * closed in each case.
	 */
	private void creatNewOrder(){
		dialog.show();
		new Thread(new Runnable() {

			@Override
			public void run() {
				Object result = UserUtils.createNewPay(uId, type, money);
				// A null result also enters this branch, and the cast of null gives a null status,
				// which the next check reports as a network error.
				if(result == null || result instanceof ZheStatus){
					ZheStatus status = (ZheStatus) result;
					if(status == null){
						handler.sendMessage(handler.obtainMessage(MSG_SHOW_TOAST, context.getString(R.string.error_not_network)));
					}else if(status.getErrStatus() == StatusCodeConstant.CODE_SUCCESS){
						handler.sendMessage(handler.obtainMessage(MSG_PAY, status));
					}else{
						handler.sendMessage(handler.obtainMessage(MSG_SHOW_TOAST, status.getErrorMessage()));
					}
					handler.sendEmptyMessage(MSG_DISMISS_DIALOG);
				}else if(result instanceof AppWXPayEntity){	//微信支付预获取信息
					handler.sendMessage(handler.obtainMessage(MSG_PAY, result));					
					handler.sendEmptyMessage(MSG_DISMISS_DIALOG);
				}
			}
		}).start();
	}
	/**
	 * 支付宝支付
	 * @param payInfo
	 */
	private void alipay(final String payInfo){
		if(TextUtils.isEmpty(payInfo)){
			Toast.makeText(this, "创建订单失败", Toast.LENGTH_LONG).show();
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				// 构造PayTask 对象
				PayTask alipay = new PayTask(ReadActivity.this);
				// 调用支付接口，获取支付结果
				String result = alipay.pay(payInfo, true);
				handler.sendMessage(handler.obtainMessage(MSG_PARSE_ALIPAY, result));

			}
		}).start();
	}
	/**
	 * The raw result is wrapped in PayResult to read its status. Only success reloads
	 * orderChapterId; "8000" just reports that the result is still being confirmed.
	 */
	private void parseAlipayData(String result){
		chooseDialog.dismiss();
		if(TextUtils.isEmpty(result)){
			Toast.makeText(ReadActivity.this, "支付失败，可能是网络问题。", Toast.LENGTH_LONG).show();
			return;
		}
		PayResult payResult = new PayResult(result);
		String resultStatus = payResult.getResultStatus();
		// 判断resultStatus 为"9000"则代表支付成功
		if (TextUtils.equals(resultStatus, "9000")) {
			Toast.makeText(ReadActivity.this, "支付成功", Toast.LENGTH_LONG).show();
			if(chooseDialog != null) {
				chooseDialog.dismiss();
			}
			loadChapter(orderChapterId);
		} else if (TextUtils.equals(resultStatus, "8000")) {
			Toast.makeText(ReadActivity.this, "支付结果确认中", Toast.LENGTH_LONG).show();
			
		} else {
			Toast.makeText(ReadActivity.this, "支付失败", Toast.LENGTH_LONG).show();
		}
	}
	/**
	 * Shows the purchase confirmation, whose confirm action calls buy; the dialog is created once
	 * and refreshed with each chapter's price and balances.
	 */
	private void showOrderAffirm(AppBookingInfo info) {
		if (orderAddirmDialog==null) {
			orderAddirmDialog = new OrderAddirmDialog(this, R.style.dialog);
		}
		orderAddirmDialog.setBookInfo(info.Title, info.Words,info.Price, info.MoneyAvailable, info.MoneyGiveAvailable, bookingClass);
		if (!orderAddirmDialog.isShowing()) {
			orderAddirmDialog.show();
		}
	}
	@Override
	public void buy(final int autoBookingNeedVip) {
		new Thread(){
			@Override
			public void run() {
				Object object = null;
				try {
					object = BookDetailUtils.BookingChapter(bookId, orderChapterId, uId, bookingClass);
				} catch (Exception e) {
					e.printStackTrace();
				} catch (Throwable e) {
					// 出错时按订购失败处理
				}
				handler.sendEmptyMessage(MSG_DISMISS_DIALOG);
				// The dialog close is posted before any outcome check, so every path closes it.
				if(object==null || isFinishing()  ){
					handler.sendMessage(handler.obtainMessage(MSG_SHOW_TOAST, "订购失败，可能是网络问题！"));
					return;
				}
				if(object instanceof AppChapterDetail){
					AppChapterDetail detail = (AppChapterDetail)object;
					MyUtil.log("获取到章节内容");
					IChapterEntity entity1 = IChapterEntity.of(detail);
					String filePath=fileHelper.createLocalChapter(bookId, entity1.ID, detail.Content);
					if (TextUtils.isEmpty(filePath)) {//文件保存成功才保存表
						db.insertChapter(entity1);
                        db.setShowviped(bookId,autoBookingNeedVip);
                        BookshowViped=autoBookingNeedVip;
						ReadActivity.this.entity = entity1;
						handler.sendEmptyMessage(MSG_SHOW_BOOK_CONTENT);
					}else{
						handler.sendMessage(handler.obtainMessage(MSG_SHOW_TOAST, filePath));
					}					
				}else if(object instanceof ZheStatus){
					ZheStatus status = (ZheStatus) object;
					// CODE_6 is the not-enough-balance status; it goes to MSG_NO_MONEY, which
					// clears the auto-order flag and opens recharge.
					if(status.getErrStatus() == StatusCodeConstant.CODE_6){
						handler.sendEmptyMessage(MSG_NO_MONEY);
					}else{
						handler.sendMessage(handler.obtainMessage(MSG_SHOW_TOAST, "未知错误，稍后重试！"));
					}
				}
			}
		}.start();
	}
	/**
	 * 显示章节内容
	 */
	private boolean showBookContent() {
		try{
			// On the very first read, the hint dialog appears 500 ms later and the flag is saved,
			// so it only ever shows once.
			if (isFistRead) {
				isFistRead = false;
				dialog.dismiss();
				CommonLocal.getInstance().setFirstRead(false);
				new Handler().postDelayed(new Runnable(){
					public void run() {
						new HintDialog(ReadActivity.this, false).show();
					}
				}, 500);
				MyUtil.log("显示引导框");
			}
			// A previous id of "0" marks the first chapter for the factory.
			pagefactory.setFirstChapter("0".equals(entity.PreviousChapterId));
			pagefactory.openBook(fileHelper.getFilePath(bookId, entity.ID));
			// A saved shelf position is used once and cleared; otherwise the position is reset,
			// with true passed only when the chapter was opened by a direct jump (CHAPTER_NONE).
			if (pos > 0) {
				pagefactory.setBeginPos(pos);
				pos = 0;
			} else {
				pagefactory.reset(mChapterState == ChapterState.CHAPTER_NONE);
			}
			
		}catch (Exception e){
			e.printStackTrace();
			MyUtil.log("pagefactory.openBook() 异常");
			return false;
		}
		pagefactory.setChapterName(entity.ChapterName);
		switch (mChapterState) {
		// Touch or key path: the next page is drawn into the second canvas, and the caller hands
		// the bitmaps to the widget.
		case CHAPTER_NEXT:
			pagefactoryOnDraw(mNextPageCanvas);
			break;
		// The content arrived from the network after the gesture ended, so the turn is started
		// here from 90% of the width, e.g. x = 972 on a 1080-pixel screen.
		case CHAPTER_NEXT_LOAD:
			pagefactoryOnDraw(mNextPageCanvas);
			mPageWidget.setBitmaps(mCurPageBitmap, mNextPageBitmap);
			mPageWidget.startAction((float) (screenWidth * 0.9), (float) (screenWidth * 0.9));
			break;
		// preChapter moves to the last page of the earlier chapter, so moving back continues from
		// its end.
		case CHAPTER_UP:
			try {
				pagefactory.preChapter();
			} catch (IOException e) {
				e.printStackTrace();
				MyUtil.log("pagefactory.preChapter() 异常");
				return false;
			}
			pagefactoryOnDraw(mNextPageCanvas);
			break;
		// The same as CHAPTER_UP, but the backward turn is started here from 20% of the width and
		// 90% of the height.
		case CHAPTER_UP_LOAD:
			try {
				pagefactory.preChapter();
			} catch (IOException e) {
				e.printStackTrace();
				MyUtil.log("pagefactory.preChapter() 异常");
				return false;
			}
			pagefactoryOnDraw(mNextPageCanvas);
			mPageWidget.setBitmaps(mCurPageBitmap, mNextPageBitmap);
			mPageWidget.startAction((float) (screenWidth * 0.2), (float) (screenHeight * 0.9));
			break;
		// The page is drawn into the current bitmap and passed as both sides, so it appears with
		// no turn animation.
		case CHAPTER_NONE:
			pagefactoryOnDraw(mCurPageCanvas);
			mPageWidget.setBitmaps(mCurPageBitmap, mCurPageBitmap);
			mPageWidget.postInvalidate();
			break;
		default:
			break;
		}
        return true;
	}
	/** * 设置当前亮度 */
	public void setBrightness(int level) {
		if (level == -1) {
			return;
		}
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.screenBrightness = level / 255.0f;
		getWindow().setAttributes(lp);
	}
	/** * 获取系统栏高度 返回0 说明系统栏被隐藏 */
	private int getStatusHeight(boolean isFullScreen) {
		if(isFullScreen){ //全屏
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN); 
		}else{
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);    
		}
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenHeight = MApplication.mainShowHeight > dm.heightPixels ? MApplication.mainShowHeight: dm.heightPixels;
		screenWidth = dm.widthPixels;
		swMin = dm.widthPixels / 3;
		swMax = (dm.widthPixels / 3) * 2;
		shMin = screenHeight / 3;
		shMax = (screenHeight  / 3) * 2;
		if (isFullScreen) {
			return 0;
		}

		int statusBarHeight = 0;
		try 
		{ 
			Class<?> c = Class.forName("com.android.internal.R$dimen"); 
			Object o = c.newInstance(); 
			Field field = c.getField("status_bar_height"); 
			int x = Integer.parseInt(field.get(o).toString()); 
			statusBarHeight = getResources().getDimensionPixelSize(x); 
		} catch (Exception e)
		{ 
			e.printStackTrace(); 
		}

		return statusBarHeight;

	}

	/**
	 * How the latest chapter change began. pageNext, pageUp, autoChangePageNextPage and goChapter
	 * set it; getFromWeb changes UP or NEXT or AUTO to a _LOAD form; showBookContent and
	 * MSG_PRE_DOWN_LOAD read it. It keeps its value until the next change sets it.
	 */
	private enum ChapterState{
		CHAPTER_NONE,
		CHAPTER_UP,
		CHAPTER_UP_LOAD,
		CHAPTER_NEXT,
		CHAPTER_NEXT_LOAD,
		CHAPTER_AUTO
	}
	
	private ChapterState mChapterState=ChapterState.CHAPTER_NONE;
	private int swMin, swMax;// 屏幕中间菜单区域的宽范围
	private int shMin, shMax;// 屏幕中间菜单区域的高范围

	/** * 监听touch事件 **/
	private View.OnTouchListener pageOnTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				float x = event.getX();
				float y = event.getY();
				// During auto-read a tap toggles the auto-read menu: if it is showing, it closes
				// and scrolling resumes; if not, scrolling pauses and the menu opens.
				if (timerIsRuning) {
					if(settingAutoRead != null && settingAutoRead.isShowing()) autoReadMenuCancel(true);
					else autoReadMenu();
				} else {
					//点击屏幕中间区域时显示菜单
					if (entity != null && x >= swMin && x <= swMax && y >= shMin && y <= shMax) {
						showMenu();
						return false;
					}
					// The corner has to be computed before DragToRight can tell whether the
					// gesture goes back or forward.
					mPageWidget.calcCornerXY(event.getX(), event.getY());
					pagefactoryOnDraw(mCurPageCanvas);
					if (mPageWidget.DragToRight()) {
						if(!pageUp()){
							return false;
						}
					} else {
						if(!pageNext()){
							return false;
						}
					}
					// Any running animation is stopped before the bitmaps are swapped for the new
					// turn.
					mPageWidget.abortAnimation();
					mPageWidget.setBitmaps(mCurPageBitmap, mNextPageBitmap);
				}
			}
			return mPageWidget.doTouchEvent(event);
		}

	};
    /**
     * Returns true when the next page was drawn into the second canvas. At the end of a chapter it
     * returns loadChapter's result, so it is false when the next chapter has to come from the
     * network. It is also false at the last chapter or after a read error.
     */
    private boolean pageNext() {
        try {
            pagefactory.nextPage();
        } catch (IOException e1) {
            e1.printStackTrace();
            handler.sendMessage(handler.obtainMessage(MSG_SHOW_TOAST,R.string.read_file_fail));
            return false;
        }
        if (pagefactory.isLastPage()) {
            if (entity != null && !TextUtils.isEmpty(entity.NextChapterId)) {
                int nextId = Integer.parseInt(entity.NextChapterId.trim());
                if (nextId > 0) {
                    mChapterState = ChapterState.CHAPTER_NEXT;
                    MyUtil.log("下一章节");
                    return loadChapter(nextId);
                }
                handler.sendMessage(handler.obtainMessage(MSG_SHOW_TOAST, "已经是最后一页"));
            } else {
                // With no chapter loaded, a stored network reply (such as a purchase prompt) is
                // replayed so the reader can act on it; with none, the screen closes.
                if(curLoadData == null) {
                    handler.sendMessage(handler.obtainMessage(MSG_SHOW_TOAST,R.string.read_file_fail));
                    finish();
                } else {
                    parseChapterData(curLoadData);
                }
            }
            return false;
        }
        pagefactoryOnDraw(mNextPageCanvas);
        return true;
    }

    /**
     * Mirrors pageNext for moving back. One difference: a non-positive previous id outside the
     * book's opening page falls through, draws the page and returns true.
     */
    private boolean pageUp() {
        try {
            pagefactory.prePage();
        } catch (IOException e1) {
            e1.printStackTrace();
            handler.sendMessage(handler.obtainMessage(MSG_SHOW_TOAST,R.string.read_file_fail));
            return false;
        }
        if (pagefactory.isFirstPage()) {
            if (entity != null && !TextUtils.isEmpty(entity.PreviousChapterId)) {
                int preId = Integer.parseInt(entity.PreviousChapterId.trim());
                if (preId > 0) {
                    mChapterState = ChapterState.CHAPTER_UP;
                    MyUtil.log("上一章节");
                    return loadChapter(preId);
                } else {
                    if (pagefactory.isBookPage()) {
                        handler.sendMessage(handler.obtainMessage(MSG_SHOW_TOAST, "已经是第一页"));
                        return false;
                    }
                }
            } else {
                if(curLoadData == null) {
                    handler.sendMessage(handler.obtainMessage(MSG_SHOW_TOAST,R.string.read_file_fail));
                    finish();
                } else {
                    parseChapterData(curLoadData);
                }
                return false;
            }
        }
        pagefactoryOnDraw(mNextPageCanvas);
        return true;
    }
	@Override
	public void pageBackOriginal(boolean isNext){
		try {
            if (isNext) {// 下页
				pagefactory.nextPage();
				if (pagefactory.isLastPage()) {
					loadContent(Integer.parseInt(entity.NextChapterId),isNext);
				}
			} else {// 上页
				pagefactory.prePage();
				if (pagefactory.isFirstPage()) {
					loadContent(Integer.parseInt(entity.PreviousChapterId),isNext);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** * 从本地加载相邻章节的内容 */
	private void loadContent(int chapterId,boolean isNext) throws Exception {
		IChapterEntity entity_l = db.selectChapter(chapterId);
		if (entity_l == null) {
			return;
		}
		entity = entity_l;
	
        pagefactory.setFirstChapter("0".equals(entity.PreviousChapterId));
		pagefactory.openBook(fileHelper.getFilePath(bookId, entity.ID));
		pagefactory.setChapterName(entity.ChapterName);
		if(isNext){
			pagefactory.reset(false);		
		}else{
			pagefactory.preChapter();
		}
	}
	

	private void pagefactoryOnDraw(Canvas canvas) {
		pagefactory.onDrawText(canvas);
	}

	/***
	 * 阅读页功能菜单
	 */
	private SettingMenu settingMenu;
	private SettingFont settingFont;
	private SettingStyle settingStyle;
	private SettingBrightness settingBrightness;
	private SettingProgress settingProgress;
	private SettingAutoRead settingAutoRead;
	private SettingMenuTop settingMenuTop;
	/**
	 * The system timeout read in initBookPage, with 600000 ms used when the setting is absent;
	 * setScreenOffTime only logs it.
	 */
	private int SYSTEM_SCREENOFFTIME=SCREENOFFTIME_SYSTEM_DEFAULT;
	/**
	 * Both bars are created on first use; dismissing the bottom menu also closes the top bar and
	 * all sub-panels. The top bar sits below the status bar by sbarHeight and is refreshed with
	 * the current chapter, since it was built with the intent's chapterId.
	 */
	public void showMenu() {
		if (settingMenu == null) {
			settingMenu = new SettingMenu(this, pagefactory.setting);
			settingMenu.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
					settingMenuTop.dismiss();
					removeAllSettingWindows();
				}
			});
		}
		if (settingMenuTop == null) {
			settingMenuTop = new SettingMenuTop(this, bookName, bookId, chapterId, isBookshelf,bookingClass,isLocationBook);
		}
		if (pagefactory.setting.IsOnNightMode()) {
			settingMenu.setMode(true, false);
		}
		settingMenu.showAtLocation(mPageWidget, Gravity.BOTTOM, 0, 0);
		settingMenuTop.showAtLocation(mPageWidget,Gravity.TOP, 0, sbarHeight);
		settingMenuTop.setBookChapter(bookId, entity.ID, isBookshelf, bookingClass);
	}

	//点击加入书架时候的菜单功能
	public void menuSetPos() {
		savePos(true);
		isBookshelf = true;
		settingMenu.dismiss();
		showToast("已成功加入书架");
	}

	private Dialog_Share dialogShare;
	//点击分享图标时候的菜单功能
	public void menuSetShare() {
		settingMenu.dismiss();
		if (null == dialogShare) {
			dialogShare = new Dialog_Share(this,bookName, bookId, new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					switch (view.getId()) {
					case R.id.imgShareWX:
						sendWXHYStart();
						break;
					case R.id.imgShareYQ:
						sendWXHYStartYQ();
						break;
					case R.id.imgShareWB:
						sendWBStart();
						break;
					case R.id.imgShareQQ:
						sendQQStart();
						break;
					case R.id.imgShareQQKJ:
						sendQQStartKJ();
						break;
					case R.id.imgShareClose:
						menuSetShareSuccess();
						break;
					}
				}
			});
		}
		dialogShare.show();
	}
	
	
	//关闭分享窗口
	public void menuSetShareSuccess() {
		if (null != dialogShare) {
			dialogShare.dismiss();
		}
	}

	/**
	 * Handles menu items 0 to 7. Panel items toggle: the other panels close first, so only one
	 * shows at a time, placed above the bottom menu by its height. Table of contents, auto-read
	 * and more-settings also close the menu.
	 */
	public void settingMenuItemClick(int setting) {
		switch (setting) {
		case 0: // 字体设置
			if (settingFont == null) {
				settingFont = new SettingFont(context, pagefactory.setting);
			}
			if (settingFont.isShowing()) {
				settingFont.dismiss();
			} else {
				removeAllSettingWindows();
				settingFont.showAtLocation(mPageWidget, Gravity.BOTTOM, 0,settingMenu.getLayoutHeight());
			}
			break;
		case 1: // 样式
			if (settingStyle == null) {
				settingStyle = new SettingStyle(context, pagefactory.setting);
			}
			if (settingStyle.isShowing()) {
				settingStyle.dismiss();
			} else {
				removeAllSettingWindows();
				settingStyle.showAtLocation(mPageWidget, Gravity.BOTTOM, 0,settingMenu.getLayoutHeight());
			}
			break;
		case 2: // 亮度
			if (settingBrightness == null) {
				settingBrightness = new SettingBrightness(context,pagefactory.setting);
			}
			if (settingBrightness.isShowing()) {
				settingBrightness.dismiss();
			} else {
				removeAllSettingWindows();
				settingBrightness.showAtLocation(mPageWidget, Gravity.BOTTOM, 0, settingMenu.getLayoutHeight());
			}
			break;
		case 3: // 日间夜间模式
			// Flips night mode through the menu and then redraws with the new colours.
			settingMenu.setMode(!pagefactory.setting.IsOnNightMode(), true);
			reloadPage();
			break;
		case 4: // 目录
			removeAllSettingWindows();
			settingMenu.dismiss();
			// 跳转至目录
			Intent intent = new Intent(this,BookDetailChapterMoreActivity.class);
			Bundle bundle = new Bundle();
			bundle.putBoolean("isRead", true);
			bundle.putBoolean("isFull", pagefactory.setting.getShowfullscreen());
			bundle.putString("bname", bookName);
			bundle.putString("author", author);
			bundle.putString("cover", cover);
			bundle.putInt("bid", bookId);
			bundle.putInt("bookingclass", bookingClass);
			bundle.putInt("lastChapterId", lastChapterId);
			bundle.putInt("bookStatus", bookStatus);
			// The table of contents gets the current chapter, or the intent's chapter if nothing
			// has loaded yet.
			if(entity == null){
				bundle.putInt("cid", chapterId);
			}else{
				bundle.putInt("cid", entity.ID);
			}
			intent.putExtras(bundle);
			startActivity(intent);
			
			break;
		case 5: // 进度
			if (settingProgress == null) {
				settingProgress = new SettingProgress(context, pagefactory);
			}
			if (settingProgress.isShowing()) {
				settingProgress.dismiss();
			} else {
				removeAllSettingWindows();
				settingProgress.showAtLocation(mPageWidget, Gravity.BOTTOM, 0,settingMenu.getLayoutHeight());
			}
			break;
		case 6: // 自动阅读
			// Auto-read needs a loaded chapter; it keeps the screen on until stopAutoChange
			// restores the saved timeout.
			if(entity == null){
				return;
			}
			removeAllSettingWindows();
			settingMenu.dismiss();
			setScreenOffTime(SCREENOFFTIME_ON);
			showToast("自动滚屏开始,开启屏幕常亮");
			autoChangePage(true);
			break;
		case 7: // 更多设置
			removeAllSettingWindows();
			settingMenu.dismiss();
			Intent in = new Intent(context, SettingActivity.class);
			in.putExtra("isFull", pagefactory.setting.getShowfullscreen());
			startActivity(in);
			break;
		}
	}

	private void removeAllSettingWindows() {
		if(settingFont != null) settingFont.dismiss();
		if(settingStyle != null) settingStyle.dismiss();
		if (settingBrightness != null) settingBrightness.dismiss();
		if(settingProgress != null) settingProgress.dismiss();
	}

	/**
	 * Style 4 turns night mode on and every other style turns it off. The index selects the
	 * background and text colours from SettingStyle's matching arrays; the menu's night state is
	 * cleared first.
	 */
	public void setStyle(int style) {
		if (pagefactory.setting.IsOnNightMode()) {
			settingMenu.setMode(false, false);
		}
		if (style==4) {
			settingEntity.setNightOn();
		} else {
			settingEntity.setNightOff();
		}
		pagefactory.setting.setBackgroudImage(SettingStyle.backImages[style]);
		pagefactory.setting.setTextColor(SettingStyle.fontClolors[style]);
		pagefactory.setting.setInfoTextColor(SettingStyle.fontClolors[style]);
		reloadPage();
	}
	public void setChangePage(int index) {
			mPageWidget.setChangePage(index);
	}

	/**
	 * Saves the chapter, begin position, progress and the current time to the shelf. A strict save
	 * always writes and also clears the book's need-update flag; a non-strict one (from onPause)
	 * writes only for shelf books. Errors are logged and ignored.
	 */
	private void savePos(boolean isStrict) {
		if (entity != null && (isBookshelf || isStrict)) {
			try {
				db.setBookShelf(bookId, author, bookName, entity.ID,
						pagefactory.getBeginPostion(), entity.ChapterName, cover,
						pagefactory.nprogress(), new Date(), isStrict);
				if (isStrict) {
					db.updateBookShelfClearNeedUpdate(bookId);
				}
				MyUtil.log("保存指针成功");
			} catch (Exception e) {
				e.printStackTrace();
				MyUtil.log("保存指针失败");
			}
		}
	}

	/******************** 自动阅读 *****************************/
	protected void autoReadMenu() {
		timerTask.cancel();
		timer.cancel();
		if (settingAutoRead == null) {
			settingAutoRead = new SettingAutoRead(context);
		}
		if (settingAutoRead.isShowing()) {
			settingAutoRead.dismiss();
		} else {
			this.removeAllSettingWindows();
			settingAutoRead.showAtLocation(mPageWidget, Gravity.BOTTOM, 0, 0);
		}
	}

	/**
	 * Resumes scrolling with a new Timer, continuing from the current playheight instead of
	 * starting the page again.
	 */
	public void autoReadMenuCancel(boolean isDismiss) {
		if (isDismiss && settingAutoRead != null) {
			settingAutoRead.dismiss();
		}	
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		if (timerTask != null) {
			timerTask.cancel();
			timerTask = null;
		}
		timer = new Timer();	
		timerTask = new TimerTask() {
			@Override
			public void run() {
				// Each step runs on the UI thread, which owns the page factory, bitmaps and views.
				runOnUiThread(() -> {
					playheight++;
					mPageWidget.h = playheight;
					mPageWidget.postInvalidate();
					if (playheight >= screenHeight) {
						autoChangePageNextPage();
					}
				});
			}
		};
		// The delay is in milliseconds per pixel: speed 5 on a 1920-pixel screen gives 6 × 3000 /
		// 1920 = 9 ms, about 17 s per page. A result of 0 or less, e.g. speed 10 on a 4000-pixel
		// screen (3000 / 4000 = 0), becomes 10 ms.
		int delay = ((11 - pagefactory.setting.getAutoPlayRealTime()) * 3 * 1000) / screenHeight;
		if (delay <= 0) {
			delay = 10;
		}
		timer.schedule(timerTask, 1, delay);
	}
	/**
	 * playheight counts how many pixels of the next page are shown; the widget's h follows it, and
	 * reaching screenHeight moves to the next page.
	 */
	private int playheight;

	/**
	 * Switches the widget to change mode 4 for scrolling and, when isNext, prepares the next page
	 * at once. Then it replaces any old timer with a new one, set up the same way as in
	 * autoReadMenuCancel.
	 */
	protected void autoChangePage(boolean isNext) {
		mPageWidget.setChangePage(4);
		if (isNext) {
			autoChangePageNextPage();
		}
		timerIsRuning = true;
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		if (timerTask != null) {
			timerTask.cancel();
			timerTask = null;
		}
		timer = new Timer();	
		timerTask = new TimerTask() {
			@Override
			public void run() {
				// Each step runs on the UI thread, which owns the page factory, bitmaps and views.
				runOnUiThread(() -> {
					playheight++;
					mPageWidget.h = playheight;
					mPageWidget.postInvalidate();
					if (playheight >= screenHeight) {
						autoChangePageNextPage();
					}
				});
			}
		};
		int delay = ((11 - pagefactory.setting.getAutoPlayRealTime()) * 3 * 1000) / screenHeight;
		if (delay <= 0) {
			delay = 10;
		}
		timer.schedule(timerTask, 1, delay);
	}

	/**
	 * Draws the visible page, advances, and at a chapter end loads the next chapter. When that
	 * needs the network, loadChapter returns false and auto-read stops, since the content is not
	 * there yet. playheight is set back to 0 so the new page is revealed from the top.
	 */
	private void autoChangePageNextPage() {
		pagefactoryOnDraw(mCurPageCanvas);
		try {
			pagefactory.nextPage();
		} catch (IOException e1) {
			e1.printStackTrace();
			handler.sendEmptyMessage(MSG_STOP_AUTO);
			return;
		}
		if (pagefactory.isLastPage()) {
			if (entity == null || TextUtils.isEmpty(entity.NextChapterId)) {
				handler.sendMessage(handler.obtainMessage(MSG_SHOW_TOAST, R.string.read_file_fail));
				handler.sendEmptyMessage(MSG_STOP_AUTO);
				return;
			}
			int nextId = Integer.parseInt(entity.NextChapterId.trim());
			if (nextId > 0) {
				mChapterState = ChapterState.CHAPTER_AUTO;
				if (!loadChapter(nextId)) {
					handler.sendEmptyMessage(MSG_STOP_AUTO);
					return;
				}
			} else {
				handler.sendMessage(handler.obtainMessage(MSG_SHOW_TOAST, "已经是最后一章"));
				handler.sendEmptyMessage(MSG_STOP_AUTO);
				return;
			}
		}
		pagefactoryOnDraw(mNextPageCanvas);
		mPageWidget.setBitmaps(mCurPageBitmap, mNextPageBitmap);
		playheight = 0;
	}

	/**
	 * Does nothing unless auto-read is running with a live task. Otherwise it cancels the timer,
	 * shows the full page, and restores the saved page-turn mode and screen timeout; onPause,
	 * MSG_STOP_AUTO and getFromWeb call it.
	 */
	public void stopAutoChange() {
		if (!timerIsRuning) {
			return;
		}
		if (timerTask == null) {
			return;
		}
		if (settingAutoRead != null) {
			settingAutoRead.dismiss();
		}
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		if (timerTask != null) {
			timerTask.cancel();
			timerTask = null;
		}
		timerIsRuning = false;
		mPageWidget.h = screenHeight;
		mPageWidget.invalidate();
		playheight = 0;
		mPageWidget.setChangePage(pagefactory.setting.getChangePage());
		setScreenOffTime(SCREENOFFTIME_READ_PRE);
	}

	/**
	 * 章节跳转
	 */
	public void goChapter(String next) {
		mChapterState = ChapterState.CHAPTER_NONE;//菜单跳章：直接显示新章节
		if (next.equals("next")) {
			loadChapter(Integer.parseInt(entity.NextChapterId));
		} else {
			loadChapter(Integer.parseInt(entity.PreviousChapterId));
		}
	}
	/**
	 * 音量键控制翻页
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (!pagefactory.setting.getVolumekey()) {
			return super.onKeyUp(keyCode, event);
		}
		if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {//声音减
			pagefactoryOnDraw(mCurPageCanvas);
			if(pageNext()){
				mPageWidget.abortAnimation();
				mPageWidget.setBitmaps(mCurPageBitmap, mNextPageBitmap);
					mPageWidget.startAction(screenWidth - 10, screenHeight - 10);
			}
			return true;
		}else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP){//声音加
			pagefactoryOnDraw(mCurPageCanvas);
			if(pageUp()){
				mPageWidget.abortAnimation();
				mPageWidget.setBitmaps(mCurPageBitmap, mNextPageBitmap);
					mPageWidget.startAction(10, screenHeight - 10);
			}
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(pagefactory.setting.getVolumekey()){
			if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP){
				return true;
			}
		}
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if(timerIsRuning){
				if(settingAutoRead != null && settingAutoRead.isShowing()) autoReadMenuCancel(true);
				else autoReadMenu();
			}else if(isBookshelf){
				finish();
			}else if(entity != null){
				exitToShelf();
			}else{
				finish();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	private CommonDialog exitDialog;	
	/**
	 * OK starts the caching service by action, limited to this package, marks the book as on the
	 * shelf and saves strictly; both buttons then close the screen.
	 */
	private void exitToShelf(){
		if(exitDialog == null){
			exitDialog = new CommonDialog(this, new View.OnClickListener() {				
				@Override
				public void onClick(View v) {					
					if(v.getId() == R.id.btn_ok){
						Intent intent = new Intent("com.bridania.service.action.CACHEBOOK_SERVICE");
                        intent.setPackage(getPackageName());
						startService(intent);
						MApplication.isBookshelfChange = true;
						isBookshelf = true;
						savePos(true);
					}
					exitDialog.dismiss();
					finish();
				}
			});
			exitDialog.setMsgTitle(R.string.hints_is_add_bookshelf);
			exitDialog.setMessages(R.string.msg_add_bookshelf);
		}
		exitDialog.show();
	}
	
	/**
	 * Turns the hardware button backlight off, or hands it back to the system; onResume turns it
	 * off when the setting asks, and onPause restores it.
	 */
	private void setButtonLight(boolean open){
        WindowManager.LayoutParams params = getWindow().getAttributes();
        if(open){
            params.buttonBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
        }else{
            params.buttonBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_OFF;
        }
        getWindow().setAttributes(params);
	}

    @Override
    protected void onPause() {
        stopAutoChange();
        super.onPause();
        savePos(false);
        unregisterReceiver(batterChangerReceiver);
        if(pagefactory.setting.getDisableLight()){
            setButtonLight(true);
        }
        setScreenOffTime(SCREENOFFTIME_SYSTEM_DEFAULT);
    }

    /****
	 * 阅读内容重新加载
	 */
	public void reloadPage() {
		pagefactory.initSetting(); 
		pagefactoryOnDraw(mCurPageCanvas);
		mPageWidget.setBg(pagefactory.getBg());
        mPageWidget.setBitmaps(mCurPageBitmap, mCurPageBitmap);
		setBrightness(pagefactory.setting.getBrightness());
		mPageWidget.invalidate();
	}

	@Override
	protected void onDestroy() {		
		deleteFreeChapter();
		drawable.setCallback(null);
		dialog.dismiss();
		handler.removeCallbacksAndMessages(null);
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		if (timerTask != null) {
			timerTask.cancel();
			timerTask = null;
		}
		recycleBitmap();
		System.gc();
		super.onDestroy();
	}
	/**
	 * 读取数据库，删除非书架图书阅读文件
	 */
	private void deleteFreeChapter(){
		new Thread(new Runnable() {
            public void run() {
                List<IChapterEntity> entities = db.getFreeChapters();
                db.deleteFreeChapters();
                MyUtil.log("文件数量：" + entities.size());
                for (IChapterEntity entity : entities) {
                    fileHelper.deleteChapter(entity.BookID, entity.ID);
                }
            }
        }).start();
	}

	public Tencent mTencent;
    /**
     * Signs the pre-sign message off the UI thread: the MD5 of the message plus "&" plus md5Key is
     * added as mhtSignature together with mhtSignType=MD5, so "a=1&b=2" becomes
     * "a=1&b=2&mhtSignature=<md5>&mhtSignType=MD5".
     */
    public class GetMessage extends AsyncTask<String, Integer, String> {

        //后台运行的子线程
        @Override
        protected String doInBackground(String... params) {

            String msgToSign;
            String msgSigned;

            //拼装签名数据
            msgToSign = params[0];
            String signature = "mhtSignature=" + CFun.MD5(msgToSign + "&" + md5Key) + "&mhtSignType=MD5";
            //拼装返回报文
            msgSigned = msgToSign + "&" + signature;

            return msgSigned;

        }

        @Override
        protected void onPostExecute(String result) {
            mLoadingDialog.dismiss();
            if (!TextUtils.isEmpty(mPreSign.mhtReserved) && result.contains(mPreSign.mhtReserved)) {
                result = result.replace(mPreSign.mhtReserved, URLEncoder.encode(mPreSign.mhtReserved));
            }
            Log.i("TAG", result);
            mIpaynowplugin
                    .setCustomLoading(mLoadingDialog)
                    .setCallResultReceiver(ReadActivity.this)
                    .pay(result);
        }
    }

    /**
     * A denied permission for which shouldShowRequestPermissionRationale returns false can no
     * longer be asked for, so the user is offered the app-details settings page, and the screen
     * closes if they go there. Other denials only show a toast. Empty result arrays skip the loop
     * and reach the all-granted branch.
     */
    @Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // If request is cancelled, the result arrays are empty.
        if (requestCode == REQUEST_PERMISSIONCODE) {
            boolean anyDenied = false;
            boolean neverAsk = false;
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    anyDenied = true;
                    if (!shouldShowRequestPermissionRationale(permissions[i]))
                        neverAsk = true;
                }
            }

            if (neverAsk) {//拒绝且不再询问时，提示去设置页授权
                if (showPermissionNeedDialog == null) {
                    showPermissionNeedDialog = new CommonDialog(this, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (v.getId() == R.id.btn_ok) {
                                Intent i = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                i.setData(Uri.fromParts("package", getPackageName(), null));
                                startActivityForResult(i, REQUEST_RECORD_PERMISSION_SETTING);
								showPermissionNeedDialog.dismiss();
								finish();
                            } else {
								showPermissionNeedDialog.cancel();
                            }
                        }
                    });
                    showPermissionNeedDialog.setMessages(R.string.msg_showsetting);
                }
                showPermissionNeedDialog.show();
            } else if (anyDenied) {
                Toast.makeText(this, "为了更好的体验，请先授权所需权限", Toast.LENGTH_LONG).show();
            } else {//已经全部通过授权
            	MApplication.mPermissionList.clear();
            }
        }
    }
    /**
     * Set from the intent and changed to 1 by getBookIntroduce when the book has a price; it is
     * sent with chapter requests and shown in the purchase dialogs.
     */
    private int bookingClass=0;
	/**
	 * Shares to QQ with a chapter link such as base + "book/12/345.html?share=and" for book 12,
	 * chapter 345, and the book's small cover; a non-empty success reply closes the share dialog.
	 */
	private void sendQQStart(){
		final Bundle params = new Bundle();
		params.putInt("req_type", 1);
		params.putString("title", "分享好书——《" + bookName + "》");
		params.putString("summary", bookIntroduce);
		params.putString("targetUrl", MApplication.WebMUrl + "book/" + bookId + "/" + entity.ID+".html" + "?share=and");
		params.putString("imageUrl", MApplication.WebImgUrl + "upload/book/" + bookId + "/smlcover.jpg");
		params.putString("appName",  "书橱小说");
        mTencent.shareToQQ(this, params, new BaseUiListener() {
            @Override
            protected void doComplete(JSONObject values) {
                menuSetShareSuccess();
            }
        });//分享给手机QQ
    }
    /**
     * The QQ space share takes its image as a list of URLs; its title is the plain book name.
     */
    private void sendQQStartKJ(){
		Bundle params = new Bundle();
		ArrayList<String> list = new ArrayList<>();
		list.add(MApplication.WebImgUrl+"upload/book/" + bookId + "/smlcover.jpg");
		params.putInt("req_type", 1);
		params.putString("title", bookName);
		params.putString("summary", bookIntroduce);
		params.putString("targetUrl", MApplication.WebMUrl + "book/" + bookId + "/" + entity.ID+".html" + "?share=and");
		params.putStringArrayList("imageUrl", list);
		params.putString("appName", "书橱小说");
		mTencent.shareToQzone(this, params, new BaseUiListener() {
					@Override
					protected void doComplete(JSONObject values) {
			            menuSetShareSuccess();
					}
				});		   	
    }
	/**
	 * Shares the same chapter link and cover to Weibo; only success closes the share dialog, while
	 * cancel and failure do nothing.
	 */
	private void sendWBStart() {
		WebpageObject page = new WebpageObject();
		page.title = "分享好书——《" + bookName + "》";
		page.description = bookIntroduce;
		page.actionUrl = MApplication.WebMUrl + "book/" + bookId + "/" + entity.ID+".html" + "?share=and";
		page.imageUrl = MApplication.WebImgUrl + "upload/book/" + bookId + "/smlcover.jpg";
		new WbShareHandler(this).shareMessage(page, new WbShareCallback() {
			@Override
			public void onWbShareSuccess() {
				menuSetShareSuccess();
			}

			@Override
			public void onWbShareCancel() {
			}

			@Override
			public void onWbShareFail() {
			}
		});//分享到微博
    }

    /**
     * Fetches the intro on a background thread and writes bookIntroduce and bookingClass directly,
     * formatting the intro like initBookPage does. Shares read the new values only after it
     * finishes; a null detail leaves both unchanged.
     */
    private void getBookIntroduce(){
		new Thread(new Runnable() {
			@Override
			public void run() {
				AppBookDetailMore detail = BookDetailUtils.getBookDetail(bookId);
				if(detail!=null){
					bookIntroduce = detail.Introduction == null ? "" : detail.Introduction;
					bookIntroduce=bookIntroduce.replace("\r","").replace("\n","");
					bookingClass = detail.BookPrice >0? 1:0;
					bookIntroduce = "内容简介："+bookIntroduce;
					if (bookIntroduce.length()>60){
						bookIntroduce=bookIntroduce.substring(0,60);
					}
				}
			}
		}).start();
	}

	/**
	 * Downloads the given number of chapters after the current one, and only while on Wi-Fi.
	 */
	public void GetBatchChapterDetail(int count) {
		if (Tools.isWifiConnected(this)) {
			preLoadChapter(Integer.parseInt(entity.NextChapterId), count);
		}
	}

	private OrderAddirmDialog orderAddirmDialog;
	private RechargeWayDialog rechargeWayDialog;
	private ChooseDenominationDialog chooseDialog;
	/**
	 * The cover is downloaded off the UI thread into shareImgByte as the thumbnail; the handler
	 * then sends the share to a WeChat chat.
	 */
	private void sendWXHYStart() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try{
					String url = MApplication.WebImgUrl + "upload/book/" + bookId + "/smlcover.jpg";
					shareImgByte = HttpImage.getImage(url);
					handler.sendEmptyMessage(SHARE_WX_GETIMGSUCCESS);
				}catch (Exception e){
					handler.sendEmptyMessage(SHARE_WX_GETIMGFALSE);
				}
			}
		}).start();
	}
	/**
	 * Share message codes, kept apart from the MSG_ codes 1 to 10 used by the same handler.
	 */
	private final int SHARE_WX_GETIMGSUCCESS = 301;
	private final int SHARE_WX_GETIMGSUCCESS_YQ = 302;
	private final int SHARE_WX_GETIMGFALSE = 303;

	/**
	 * The same as sendWXHYStart, but the handler posts the share to the WeChat timeline.
	 */
	private void sendWXHYStartYQ() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try{
					String url = MApplication.WebImgUrl + "upload/book/" + bookId + "/smlcover.jpg";
					shareImgByte = HttpImage.getImage(url);
					handler.sendEmptyMessage(SHARE_WX_GETIMGSUCCESS_YQ);
				}catch (Exception e){
					handler.sendEmptyMessage(SHARE_WX_GETIMGFALSE);
				}
			}
		}).start();
	}

	private IWXAPI shareApi;
	private byte[] shareImgByte;
	/**
	 * Sends the chapter link to a WeChat chat, with the book name as title and the downloaded
	 * cover as thumbnail.
	 */
	private void sendWXHY() {
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = MApplication.WebMUrl + "book/" + bookId + "/" + entity.ID +".html" + "?share=and";
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = bookName;
		msg.description = bookIntroduce;
		msg.thumbData = shareImgByte;
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = buildTransaction("webpage");
		req.message = msg;
		req.scene = SendMessageToWX.Req.WXSceneSession;
		shareApi.sendReq(req);
	}
	/**
	 * The timeline version uses the longer share title.
	 */
	private void sendWXYQ() {
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = MApplication.WebMUrl + "book/" + bookId + "/" + entity.ID + ".html" + "?share=and";
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = "分享好书——《" + bookName + "》";
		msg.description = bookIntroduce;
		msg.thumbData = shareImgByte;
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = buildTransaction("webpage");
		req.message = msg;
		req.scene = SendMessageToWX.Req.WXSceneTimeline;
        shareApi.sendReq(req);

    }
	/**
	 * Makes a transaction tag unique per send by adding the current time in milliseconds, e.g.
	 * "webpage" followed by those digits; a null type gives the digits alone.
	 */
	private String buildTransaction(final String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
	}

	/**
	 * Base listener for QQ shares: errors and cancels are ignored, and subclasses override
	 * doComplete to react to a non-empty success reply.
	 */
	private class BaseUiListener implements IUiListener {

		@Override
		public void onError(UiError e) {
		}

		@Override
		public void onCancel() {

		}

		@Override
		public void onComplete(Object response) {
			// A null reply or an empty JSON object is not treated as completion, so doComplete
			// runs only for replies that carry data.
			if (null == response) {
				return;
			}
			JSONObject jsonResponse = (JSONObject) response;
			if (null != jsonResponse && jsonResponse.length() == 0) {
				return;
			}
			doComplete(jsonResponse);
		}

		protected void doComplete(JSONObject values) {

		}
	}

}
