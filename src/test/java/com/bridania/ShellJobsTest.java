/*
 * Robolectric tests of the app's main screen against the book server started by the base class:
 * first-run agreement and install, tab and menu navigation with the back key, night mode, the
 * shelf, text import and the cache service. Shelf rows are seeded straight into DbHelper from
 * server book details before the activity starts, and laterRun marks the install as already made
 * before launching. The helpers drive clicks, swipes and back keys, then idle the main looper so
 * posted work has run before the assertions. launch stores its controller in one static field,
 * which the shelf test pauses and resumes and the tabs test recreates.
 */
package com.bridania;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.bridania.comp.AesUtil;
import com.bridania.comp.AppTools;
import com.bridania.comp.BookDetailUtils;
import com.bridania.comp.LoginHistory;
import com.bridania.comp.UserUtils;
import com.bridania.entities.AppBookDetailMore;
import com.bridania.entities.AppChapterDetail;
import com.bridania.entities.IChapterEntity;
import com.bridania.entities.ReadSettingEntity;
import com.bridania.entities.ShelfEntity;
import com.bridania.entities.User;
import com.bridania.fragment.BookClassFragment;
import com.bridania.fragment.BookStoreFragment;
import com.bridania.fragment.BookshelfFragment;
import com.bridania.fragment.MyFragment;
import com.bridania.fragment.RankFragment;
import com.bridania.fragment.SearchFragment;
import com.bridania.local.MainPreferences;
import com.bridania.local.UserLocal;
import com.bridania.readhelper.DbHelper;
import com.bridania.service.CacheBookService;
import com.bridania.utils.FileHelper;
import com.bridania.widget.CommonDialog;
import com.bridania.widget.Dialog_Agreement;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Date;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

public class ShellJobsTest extends ServerTestBase {
    /**
     * The intent action the main screen uses to start and stop CacheBookService; tests compare it
     * with the next started or stopped service intent recorded by the application shadow.
     */
    private static final String CACHE = "com.bridania.service.action.CACHEBOOK_SERVICE";

    /**
     * Set by launch, so it holds the controller of the latest launched MainActivity; an earlier
     * activity's controller is lost once another launch runs.
     */
    private static ActivityController<MainActivity> controller;

    /**
     * Builds MainActivity and takes it through create, start and resume with setup, then idles the
     * main looper so work posted during startup has run before the caller looks at the screen.
     */
    private static MainActivity launch() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    /** A start after the first one: the install was made by an earlier run. */
    private static MainActivity laterRun() {
        // Runs before launch so the activity already starts with it; the first-run test launches
        // without it and gets the agreement dialog.
        LoginHistory.updateStatus();
        return launch();
    }

    /**
     * The fragment in the store menu's container; it is null until the menu content is built,
     * which is how the first-run test shows the store was not built.
     */
    private static Fragment inMenu(MainActivity a) {
        return a.getSupportFragmentManager().findFragmentById(R.id.container_bookstore);
    }

    /**
     * The cast assumes the shelf fragment sits in R.id.container; any other fragment there would
     * throw ClassCastException.
     */
    private static BookshelfFragment shelf(MainActivity a) {
        return (BookshelfFragment) a.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /**
     * Idling after the click lets handlers and anything they post finish before the caller
     * asserts.
     */
    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Calls onKeyDown directly with only a down event, so no key-up is delivered; the return value
     * says whether the activity consumed back, which the tests assert for each back step.
     */
    private static boolean back(Activity a) {
        boolean used = a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
        return used;
    }

    /**
     * The recorded dialog list can hold dialogs that have since closed, so isShowing filters them
     * out; returns the first match in list order, or null if none is open.
     */
    private static Dialog shown(Class<? extends Dialog> type) {
        for (Dialog d : ShadowDialog.getShownDialogs()) if (type.isInstance(d) && d.isShowing()) return d;
        return null;
    }

    /** The shelf screen (above) and the store menu (behind) both hold a title and covers: look in one. */
    private static View main(Activity a) {
        // The parent of mainLinearLayout scopes id lookups to the shelf screen, so a title or
        // cover id is not found in the menu instead.
        return (View) a.findViewById(R.id.mainLinearLayout).getParent();
    }

    private static View menu(Activity a) {
        return a.findViewById(R.id.menuLayout);
    }

    /**
     * A View-scoped overload of the base class's Activity text helper, used with main and menu to
     * choose which screen to read.
     */
    private static String text(View in, int id) {
        return ((TextView) in.findViewById(id)).getText().toString();
    }

    /**
     * Adapter positions are searched by book id, since the tests do not rely on the shelf order
     * matching insertion order; returns -1 when the id is absent.
     */
    private static int at(ListView list, int bid) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) if (((ShelfEntity) list.getAdapter().getItem(i)).getBookid() == bid) return i;
        return -1;
    }

    /** Puts a server book on the shelf as the detail screen does; lastCid is the newest chapter the app knew of. */
    private static AppBookDetailMore addToShelf(int bid, boolean knowsNewest) {
        // The detail read back from the server supplies the author, name, first chapter, cover and
        // status written into the shelf row.
        AppBookDetailMore d = BookDetailUtils.getBookDetail(bid);
        DbHelper db = DbHelper.Instance(RuntimeEnvironment.getApplication());
        // The row starts at the book's first chapter, which the shelf test later expects the
        // reader to open.
        db.setBookShelf(bid, d.Author, d.Name, d.FirstCid, 0, "", d.CoverBigUrl, 0.1f, new Date(), true);
        // With knowsNewest false the stored last chapter is the first one, so a server holding
        // later chapters makes the update check mark the book; book 1 is added this way in the
        // shelf test and gets the update badge.
        db.updateBookShelfNeedUpdate(bid, d.Status, knowsNewest ? d.LastCid : d.FirstCid);
        return d;
    }

    @Test
    public void firstRunAgreesAndInstalls_laterRunBuildsStoreAndShowsNotes() throws Exception {
        MainActivity a = launch();
        // No laterRun here, so this is a first run and the agreement dialog must be open.
        Dialog agreement = shown(Dialog_Agreement.class);
        assertNotNull(agreement);
        agreement.findViewById(R.id.btnOk).performClick();
        assertFalse(agreement.isShowing());
        assertFalse(a.isFinishing());
        // The install is registered in the background after agreeing, so the test polls until a
        // user is signed in locally.
        waitFor(() -> UserLocal.getInstance().getUser() != null);
        assertEquals(10, UserLocal.getInstance().getUser().getuFrom());
        String mc = MainPreferences.getInstance().getMCode();
        assertTrue(AppTools.LoginLogo(mc)); // the server knows the install now
        assertEquals(View.VISIBLE, a.findViewById(R.id.tvShelfEmpty).getVisibility());
        // A second of idle time gives the store a chance to be built; it must still be absent on
        // the first run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(inMenu(a)); // first run: the store waits for the menu
        assertNull(shown(CommonDialog.class)); // the version is current: no update offered

        // A second, server-side user sends feedback that the desk replies to; signing that user in
        // makes the next launch show one unread message in the menu footer.
        User user = new User();
        user.setId(UserUtils.createUser(mc).getObjCode());
        reply(UserUtils.replyMessage("反馈一条", user.getId(), mc).getObjCode(), "已收到");
        UserLocal.getInstance().login(user);
        // Launching again without laterRun: the agreement accepted above must not be asked again.
        MainActivity b = launch();
        assertNull(shown(Dialog_Agreement.class));
        // The store build and the unread count both arrive asynchronously, so both are polled
        // together.
        waitFor(() -> inMenu(b) instanceof BookStoreFragment && "1".equals(text(menu(b), R.id.tvFootShowMessage)));
        assertEquals(View.VISIBLE, b.findViewById(R.id.tvFootShowMessage).getVisibility());
    }

    @Test
    public void declinedAgreementLeavesTheApp() throws Exception {
        MainActivity a = launch();
        // btnNext declines; the activity must finish and stop the cache service on its way out.
        shown(Dialog_Agreement.class).findViewById(R.id.btnNext).performClick();
        assertTrue(a.isFinishing());
        assertEquals(CACHE, shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getAction());
    }

    /**
     * Sends down, move and up at y 300 starting from x 200, all sharing down time t; a negative dx
     * opens the menu and a positive dx closes it, as the tabs test shows.
     */
    private static void swipe(Activity a, float dx) {
        View root = a.getWindow().getDecorView();
        long t = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 200, 300, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 200 + dx, 300, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 200 + dx, 300, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void tabsMenusAndBack() throws Exception {
        MainActivity a = laterRun();
        // After the wait the swipe and tab checks work on a menu whose store is already present.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600)); // the store is built behind the shelf
        swipe(a, -150);
        assertTrue(a.isMenuShowing());
        assertTrue(((RadioButton) a.findViewById(R.id.radio_bookstore)).isChecked());
        swipe(a, 150);
        assertFalse(a.isMenuShowing());
        assertTrue(((RadioButton) a.findViewById(R.id.main_radio_bookfav)).isChecked());
        // The classify tab on the shelf's own bar opens the menu straight onto the class fragment.
        click(a, R.id.main_radio_classify);
        assertTrue(a.isMenuShowing());
        assertTrue(inMenu(a) instanceof BookClassFragment);
        // tabs and shows are matched by index; ending on the bookstore tab is what makes the later
        // title check expect the bookstore title.
        int[] tabs = {R.id.radio_ranking, R.id.radio_search, R.id.radio_my, R.id.radio_bookstore};
        Class<?>[] shows = {RankFragment.class, SearchFragment.class, MyFragment.class, BookStoreFragment.class};
        for (int i = 0; i < tabs.length; i++) {
            ((RadioButton) a.findViewById(tabs[i])).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(shows[i].isInstance(inMenu(a)));
        }
        assertEquals(a.getString(R.string.bookstore), text(menu(a), R.id.tvTitle));
        click(a, R.id.radio_bookfav);
        assertFalse(a.isMenuShowing());
        assertTrue(((RadioButton) a.findViewById(R.id.main_radio_bookfav)).isChecked());

        // top_more toggles the more panel: the first click shows it, the second hides it.
        click(a, R.id.top_more);
        assertEquals(View.VISIBLE, a.findViewById(R.id.moreDetail).getVisibility());
        click(a, R.id.top_more);
        assertEquals(View.GONE, a.findViewById(R.id.moreDetail).getVisibility());

        // Searching from the shelf opens the menu on the search fragment, so back first clears
        // results, then closes the menu, then offers exit.
        click(a, R.id.top_search);
        View search = inMenu(a).getView();
        ((EditText) search.findViewById(R.id.etKey)).setText("剑");
        search.findViewById(R.id.btnSearch).performClick();
        assertTrue(back(a)); // steps back from the results
        assertTrue(a.isMenuShowing());
        assertEquals(View.GONE, search.findViewById(R.id.resultLayout).getVisibility());
        assertTrue(back(a)); // then the menu closes
        assertFalse(a.isMenuShowing());
        assertTrue(back(a));
        Dialog exit = shown(CommonDialog.class);
        exit.findViewById(R.id.btn_cancel).performClick();
        assertFalse(exit.isShowing());
        assertFalse(a.isFinishing());
        // The earlier dialog reference is clicked again, so the second back is expected to reshow
        // that same dialog instance.
        back(a);
        exit.findViewById(R.id.btn_ok).performClick();
        assertTrue(a.isFinishing());
        assertEquals(CACHE, shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getAction());

        // laterRun replaces the controller, so recreate acts on a fresh activity; a rebuilt screen
        // must not kill the process.
        laterRun(); // a turned screen rebuilds the main screen and the process goes on
        controller.recreate();
        assertFalse(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    @Test
    public void nightModeIsKeptAndCoversEveryScreen() throws Exception {
        MainActivity a = laterRun();
        click(a, R.id.dayornightnight);
        // The night setting is persisted, which is what the later launch relies on.
        assertTrue(new ReadSettingEntity(a).GetNightStatus());
        assertEquals(View.VISIBLE, main(a).findViewById(R.id.dayNightCover).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.dayNightCover1).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.dayornightday).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.dayornightnight).getVisibility());
        back(a);
        // The exit dialog opened by back carries its own night cover and must show it too.
        assertEquals(View.VISIBLE, shown(CommonDialog.class).findViewById(R.id.dayNightCover).getVisibility());

        // A new activity must restore night mode from the saved setting without any click.
        MainActivity b = launch();
        assertEquals(View.VISIBLE, main(b).findViewById(R.id.dayNightCover).getVisibility());
        assertEquals(View.VISIBLE, b.findViewById(R.id.dayNightCover1).getVisibility());
        click(b, R.id.dayornightday);
        assertFalse(new ReadSettingEntity(b).GetNightStatus());
        assertEquals(View.GONE, main(b).findViewById(R.id.dayNightCover).getVisibility());
        assertEquals(View.GONE, b.findViewById(R.id.dayNightCover1).getVisibility());
    }

    @Test
    public void shelfListsMarksUpdatesOpensReaderAndDeletesInEditMode() throws Exception {
        // Book 1 knows only its first chapter, so the server's later chapters mark it for update;
        // book 2 already knows its newest.
        AppBookDetailMore book = addToShelf(1, false);
        addToShelf(2, true);
        MainActivity a = laterRun();
        ListView list = a.findViewById(R.id.lvBookshelf);
        assertEquals(2, list.getAdapter().getCount());
        // the server knows newer chapters of book 1 only
        waitFor(() -> ((ShelfEntity) list.getAdapter().getItem(at(list, 1))).getNeedupdate() == 1);
        // Positions are read only after the wait, once the list has been refreshed.
        int one = at(list, 1), two = at(list, 2);
        assertEquals(0, ((ShelfEntity) list.getAdapter().getItem(two)).getNeedupdate());
        // Measuring and laying out the list creates its row views; all rows fit in 800 px starting
        // at position 0, so getChildAt takes adapter positions.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), 0);
        list.layout(0, 0, 480, 800);
        assertEquals(View.VISIBLE, list.getChildAt(one).findViewById(R.id.tvUpdate).getVisibility());
        assertEquals(View.GONE, list.getChildAt(two).findViewById(R.id.tvUpdate).getVisibility());

        // Tapping a book outside edit mode starts the reader at the shelf row's current chapter,
        // here the first chapter.
        list.performItemClick(list.getChildAt(one), one, one);
        Intent read = shadowOf(a).getNextStartedActivity();
        assertEquals(ReadActivity.class.getName(), read.getComponent().getClassName());
        assertEquals(1, read.getIntExtra("bid", 0));
        assertEquals(book.FirstCid, read.getIntExtra("cid", 0));

        ((ViewGroup) a.findViewById(R.id.moreDetail)).getChildAt(0).performClick(); // 书架管理
        assertTrue(shelf(a).isEditor());
        assertEquals(a.getString(R.string.bookshelf_manager), text(main(a), R.id.tvTitle));
        assertTrue(back(a));
        assertNull(shown(CommonDialog.class)); // back does nothing while editing
        // In edit mode a tap deletes the row from the database and the list instead of opening the
        // reader; no row view is needed.
        list.performItemClick(null, one, one);
        assertNull(DbHelper.Instance(a).getBookShelf(1));
        assertEquals(1, list.getAdapter().getCount());
        assertNull(shadowOf(a).getNextStartedActivity());
        click(a, R.id.btnEditDone);
        assertFalse(shelf(a).isEditor());
        assertEquals(a.getString(R.string.app_name), text(main(a), R.id.tvTitle));

        addToShelf(3, true); // added elsewhere (detail, reader): the shelf reloads on resume
        MApplication.isBookshelfChange = true;
        // The flag set above makes resume reload the shelf, so the count becomes 2: book 2 and the
        // new book 3.
        controller.pause().resume();
        assertEquals(2, list.getAdapter().getCount());
    }

    @Test
    public void importTxtBecomesOneChapterBook() throws Exception {
        MainActivity a = laterRun();
        // The file name without .txt becomes the book name.
        File txt = new File(a.getCacheDir(), "山中来信.txt");
        Files.write(txt.toPath(), "第一段。\n第二段。".getBytes(StandardCharsets.UTF_8));
        View pick = ((ViewGroup) a.findViewById(R.id.moreDetail)).getChildAt(1); // 导入本地书
        pick.performClick();
        Intent picker = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        assertEquals("text/*", picker.getType());
        // Cancelling the picker must leave the shelf empty.
        shadowOf(a).receiveResult(picker, Activity.RESULT_CANCELED, null);
        assertTrue(DbHelper.Instance(a).getShelfBooks().isEmpty());

        // The picker intent from the first click is reused to deliver a successful result for the
        // file's URI.
        pick.performClick();
        shadowOf(a).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(txt)));
        assertEquals("传书成功", ShadowToast.getTextOfLatestToast());
        ListView list = a.findViewById(R.id.lvBookshelf);
        ShelfEntity book = (ShelfEntity) list.getAdapter().getItem(0);
        assertEquals("山中来信", book.getBookname());
        // An imported book has an empty cover string.
        assertEquals("", book.getCover());
        IChapterEntity chapter = DbHelper.Instance(a).selectChapter(book.getChapterid());
        assertEquals(book.getBookid(), chapter.BookID);
        // The whole text is one chapter, so the chapter points to -1 as its next chapter.
        assertEquals("-1", chapter.NextChapterId);
        String path = new FileHelper(a).getFilePath(book.getBookid(), chapter.ID);
        // The chapter file holds the text exactly as written, unlike downloaded chapters, which
        // are stored encrypted.
        assertEquals("第一段。\n第二段。", new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void cacheServiceStoresFreeChaptersOfUncachedShelfBooks() throws Exception {
        addToShelf(1, true);
        addToShelf(4, true); // added on leaving the reader: the chapter read is stored, the rest not
        // Book 4's first chapter, 4001, is stored before the app starts, as after reading it.
        DbHelper.Instance(RuntimeEnvironment.getApplication()).insertChapter(IChapterEntity.of((AppChapterDetail) BookDetailUtils.GetChapterDetail(4, 4001, 0, 0)));
        MainActivity a = laterRun();
        Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(CACHE, start.getAction());
        // Robolectric records service starts without running them, so the test builds the service
        // from the recorded intent and delivers the start command itself.
        ServiceController<CacheBookService> service = Robolectric.buildService(CacheBookService.class, start).create().startCommand(0, 1);
        DbHelper db = DbHelper.Instance(a);
        // The service stops itself when done, so that is the signal the download has ended.
        waitFor(() -> shadowOf(service.get()).isStoppedBySelf());
        for (int cid = 1001; cid <= 1005; cid++) assertEquals(1, db.selectChapter(cid).BookID);
        assertNull(db.selectChapter(1006)); // chapters 1-5 are free, 6 on need buying
        // Book 4 is cached from 4002 on, next to the 4001 stored earlier.
        for (int cid = 4002; cid <= 4008; cid++) assertEquals(4, db.selectChapter(cid).BookID);
        String stored = new String(Files.readAllBytes(new File(new FileHelper(a).getFilePath(1, 1001)).toPath()), StandardCharsets.UTF_8);
        // Downloaded chapters are stored encrypted; decrypting with AesUtil yields text containing
        // a name from the chapter.
        assertTrue(AesUtil.decrypt(stored).contains("陆明"));
        assertEquals(1, db.getShelfAndUncache().size()); // book 1 waits at its unbought chapter

        // With book 1 deleted no shelf book is left uncached, which the next check relies on.
        db.deleteShelfBook(1);
        laterRun(); // nothing left to cache: the service is not started again
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
    }
}
