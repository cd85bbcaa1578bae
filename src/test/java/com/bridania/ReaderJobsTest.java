/*
 * Drives ReadActivity through reading, paging, menus, settings and purchases against the book
 * server, judging each step by what is drawn. get reads private reader state by reflection. lines
 * records the text the PageFactory draws on a recording Canvas, so shown and assertShows can
 * compare pages with the decrypted chapter files that plain reads from disk. touch sends a down
 * and up pair through the window, with screen fractions choosing next page, previous page or the
 * menu. Purchase tests sign in and credit the account first, then check the balance through
 * balance.
 */
package com.bridania;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bridania.comp.AesUtil;
import com.bridania.comp.UserUtils;
import com.bridania.entities.AppUserInfo;
import com.bridania.entities.IChapterEntity;
import com.bridania.entities.ReadSettingEntity;
import com.bridania.local.CommonLocal;
import com.bridania.readhelper.DbHelper;
import com.bridania.readhelper.PageFactory;
import com.bridania.utils.FileHelper;
import com.bridania.widget.ChooseDenominationDialog;
import com.bridania.widget.Dialog_Share;
import com.bridania.widget.OrderAddirmDialog;
import com.bridania.widget.OrderBatchDialog;
import com.bridania.widget.RechargeWayDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

public class ReaderJobsTest extends ServerTestBase {
    /**
     * The imported-text test passes an empty cover instead of this one.
     */
    private static final String COVER = "smlcover.jpg";
    private final Context app = RuntimeEnvironment.getApplication();
    private final FileHelper files = new FileHelper(app);
    private final DbHelper db = DbHelper.Instance(app);

    /** 设备上本就有的电量粘性广播（阅读页靠它得知已完成首次显示）；不显示首次阅读的引导 */
    @Before
    public void device() {
        // A sticky broadcast reaches a receiver as soon as it registers, so it has to be sent
        // before any reader is built.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 80));
        CommonLocal.getInstance().setFirstRead(false);
    }

    @SuppressWarnings("unchecked")
    private static <T> T get(Object o, String name) {
        try {
            Field f = o.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return (T) f.get(o);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * The balance is in the units getTotalMoney reports. The tests expect 1000 after credit(uid,
     * 10) and 100 after credit(uid, 1).
     */
    private static int balance(int uid) {
        return ((AppUserInfo) UserUtils.getUserInfo(uid)).getTotalMoney();
    }

    /**
     * open keeps only the activity, while the controller is kept where a test needs to pause the
     * reader.
     */
    private ActivityController<ReadActivity> reader(int bid, int cid, String cover) {
        Intent i = new Intent(app, ReadActivity.class).putExtra("bid", bid).putExtra("cid", cid)
                .putExtra("bname", "青云剑歌").putExtra("author", "林听雨").putExtra("cover", cover).putExtra("bintroduce", "简介");
        return Robolectric.buildActivity(ReadActivity.class, i).setup();
    }

    private ReadActivity open(int bid, int cid, String cover) {
        return reader(bid, cid, cover).get();
    }

    /** 章节已取到并排好页（订购是在后台线程里先换 entity 再显示的） */
    private static boolean shown(ReadActivity a, int cid) {
        return chapter(a) == cid && !lines(a).isEmpty();
    }

    private static int chapter(ReadActivity a) {
        IChapterEntity e = get(a, "entity");
        // A null entity reads as 0, so a wait on a chapter id keeps polling until the chapter is
        // set.
        return e == null ? 0 : e.ID;
    }

    /** 当前页正文的各行（页眉页脚不算） */
    private static List<String> lines(ReadActivity a) {
        List<String> out = new ArrayList<>();
        // Only this drawText overload is recorded, and nothing is painted. The 8x8 bitmap only
        // gives the Canvas a target.
        Canvas c = new Canvas(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, int start, int end, float x, float y, Paint paint) {
                out.add(text.substring(start, end));
            }
        };
        ((PageFactory) get(a, "pagefactory")).onDrawText(c);
        return out;
    }

    private static void assertShows(ReadActivity a, String plain) {
        List<String> l = lines(a);
        assertFalse(l.isEmpty());
        // Every drawn line must be a substring of the plain text, so a page from another chapter,
        // or still-encrypted text, fails with that line as the message.
        for (String s : l) assertTrue(s, plain.contains(s));
    }

    private String plain(int bid, int cid) throws Exception {
        String stored = new String(Files.readAllBytes(new File(files.getFilePath(bid, cid)).toPath()), StandardCharsets.UTF_8);
        // The file must be all lower-case hex, which is the encrypted form, before it is decrypted
        // for the comparison.
        assertTrue(stored.matches("[0-9a-f]+"));
        return AesUtil.decrypt(stored);
    }

    /** 一次点击，经窗口分发：按下没被消费（点中间出菜单）时抬起不再送到页面 */
    private static void touch(ReadActivity a, float fx, float fy) {
        // In these tests, 0.9/0.9 turns to the next page, 0.1/0.9 goes back one page, and 0.5/0.5
        // opens or closes the menu. The fractions scale the reader's own screenWidth and
        // screenHeight fields.
        float x = (int) get(a, "screenWidth") * fx, y = (int) get(a, "screenHeight") * fy;
        long t = SystemClock.uptimeMillis();
        a.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        a.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        // Idling runs what the tap posted, such as a page turn or a popup, before the caller
        // looks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View popup(ReadActivity a, String field) {
        return ((PopupWindow) get(a, field)).getContentView();
    }

    /**
     * The grid is the first child of the menu popup's content. The items used are 0 font, 1 style,
     * 2 brightness, 3 night, 4 catalogue, 5 progress, 6 auto scroll and 7 more settings.
     */
    private static void menu(ReadActivity a, int item) {
        ((GridView) ((ViewGroup) popup(a, "settingMenu")).getChildAt(0)).performItemClick(null, item, item);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @SuppressWarnings("unchecked")
    private static <T extends Dialog> T dialog(Class<T> cls) throws InterruptedException {
        // The wait passes only once the latest dialog is of the requested class and is showing, so
        // a dialog of another class still on screen does not count.
        waitFor(() -> cls.isInstance(ShadowDialog.getLatestDialog()) && ShadowDialog.getLatestDialog().isShowing());
        return (T) ShadowDialog.getLatestDialog();
    }

    @Test
    public void freeChapterStoredEncryptedReadsOverPagesIntoNextChapterAndBackOffersShelf() throws Exception {
        ReadActivity a = open(1, 1001, COVER);
        waitFor(() -> chapter(a) == 1001);
        // 首次打开时请求的权限，用户全部同意（PERMISSION_GRANTED 为 0），阅读页留着
        String[] asked = shadowOf(a).getLastRequestedPermission().requestedPermissions;
        a.onRequestPermissionsResult(ReadActivity.REQUEST_PERMISSIONCODE, asked, new int[asked.length]);
        assertFalse(a.isFinishing());
        String first = plain(1, 1001);
        assertTrue(first.contains("陆明"));
        assertTrue(lines(a).isEmpty()); // 第一章先显示书名页
        List<String> seen = new ArrayList<>();
        // Each of three next-page taps must show chapter 1001 text with a first line not seen
        // before. Volume down then moves on once more, and a back tap returns to the third page's
        // first line.
        for (int i = 0; i < 3; i++) {
            touch(a, 0.9f, 0.9f);
            assertShows(a, first);
            assertFalse(seen.contains(lines(a).get(0)));
            seen.add(lines(a).get(0));
        }
        assertTrue(a.onKeyUp(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_DOWN)));
        assertFalse(seen.contains(lines(a).get(0)));
        touch(a, 0.1f, 0.9f);
        assertEquals(seen.get(2), lines(a).get(0));
        // 其后的免费章节按设置预下载 3 章
        waitFor(() -> files.isExist(1, 1004));
        assertFalse(files.isExist(1, 1005));
        // Up to 200 next-page taps are used to cross into 1002, whose page must match its own
        // decrypted file.
        for (int i = 0; i < 200 && chapter(a) == 1001; i++) touch(a, 0.9f, 0.9f);
        assertEquals(1002, chapter(a));
        assertShows(a, plain(1, 1002));

        // Back opens a dialog whose OK button finishes the reader, stores the shelf row at the
        // chapter being read, 1002, and starts the cache service.
        a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        ask.findViewById(R.id.btn_ok).performClick();
        assertTrue(a.isFinishing());
        assertEquals(1002, db.getBookShelf(1).getChapterid());
        assertEquals("com.bridania.service.action.CACHEBOOK_SERVICE", shadowOf(a).getNextStartedService().getAction());

        // 不带简介打开一本服务器已没有的书：详情只答错误码，取简介的线程不能崩
        List<Throwable> crashes = new ArrayList<>();
        // Uncaught exceptions from any thread are collected instead of ending the run. The old
        // handler is restored in finally, and the 500 ms sleep gives the background fetch time to
        // fail.
        Thread.UncaughtExceptionHandler was = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> crashes.add(e));
        try {
            Robolectric.buildActivity(ReadActivity.class, new Intent(app, ReadActivity.class).putExtra("bid", 99)
                    .putExtra("cid", 9901).putExtra("bname", "已下架").putExtra("cover", COVER)).setup();
            Thread.sleep(500);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(was);
        }
        assertTrue(crashes.toString(), crashes.isEmpty());
    }

    @Test
    public void importedTxtReadsAsPlainTextAndShelfBookResumesAtSavedPosition() throws Exception {
        StringBuilder sb = new StringBuilder();
        // Forty indented lines are enough to run over more than one page, so two next-page taps
        // land on a later page.
        for (int i = 1; i <= 40; i++) sb.append("　　第").append(i).append("行，导入的本地文本照原样显示。\n");
        String text = sb.toString();
        IChapterEntity ch = new IChapterEntity();
        ch.ID = 99999;
        ch.BookID = 150000;
        // The chapter row and file are made by hand as an import leaves them, with the content
        // written as plain text rather than hex.
        ch.NextChapterId = "-1";
        ch.ChapterName = "本地书";
        db.insertChapter(ch);
        files.createLocalChapter(150000, 99999, text);
        // The row starts at position 1. The position saved when c1 pauses is what the second
        // reader has to resume at.
        db.setBookShelf(150000, "网络", "本地书", 99999, 1, "本地书", "", 0.1f, new Date(), true);
        ActivityController<ReadActivity> c1 = reader(150000, 99999, "");
        ReadActivity a = c1.get();
        waitFor(() -> chapter(a) == 99999);
        touch(a, 0.9f, 0.9f);
        touch(a, 0.9f, 0.9f);
        assertShows(a, text);
        String line = lines(a).get(0);
        c1.pause(); // 书架上的书暂停时保存位置
        ReadActivity b = open(150000, 99999, "");
        waitFor(() -> chapter(b) == 99999);
        // b is a separate reader over the same book, so a matching first line shows that the
        // position saved on pause was used.
        assertEquals(line, lines(b).get(0));
    }

    @Test
    public void menuChangesWhatIsDrawn() throws Exception {
        ReadActivity a = open(1, 1002, COVER);
        waitFor(() -> chapter(a) == 1002);
        // The test holds this bitmap and expects the reader to redraw into it, so the pixel at (1,
        // 200) can be compared after the style change.
        Bitmap page = get(a, "mCurPageBitmap");
        int before = lines(a).get(0).length(), bg = page.getPixel(1, 200);
        touch(a, 0.5f, 0.5f);
        assertTrue(((PopupWindow) get(a, "settingMenu")).isShowing());

        menu(a, 0); // 字体
        // Ten clicks on font-size up must end at 50, and the larger font leaves fewer characters
        // on the first line than before.
        for (int i = 0; i < 10; i++) popup(a, "settingFont").findViewById(R.id.fontSizeAdd).performClick();
        assertEquals("50", ((TextView) popup(a, "settingFont").findViewById(R.id.fontSize)).getText().toString());
        assertTrue(lines(a).get(0).length() < before);
        menu(a, 1); // 风格
        popup(a, "settingStyle").findViewById(R.id.rbBg3).performClick();
        assertNotEquals(bg, page.getPixel(1, 200));
        menu(a, 2); // 亮度
        ((SeekBar) popup(a, "settingBrightness").findViewById(R.id.brightnesssSeekBar)).setProgress(51);
        assertEquals(0.2f, a.getWindow().getAttributes().screenBrightness, 0.001f);
        menu(a, 3); // 夜间
        assertTrue(new ReadSettingEntity(a).IsOnNightMode());
        menu(a, 5); // 进度，下一章
        ((SeekBar) popup(a, "settingProgress").findViewById(R.id.progressSeekBar)).setProgress(100);
        assertEquals(100, ((PageFactory) get(a, "pagefactory")).getProgress());
        popup(a, "settingProgress").findViewById(R.id.processNext).performClick();
        waitFor(() -> chapter(a) == 1003);
        assertShows(a, plain(1, 1003));

        // The first two share targets leave the dialog open. The third is given 300 ms and an idle
        // before the close button dismisses the dialog.
        popup(a, "settingMenuTop").findViewById(R.id.btnShare).performClick();
        Dialog_Share share = dialog(Dialog_Share.class);
        share.findViewById(R.id.imgShareQQ).performClick(); // QQ 的替身拒绝
        share.findViewById(R.id.imgShareWB).performClick(); // 微博的替身拒绝
        assertTrue(share.isShowing());
        share.findViewById(R.id.imgShareWX).performClick(); // 真的微信 SDK，这里没有微信
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        share.findViewById(R.id.imgShareClose).performClick();
        assertFalse(share.isShowing());
        touch(a, 0.5f, 0.5f);
        // The favourite button in the top bar stores the shelf row at the chapter now shown, 1003.
        popup(a, "settingMenuTop").findViewById(R.id.btnBookFav).performClick();
        assertEquals(1003, db.getBookShelf(1).getChapterid());

        touch(a, 0.5f, 0.5f);
        menu(a, 6); // 自动滚屏
        assertTrue((boolean) get(a, "timerIsRuning"));
        View widget = get(a, "mPageWidget");
        // h is expected unchanged after a plain sleep and to pass 3 only while waitFor runs.
        int h = get(widget, "h");
        Thread.sleep(300); // 滚屏的每一步都在主线程上走
        assertEquals(h, (int) get(widget, "h"));
        waitFor(() -> (int) get(widget, "h") > 3);
        touch(a, 0.5f, 0.5f);
        // Stopping clears timerIsRuning. The menu's catalogue item and more-settings item then
        // show up only as started activities.
        popup(a, "settingAutoRead").findViewById(R.id.autoReadStop).performClick();
        assertFalse((boolean) get(a, "timerIsRuning"));
        touch(a, 0.5f, 0.5f);
        menu(a, 4); // 目录
        assertEquals(BookDetailChapterMoreActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        touch(a, 0.5f, 0.5f);
        menu(a, 7); // 更多设置
        assertEquals(SettingActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    /** 高屏上最快的自动滚屏：每步的间隔算出来不足 1 毫秒 */
    @Test
    @Config(qualifiers = "w360dp-h800dp-xxxhdpi")
    public void fastestAutoScrollOnATallScreen() throws Exception {
        ReadActivity a = open(1, 1002, COVER);
        // 高屏上这一章页数少，滚屏可能翻进已预下载的下一章
        waitFor(() -> chapter(a) == 1002 && db.selectChapter(1003) != null);
        touch(a, 0.5f, 0.5f);
        menu(a, 6);
        touch(a, 0.5f, 0.5f);
        ((SeekBar) popup(a, "settingAutoRead").findViewById(R.id.autoReadSpeed)).setProgress(9);
        touch(a, 0.5f, 0.5f);
        assertTrue((boolean) get(a, "timerIsRuning"));
        View widget = get(a, "mPageWidget");
        waitFor(() -> (int) get(widget, "h") > 3);
    }

    @Test
    public void paidChapterRechargeAnswersUnpaidThenCreditedBalanceBuysAndShows() throws Exception {
        int uid = signIn("mc-j18");
        // The shelf row starts with showviped 0, so with no balance, opening paid chapter 1006
        // offers recharge instead of a purchase.
        db.setBookShelf(1, "林听雨", "青云剑歌", 1006, 0, "", COVER, 0, new Date(), true);
        ReadActivity a = open(1, 1006, COVER);
        RechargeWayDialog way = dialog(RechargeWayDialog.class);
        // Both recharge routes must end in the failure toast, and the balance stays 0.
        way.findViewById(R.id.rechargeAlipay).performClick();
        ChooseDenominationDialog choose = dialog(ChooseDenominationDialog.class);
        choose.findViewById(R.id.money_10).performClick();
        waitFor(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
        // Resetting the toasts keeps the second wait from passing on the first failure's toast.
        ShadowToast.reset();
        way.findViewById(R.id.rechargeWeixin).performClick(); // GetWXPayInfo 的预下单交给微信 SDK
        choose.findViewById(R.id.money_30).performClick();
        waitFor(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, balance(uid));
        a.finish();

        // credit(uid, 10) gives 1000. Buying 1006 with auto-buy ticked takes 15 and sets the
        // book's showviped flag to 1.
        credit(uid, 10);
        ReadActivity b = open(1, 1006, COVER);
        OrderAddirmDialog affirm = dialog(OrderAddirmDialog.class);
        ((CheckBox) affirm.findViewById(R.id.orderAutoBuy)).setChecked(true);
        affirm.findViewById(R.id.orderBuy).performClick();
        waitFor(() -> shown(b, 1006));
        assertShows(b, plain(1, 1006));
        assertEquals(1000 - 15, balance(uid));
        assertEquals(1, db.getBookShelf(1).getShowviped());
    }

    @Test
    public void autoBuyKeptPerBookWhileBalanceLastsElseDroppedForRechargeAndSignedOutLogsIn() throws Exception {
        // All started activities are drained on each poll, because other screens, such as a
        // permission request, may be started before the login screen.
        ReadActivity out = open(1, 1006, COVER);
        boolean[] login = {false}; // 跳过权限请求，等到登录界面
        waitFor(() -> {
            for (Intent i; (i = shadowOf(out).getNextStartedActivity()) != null; ) {
                login[0] |= i.getComponent() != null && LoginActivityOther.class.getName().equals(i.getComponent().getClassName());
            }
            return login[0];
        });

        int uid = signIn("mc-auto");
        credit(uid, 1);
        db.setBookShelf(1, "林听雨", "青云剑歌", 1007, 0, "", COVER, 0, new Date(), true);
        // With showviped 1, chapter 1007 is bought without the confirm dialog, taking 100 down to
        // 85. Paging to the last page then buys 1008 as well, reaching 70.
        db.setShowviped(1, 1);
        ReadActivity a = open(1, 1007, COVER);
        waitFor(() -> shown(a, 1007));
        assertFalse(ShadowDialog.getLatestDialog() instanceof OrderAddirmDialog);
        assertEquals(100 - 15, balance(uid));
        PageFactory pf = get(a, "pagefactory");
        for (int i = 0; i < 200 && !pf.isLastPage(); i++) touch(a, 0.9f, 0.9f);
        waitFor(() -> chapter(a) == 1008);
        waitFor(() -> 100 - 30 == balance(uid));

        // The shelf row is reset to 1006 with showviped 0. Under a newly signed-in user without
        // credit, recharge is offered.
        db.setBookShelf(1, "林听雨", "青云剑歌", 1006, 0, "", COVER, 0, new Date(), true);
        signIn("mc-poor");
        ReadActivity poor = open(1, 1006, COVER);
        RechargeWayDialog way = dialog(RechargeWayDialog.class);
        assertEquals(0, db.getBookShelf(1).getShowviped());
        server.stop(); // 下单时没有网络：提示并收起加载框
        try {
            way.findViewById(R.id.rechargeAlipay).performClick();
            dialog(ChooseDenominationDialog.class).findViewById(R.id.money_10).performClick();
            waitFor(() -> poor.getString(R.string.error_not_network).equals(ShadowToast.getTextOfLatestToast()));
            assertFalse(((Dialog) get(poor, "dialog")).isShowing());
        } finally {
            // Reassigning the inherited field keeps it pointing at a running server on PORT after
            // this test.
            server = bookserver.BookServer.start(PORT);
        }
    }

    @Test
    public void batchPurchasePricesBuysAndDownloads() throws Exception {
        int uid = signIn("mc-j19");
        credit(uid, 10);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected Wi-Fi network is reported to the reader before it opens.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        ReadActivity a = open(1, 1005, COVER);
        waitFor(() -> chapter(a) == 1005);
        touch(a, 0.5f, 0.5f);
        popup(a, "settingMenuTop").findViewById(R.id.buyMore).performClick();
        OrderBatchDialog batch = dialog(OrderBatchDialog.class);
        // The buy button is enabled once the price is in: 5 chapters for 75, that is 15 each for
        // 1006-1010 after the current 1005, matching the 1000 - 75 balance.
        waitFor(() -> batch.findViewById(R.id.orderBuy).isEnabled());
        String price = ((TextView) batch.findViewById(R.id.orderInfo)).getText().toString();
        assertTrue(price, price.contains("5章") && price.contains("75书币"));
        batch.findViewById(R.id.orderBuy).performClick();
        waitFor(() -> files.isExist(1, 1010));
        assertFalse(batch.isShowing());
        assertEquals(1000 - 75, balance(uid));
        // 1008 is now on disk as an encrypted file whose decrypted text contains the chapter's
        // words.
        assertTrue(plain(1, 1008).contains("陆明"));
    }

    @Test
    public void settingsScreenChangesWhatTheReaderDoes() throws Exception {
        SettingActivity s = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // Each click changes one stored setting before any reader opens: full screen, volume-key
        // paging, button light, screen-off time, download count and page mode.
        for (int id : new int[]{R.id.settingFullScreen, R.id.settingVolumeKey, R.id.settingDisableLight,
                R.id.screenOffNever, R.id.download5, R.id.pageMode2}) {
            s.findViewById(id).performClick();
        }
        s.findViewById(R.id.btnBack).performClick();
        assertTrue(s.isFinishing());

        ReadActivity a = open(1, 1001, COVER);
        waitFor(() -> chapter(a) == 1001);
        WindowManager.LayoutParams lp = a.getWindow().getAttributes();
        assertTrue((lp.flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        assertEquals(0, (lp.flags & WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN));
        assertEquals(0f, lp.buttonBrightness, 0f);
        assertEquals(2, (int) get(get(a, "mPageWidget"), "changePage"));
        // The first test showed volume down being consumed, so false here means the click above
        // turned volume-key paging off.
        assertFalse(a.onKeyUp(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_DOWN)));
        // The first test showed 1005 not fetched under the default, so fetching it here shows the
        // download5 choice took effect.
        waitFor(() -> files.isExist(1, 1005));
    }
}
