/*
 * Robolectric tests of the reader's paging: TxtPageFactory laid out on a 320 by 480 page over a
 * chapter file written through FileHelper, and the PageWidget turn animation. The open helper
 * rewrites the same local chapter (book 7, chapter 3) each time, so each factory reads only the
 * content just written. Page starts found by walking forward are the reference for the turning,
 * progress, resume and font-size checks. Drawn pages are judged by counting pixels that differ
 * from the background.
 */
package com.bridania.readhelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.MotionEvent;

import com.bridania.comp.AesUtil;
import com.bridania.entities.ReadSettingEntity;
import com.bridania.utils.FileHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PageFactoryTest {
    private static final int W = 320, H = 480;
    private final Context ctx = RuntimeEnvironment.getApplication();
    private final FileHelper files = new FileHelper(ctx);

    /**
     * Thirty paragraphs with CRLF endings give more than five pages at this size.
     */
    private static String chapterText() {
        StringBuilder sb = new StringBuilder();
        for (int i = 1; i <= 30; i++) {
            sb.append("　　第").append(i).append("段，山风吹过石阶，少年握紧了手中的断剑。\r\n");
        }
        return sb.toString();
    }

    private PageFactory open(String content, boolean firstChapter) throws Exception {
        files.createLocalChapter(7, 3, content);
        PageFactory pf = new TxtPageFactory(ctx, W, H, new ReadSettingEntity(ctx), 0);
        // The first-chapter flag is set before openBook, and reset(false) then lands on the first
        // text page, not on the book page.
        pf.setFirstChapter(firstChapter);
        pf.openBook(files.getFilePath(7, 3));
        pf.reset(false);
        return pf;
    }

    /** 从第一页往后翻到底，返回每页首字位置 */
    private static List<Integer> walk(PageFactory pf) throws Exception {
        pf.reset(false);
        List<Integer> starts = new ArrayList<>();
        starts.add(pf.getBeginPostion());
        // The loop stops when isLastPage turns true after a turn that cannot advance, and such a
        // turn leaves the position unchanged, so the list holds one start per page.
        for (pf.nextPage(); !pf.isLastPage(); pf.nextPage()) starts.add(pf.getBeginPostion());
        return starts;
    }

    private static int inkPixels(Bitmap b) {
        // The background is sampled at the left edge, halfway down. Every second row and column is
        // scanned, skipping 60 pixels at the top and at the bottom.
        int bg = b.getPixel(1, H / 2), n = 0;
        for (int y = 60; y < H - 60; y += 2) for (int x = 0; x < W; x += 2) if (b.getPixel(x, y) != bg) n++;
        return n;
    }

    @Test
    public void encryptedChapterDecryptsAndPagesLikeThePlainTxt() throws Exception {
        String text = chapterText();
        List<Integer> plain = walk(open(text, false));
        PageFactory sealed = open(AesUtil.encrypt(text), false);
        // Encrypted content must decrypt to exactly the same page starts as the plain text.
        assertEquals(plain, walk(sealed));
        assertTrue(plain.size() > 5);
        // Positions count the text with CR removed, so the last start lies below that length.
        assertTrue(plain.get(plain.size() - 1) < text.replace("\r", "").length());

        Bitmap page = Bitmap.createBitmap(W, H, Bitmap.Config.RGB_565);
        sealed.level = 40;
        sealed.setBookName("青云剑歌");
        sealed.setChapterName("第一章");
        sealed.reset(false);
        sealed.onDrawText(new Canvas(page));
        assertTrue(inkPixels(page) > 200);
    }

    @Test
    public void pagesTurnAndReportFirstLastAndTheBookPage() throws Exception {
        PageFactory pf = open(chapterText(), true);
        int pages = walk(pf).size();
        int last = pf.getBeginPostion();
        pf.nextPage();
        assertTrue(pf.isLastPage());
        assertEquals(last, pf.getBeginPostion());
        for (int i = 1; i < pages; i++) pf.prePage();
        assertEquals(0, pf.getBeginPostion());
        // On the first chapter, page 0 is not yet the first page, because the book page lies
        // before it.
        assertFalse(pf.isFirstPage());
        pf.prePage(); // 第一章：第一页之前是书名页
        assertTrue(pf.isBookPage());
        assertFalse(pf.isFirstPage());
        pf.prePage();
        // Only a turn back from the book page reports the first page.
        assertTrue(pf.isFirstPage() && pf.isBookPage());
        pf.reset(true);
        assertTrue(pf.isBookPage());
        Bitmap b = Bitmap.createBitmap(W, H, Bitmap.Config.RGB_565);
        pf.setBookName("青云剑歌");
        pf.onDrawText(new Canvas(b));
        assertTrue(inkPixels(b) > 50);

        PageFactory later = open(chapterText(), false);
        later.prePage();
        // In a later chapter there is no book page, so a turn back from page 0 reports the first
        // page at once.
        assertTrue(later.isFirstPage());
        assertFalse(later.isBookPage());
    }

    @Test
    public void seekResumeAndFontSizeKeepThePosition() throws Exception {
        PageFactory pf = open(chapterText(), false);
        List<Integer> starts = walk(pf);
        pf.setProgress(100);
        assertEquals(100, pf.getProgress());
        // Progress 100 lands on the start of the last page found by the walk.
        assertEquals((int) starts.get(starts.size() - 1), pf.getBeginPostion());
        pf.setProgress(0);
        assertEquals(0, pf.getBeginPostion());
        pf.setProgress(37);
        int pos = pf.getBeginPostion();
        // Seeking to the progress just read back must not move the page.
        pf.setProgress(pf.getProgress());
        assertEquals(pos, pf.getBeginPostion());
        assertTrue(pf.nprogress() > 0 && pf.nprogress() < 100);

        PageFactory resumed = open(chapterText(), false);
        resumed.setBeginPos(pos + 2); // 页中的位置回到该页开头
        assertEquals(pos, resumed.getBeginPostion());
        resumed.setBeginPos(1); // 导入书的初始位置
        assertEquals(0, resumed.getBeginPostion());

        resumed.setBeginPos(pos);
        resumed.setting.setFontSize(24);
        // initSetting relays the text with the new font size: fewer pages, and a start at or
        // before the old one.
        resumed.initSetting();
        assertTrue(resumed.getBeginPostion() <= pos);
        assertTrue(walk(resumed).size() < starts.size());
    }

    @Test
    public void widgetCompletesATurnAndCancelsADragBack() {
        // Two solid-colour pages let a drawn frame be matched exactly with sameAs.
        Bitmap cur = Bitmap.createBitmap(W, H, Bitmap.Config.RGB_565), next = cur.copy(Bitmap.Config.RGB_565, true);
        cur.eraseColor(0xFFFF0000);
        next.eraseColor(0xFF0000FF);
        boolean[] back = new boolean[2];
        PageWidget w = new PageWidget(ctx, 1);
        w.setWidthAndHeight(W, H);
        w.setCancelChangePage(isNext -> { back[0] = true; back[1] = isNext; });
        Bitmap screen = Bitmap.createBitmap(W, H, Bitmap.Config.RGB_565);

        w.setBitmaps(cur, next);
        // A turn started from the bottom-right corner runs by itself; one second of idling lets it
        // finish, and the widget then shows the next page.
        w.startAction(W - 10, H - 10);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        w.draw(new Canvas(screen));
        assertTrue(screen.sameAs(next));

        w.calcCornerXY(10, H / 2f); // 左边：向前翻
        assertTrue(w.DragToRight());
        w.setBitmaps(cur, next);
        w.doTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, H / 2f, 0));
        w.doTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 200, H / 2f, 0));
        // Released left of where the drag began, the turn is cancelled: the callback gets isNext
        // true and the current page shows again.
        w.doTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 20, H / 2f, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(back[0] && back[1]);
        w.draw(new Canvas(screen));
        assertTrue(screen.sameAs(cur));
    }
}
