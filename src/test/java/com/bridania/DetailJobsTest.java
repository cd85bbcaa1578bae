/*
 * Drives the book detail, comment and catalogue screens against the book server, through the
 * inherited signIn, credit, open and waitFor. These screens load in the background, so each check
 * first waits for a view to become visible or for an adapter to reach a count. Some steps go
 * straight to the server through BookDetailUtils and UserUtils to set state or to read back what a
 * screen did. Examples are buying chapters before the catalogue opens, saving twelve comments, and
 * fetching served chapter content. Started activities are read from Robolectric's record and then
 * opened explicitly with the recorded intent.
 */
package com.bridania;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.bridania.adapter.BookCommentAdapter;
import com.bridania.comp.AesUtil;
import com.bridania.comp.BookDetailUtils;
import com.bridania.comp.UserUtils;
import com.bridania.entities.AppBookDetail;
import com.bridania.entities.AppChapterDetail;
import com.bridania.entities.AppComment;
import com.bridania.local.UserLocal;
import com.bridania.readhelper.DbHelper;
import com.bridania.utils.FileHelper;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class DetailJobsTest extends ServerTestBase {

    private static Intent book(int bid) {
        return new Intent().putExtra("bid", bid);
    }

    private static ListAdapter list(View parent, int id) {
        return ((ListView) parent.findViewById(id)).getAdapter();
    }

    @Test
    public void detailShelfAndFreeRead() throws Exception {
        signIn("mc-j13");
        BookDetailActivity a = open(BookDetailActivity.class, book(1)).get();
        // scrollPanel becomes visible once the detail has loaded. On a failed load the error view
        // shows instead, as the next test checks.
        waitFor(() -> a.findViewById(R.id.scrollPanel).getVisibility() == View.VISIBLE);
        assertEquals("青云剑歌", text(a, R.id.bookName));
        assertEquals("作者：林听雨", text(a, R.id.bookAuthor));
        ListAdapter relate = ((android.widget.GridView) a.findViewById(R.id.relateBookList)).getAdapter();
        assertEquals(3, relate.getCount());
        int firstRelated = ((AppBookDetail) relate.getItem(0)).getBId();
        // The same adapter object is read again after the click, so a different first id shows
        // that the set of related books was swapped in place.
        a.findViewById(R.id.btnMoreRelateBook).performClick();
        assertNotEquals(firstRelated, ((AppBookDetail) relate.getItem(0)).getBId());
        // Expanding the description raises its line limit to 100 and relabels the toggle as
        // retract.
        a.findViewById(R.id.display).performClick();
        assertEquals(100, ((TextView) a.findViewById(R.id.bookDesc)).getMaxLines());
        assertEquals(a.getString(R.string.retract), text(a, R.id.display));

        DbHelper db = DbHelper.Instance(a);
        // Adding stores the shelf row at once and starts the cache service by its action. A second
        // click on the same button deletes the row and resets the label.
        a.findViewById(R.id.btnAddBookshelf).performClick();
        assertEquals("青云剑歌", db.getBookShelf(1).getBookname());
        assertEquals("com.bridania.service.action.CACHEBOOK_SERVICE", shadowOf(a).getNextStartedService().getAction());
        assertEquals(a.getString(R.string.Faved), text(a, R.id.btnAddBookshelf));
        a.findViewById(R.id.btnRight).performClick(); // to the shelf on the main screen already there, not a rebuilt one
        Intent shelf = shadowOf(a).getNextStartedActivity();
        assertTrue(shelf.hasExtra("toBookshelf"));
        assertTrue((shelf.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0);
        a.findViewById(R.id.btnAddBookshelf).performClick();
        assertNull(db.getBookShelf(1));
        assertEquals(a.getString(R.string.NoFaved), text(a, R.id.btnAddBookshelf));

        FileHelper files = new FileHelper(a);
        // The cache service recorded above is never run here, so the file and row of chapter 1001
        // come from work the detail screen starts itself. NextChapterId is stored as a string and
        // parsed to 1002.
        waitFor(() -> files.isExist(1, 1001) && db.findFristChapter(1) != null);
        assertEquals(1002, Integer.parseInt(db.findFristChapter(1).NextChapterId));

        // Free read starts ReadActivity at the first chapter, 1001, passed in the cid extra.
        a.findViewById(R.id.btnFreeRead).performClick();
        Intent read = shadowOf(a).getNextStartedActivity();
        assertEquals(ReadActivity.class.getName(), read.getComponent().getClassName());
        assertEquals(1001, read.getIntExtra("cid", 0));
    }

    @Test
    public void badOrMissingBidShowsErrorView() throws Exception {
        // Book 999 gets the error view after loading. With no bid at all, the error view is
        // already visible when setup returns, without any wait.
        BookDetailActivity bad = open(BookDetailActivity.class, book(999)).get();
        waitFor(() -> bad.findViewById(R.id.error).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, bad.findViewById(R.id.scrollPanel).getVisibility());
        BookDetailActivity none = open(BookDetailActivity.class, new Intent()).get();
        assertEquals(View.VISIBLE, none.findViewById(R.id.error).getVisibility());
    }

    @Test
    public void commentAfterLoginListedAndLiked() throws Exception {
        UserLocal.getInstance().logout(); // signed out: the guest a first run stores
        ActivityController<BookDetailActivity> c = open(BookDetailActivity.class, book(3));
        BookDetailActivity a = c.get();
        waitFor(() -> a.findViewById(R.id.scrollPanel).getVisibility() == View.VISIBLE);
        waitFor(() -> a.findViewById(R.id.noComment).getVisibility() == View.VISIBLE);
        // Signed out, writing a comment first starts the login screen for a result. After signIn,
        // answering with result code 102 makes the detail screen go on to the write screen with
        // bookId 3.
        a.findViewById(R.id.writeComment).performClick();
        Intent login = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        signIn("mc-j14");
        shadowOf(a).receiveResult(login, 102, null);
        // Idling runs the work posted in response to the result before the next started activity
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent write = shadowOf(a).getNextStartedActivity();
        assertEquals(3, write.getIntExtra("bookId", 0));

        WriteCommentActivity w = open(WriteCommentActivity.class, write).get();
        ((EditText) w.findViewById(R.id.etComment)).setText("长安的夜写得真好");
        w.findViewById(R.id.btnSend).performClick();
        waitFor(w::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(w).getResultCode());

        // Pausing and resuming the detail screen is what brings the new comment into its list,
        // together with the more-comments button.
        c.pause().resume();
        ListView comments = a.findViewById(R.id.commentList);
        waitFor(() -> comments.getAdapter().getCount() == 1);
        assertEquals(View.VISIBLE, a.findViewById(R.id.btnMoreComment).getVisibility());
        BookCommentAdapter adapter = (BookCommentAdapter) comments.getAdapter();
        // A row view is built from the adapter only to click its like control. The click changes
        // the adapter's item itself, AgreeTotal going from 0 to 1.
        adapter.getView(0, null, comments).findViewById(R.id.tvCommends).performClick();
        waitFor(() -> adapter.getItem(0).AgreeTotal == 1);

        a.findViewById(R.id.btnMoreComment).performClick();
        Intent all = shadowOf(a).getNextStartedActivity();
        BookCommentListActivity l = open(BookCommentListActivity.class, all).get();
        ListView listed = l.findViewById(R.id.commentList);
        waitFor(() -> listed.getAdapter().getCount() == 1);
        BookCommentAdapter la = (BookCommentAdapter) listed.getAdapter();
        assertEquals("长安的夜写得真好", la.getItem(0).Comments);
        assertEquals(1, la.getItem(0).AgreeTotal);
        // The same user's second like, made on the list screen, is refused with a toast and leaves
        // the count at 1.
        la.getView(0, null, listed).findViewById(R.id.tvCommends).performClick();
        waitFor(() -> "您已赞过".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, la.getItem(0).AgreeTotal);
    }

    @Test
    public void emptyCommentRefusedAndCommentListPages() throws Exception {
        int uid = signIn("mc-pages");
        WriteCommentActivity w = open(WriteCommentActivity.class, new Intent().putExtra("bookId", 4)).get();
        ((EditText) w.findViewById(R.id.etComment)).setText("   ");
        w.findViewById(R.id.btnSend).performClick();
        assertEquals(w.getString(R.string.detail_comment_empty), ShadowToast.getTextOfLatestToast());
        assertFalse(w.isFinishing());
        assertEquals(0, ((AppComment) BookDetailUtils.getComment(4, 1, 10)).totalCount);

        // Twelve comments are saved straight through UserUtils. The list first shows at least 10,
        // and selecting the last row loads the rest, 12 in all. The first comment saved sits at
        // index 11, so newest comes first.
        for (int i = 1; i <= 12; i++) assertEquals(200, UserUtils.saveComment("第" + i + "条", uid, 4).getErrStatus());
        BookCommentListActivity l = open(BookCommentListActivity.class, book(4).putExtra("bname", "都市之巅")).get();
        ListView listed = l.findViewById(R.id.commentList);
        waitFor(() -> listed.getAdapter().getCount() >= 10);
        listed.setSelection(listed.getAdapter().getCount() - 1);
        waitFor(() -> listed.getAdapter().getCount() == 12);
        assertEquals("第1条", ((BookCommentAdapter) listed.getAdapter()).getItem(11).Comments);
    }

    @Test
    public void catalogueOrdersReadAndBoughtDownload() throws Exception {
        Intent start = book(3).putExtra("cid", 3001).putExtra("bname", "长安夜行录").putExtra("cover", "").putExtra("isRead", true);
        BookDetailChapterMoreActivity guest = open(BookDetailChapterMoreActivity.class, start).get();
        // Signed out, the batch download row is hidden.
        assertEquals(View.GONE, guest.findViewById(R.id.linearlayoutBatchDownload).getVisibility());

        int uid = signIn("mc-j15");
        // credit(uid, 1) covers three chapters from 3005 onward, which BatchBooking buys with
        // status 200.
        credit(uid, 1);
        assertEquals(200, BookDetailUtils.BatchBooking(3, 3005, uid, 3).getErrStatus());

        BookDetailChapterMoreActivity a = open(BookDetailChapterMoreActivity.class, start).get();
        // The list is looked up again on every poll because chapters answers null until the
        // fragment's view exists. The default order starts at 3001, and radio_2 reverses it so
        // 3008 comes first.
        waitFor(() -> chapters(a) != null && chapters(a).getAdapter().getCount() == 8);
        assertEquals(3001, ((AppChapterDetail) chapters(a).getAdapter().getItem(0)).Id);
        a.findViewById(R.id.radio_2).performClick();
        waitFor(() -> chapters(a) != null && chapters(a).getAdapter().getCount() == 8
                && ((AppChapterDetail) chapters(a).getAdapter().getItem(0)).Id == 3008);

        // start, stop, start again: the bought chapters 3005-3007 come after the free ones
        View down = a.findViewById(R.id.linearlayoutBatchDownload);
        // The first click starts the download, the second stops it and the third restarts it. The
        // finished count of 7 is 3005-3007 bought plus the four earlier free chapters, and 3008 is
        // neither bought nor stored.
        down.performClick();
        down.performClick();
        assertEquals("下载已停止", ShadowToast.getTextOfLatestToast());
        down.performClick();
        assertEquals("正在下载", text(a, R.id.txtDownWord));
        waitFor(() -> text(a, R.id.txtDownWord).equals(a.getString(R.string.detail_down_bought)));
        assertEquals("下载完成，共7章", ShadowToast.getTextOfLatestToast());
        FileHelper files = new FileHelper(a);
        assertTrue(files.isExist(3, 3007) && !files.isExist(3, 3008));
        assertNotNull(DbHelper.Instance(a).selectChapter(3007));
        // Both the stored file and the served content are decrypted before they are compared, so
        // the check is on plain text, not on the stored bytes.
        String stored = new String(Files.readAllBytes(new File(files.getFilePath(3, 3007)).toPath()), "UTF-8");
        String served = ((AppChapterDetail) BookDetailUtils.GetChapterDetail(3, 3007, uid, 0)).Content;
        assertEquals(AesUtil.decrypt(served), AesUtil.decrypt(stored));

        ListView list = chapters(a);
        // In the reversed order, row 2 is 3006 (3008, 3007, 3006). Clicking it opens the reader
        // with continueread false and finishes the catalogue.
        list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
        Intent read = shadowOf(a).getNextStartedActivity();
        assertEquals(3006, read.getIntExtra("cid", 0));
        assertFalse(read.getBooleanExtra("continueread", true));
        assertTrue(a.isFinishing());

        // Pressing back on a fresh catalogue opens the reader at the cid it was started with,
        // 3001, with continueread true.
        BookDetailChapterMoreActivity back = open(BookDetailChapterMoreActivity.class, start).get();
        back.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        read = shadowOf(back).getNextStartedActivity();
        assertEquals(3001, read.getIntExtra("cid", 0));
        assertTrue(read.getBooleanExtra("continueread", false));
    }

    /**
     * Answers null while the fragment or its view does not exist yet, so a waitFor condition polls
     * again instead of throwing.
     */
    private static ListView chapters(BookDetailChapterMoreActivity a) {
        androidx.fragment.app.Fragment f = a.getSupportFragmentManager().findFragmentById(R.id.fragment_container1);
        return f == null || f.getView() == null ? null : (ListView) f.getView().findViewById(R.id.chapterList);
    }
}
