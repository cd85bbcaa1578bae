/*
 * Lays out one chapter's text into pages and draws the current page with its header and footer.
 * setText strips carriage returns and calls layout, which records each page's starting character
 * index in pages. cur indexes that list, and -1 is the title page, reachable only when
 * firstChapter is set. Each navigation call moves cur and sets the firstPage and lastPage flags
 * the caller reads afterwards. onDrawText redraws everything from these fields on every call.
 */
package com.bridania.readhelper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.bridania.R;
import com.bridania.entities.ReadSettingEntity;
import com.bridania.utils.ImageUtil;
import com.bridania.widget.SettingStyle;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 分页与绘制：把一章文字按屏幕大小、字号、行距排成若干页，画出当前页（页眉书名/章节名，页脚电量、时间、进度）。
 * 第一章重新打开时（reset(true)）先显示书名页。位置都是章节文字中的字符下标。
 */
public abstract class PageFactory {
    /**
     * Read by initSetting and layout; after changing it, call initSetting so paints and pages
     * match.
     */
    public ReadSettingEntity setting;
    /** 电池电量 0..100 */
    public int level = 100;

    protected final Context context;
    private final int width, height;
    private final float density;
    /**
     * layout reads this through contentTop; setSbarHeight alone does not re-paginate.
     */
    private int sbarHeight;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG), infoPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Bitmap bgBitmap;
    /**
     * Used only when bgBitmap is null.
     */
    private int bgColor;
    private String bookName = "", author = "", chapterName = "";
    private boolean firstChapter, firstPage, lastPage;

    private String text;
    /**
     * Ascending start indices with the first always 0. layout's do-while always adds at least one
     * entry once text is set.
     */
    private final List<Integer> pages = new ArrayList<>();
    /** 当前页序号，-1 为书名页 */
    private int cur;
    /**
     * Lines per page, set by layout and reused by onDrawText.
     */
    private int lineCount;

    public PageFactory(Context context, int width, int height, ReadSettingEntity setting, int sbarHeight) {
        this.context = context;
        this.width = width;
        this.height = height;
        this.setting = setting;
        this.sbarHeight = sbarHeight;
        density = context.getResources().getDisplayMetrics().density;
        // text is still null here, so this only prepares paints and background without laying out
        // pages.
        initSetting();
    }

    /** 打开章节文件，回到第一页 */
    public abstract void openBook(String path) throws IOException;

    protected void setText(String s) {
        // Removing "\r" makes CRLF text break only on "\n"; each new text starts on page 0.
        text = s.replace("\r", "");
        cur = 0;
        firstPage = lastPage = false;
        layout();
    }

    /** 设置改变后重新读取字号、颜色、背景并重新分页，停在原位置所在的页 */
    public void initSetting() {
        paint.setTextSize(setting.getFontSize());
        boolean night = setting.IsOnNightMode(); // 夜间用夜间样式的浅色字
        paint.setColor(night ? SettingStyle.fontClolors[4] : setting.getTextColor());
        infoPaint.setTextSize(12 * density);
        infoPaint.setColor(night ? SettingStyle.fontClolors[4] : setting.getInfoTextColor());
        // Night mode uses the read_bg color; otherwise the setting supplies a resource ID that may
        // be a color or the reading_bg_4 drawable.
        int bg = night ? R.color.read_bg : setting.getBackgroudImage();
        // The old bitmap is recycled before the new background is loaded, so no stale bitmap stays
        // referenced.
        recycleBitmap();
        // Only reading_bg_4 is loaded as a bitmap. Other IDs are read as colors, and if getColor
        // throws, the reading_bg_4 bitmap is used instead.
        if (bg == R.drawable.reading_bg_4) {
            bgBitmap = ImageUtil.getImageFromResource(context, bg, width, height);
        } else {
            try {
                bgColor = context.getResources().getColor(bg);
            } catch (Exception e) {
                bgBitmap = ImageUtil.getImageFromResource(context, R.drawable.reading_bg_4, width, height);
            }
        }
        if (text != null) {
            // Remember the title-page state and the first character of the current page,
            // re-paginate, then jump to the page holding that character. setBeginPos always lands
            // on a real page, so the title page has to be restored by hand.
            boolean onBookPage = cur < 0;
            int pos = getBeginPostion();
            layout();
            setBeginPos(pos);
            if (onBookPage) cur = -1;
        }
    }

    private int margin() {
        return (int) (12 * density);
    }

    private int contentTop() {
        // The header band is the status bar, one info text line and two margins.
        return sbarHeight + (int) (infoPaint.getTextSize() + 2 * margin());
    }

    private int contentBottom() {
        return height - (int) (infoPaint.getTextSize() + 2 * margin());
    }

    private int lineHeight() {
        return setting.getFontSize() + setting.getVerticalSpacing();
    }

    /** 从 p 开始的一行的结尾（不含换行符） */
    private int lineEnd(int p) {
        // The line runs to the next newline or to the text end, then breakText cuts it at the
        // width inside both margins.
        int nl = text.indexOf('\n', p);
        if (nl < 0) nl = text.length();
        // p at a newline or at the end of the text gives an empty line, which is how blank lines
        // are kept.
        if (p >= nl) return p;
        int n = paint.breakText(text, p, nl, true, width - 2 * margin(), null);
        // At least one character is taken, so a glyph wider than the line still advances and
        // layout cannot loop forever.
        return p + Math.max(1, n);
    }

    private int nextLine(int p) {
        int e = lineEnd(p);
        // Steps over the newline that ended a paragraph, so "\n\n" produces one blank line.
        return e < text.length() && text.charAt(e) == '\n' ? e + 1 : e;
    }

    private void layout() {
        pages.clear();
        // Spacing falls only between lines, hence (area + spacing) / (font + spacing). Example:
        // area 1000, font 40, spacing 10 gives 1010 / 50 = 20 lines. The result is never below 1.
        lineCount = Math.max(1, (contentBottom() - contentTop() + setting.getVerticalSpacing()) / lineHeight());
        int p = 0, len = text.length();
        do {
            pages.add(p);
            // Fill up to lineCount lines, then skip newlines so no page begins with blank lines;
            // those skipped newlines are never drawn. Empty text still yields one page starting at
            // 0.
            for (int i = 0; i < lineCount && p < len; i++) p = nextLine(p);
            while (p < len && text.charAt(p) == '\n') p++;
        } while (p < len);
    }

    /** 回到本章开头；showBookPage 为 true 且是第一章时先显示书名页 */
    public void reset(boolean showBookPage) {
        // Only a first chapter can open on the title page (cur -1).
        cur = showBookPage && firstChapter ? -1 : 0;
        firstPage = lastPage = false;
    }

    /** 跳到本章最后一页（翻回上一章时） */
    public void preChapter() throws IOException {
        // pages is never empty once text is set, so this is at least 0.
        cur = pages.size() - 1;
        firstPage = lastPage = false;
    }

    /** 下一页；已在最后一页时不动并标记 isLastPage */
    public void nextPage() throws IOException {
        firstPage = false;
        // From the title page, -1 is below size - 1, so the next page is page 0.
        lastPage = cur >= pages.size() - 1;
        if (!lastPage) cur++;
    }

    /** 上一页；已在第一页（第一章为书名页）时不动并标记 isFirstPage */
    public void prePage() throws IOException {
        lastPage = false;
        // A first chapter may go back one step further, to the title page. Example: cur 0 in a
        // first chapter moves to -1, while cur 0 elsewhere stays put and sets firstPage.
        firstPage = cur <= (firstChapter ? -1 : 0);
        if (!firstPage) cur--;
    }

    public boolean isFirstPage() {
        return firstPage;
    }

    public boolean isLastPage() {
        return lastPage;
    }

    public boolean isBookPage() {
        return cur < 0;
    }

    public void setFirstChapter(boolean firstChapter) {
        this.firstChapter = firstChapter;
    }

    /** 当前页首字在本章中的位置 */
    public int getBeginPostion() {
        // The title page reports position 0, the same as the first page.
        return cur < 0 || pages.isEmpty() ? 0 : pages.get(cur);
    }

    /** 跳到位置 pos 所在的页 */
    public void setBeginPos(int pos) {
        // Linear scan for the last page starting at or before pos. A pos past the text lands on
        // the last page, and a negative pos lands on page 0.
        cur = 0;
        while (cur + 1 < pages.size() && pages.get(cur + 1) <= pos) cur++;
        firstPage = lastPage = false;
    }

    /** 本章阅读进度 0..100（按页） */
    public int getProgress() {
        // Example: with 5 pages and cur 2, the result is 2 * 100 / 4 = 50. A single page reads
        // 100, and the title page counts as 0.
        return pages.size() <= 1 ? 100 : Math.max(cur, 0) * 100 / (pages.size() - 1);
    }

    /** 跳到进度 0..100 处的页 */
    public void setProgress(int progress) {
        // Clamped to 0..100 and rounded up, and it never selects the title page. Example: with 5
        // pages, 50 gives ceil(2.0) = 2 and 30 gives ceil(1.2) = 2.
        cur = (int) Math.ceil(Math.max(0, Math.min(100, progress)) * (pages.size() - 1) / 100f);
        firstPage = lastPage = false;
    }

    /** 本章已读百分比（读到当前页为止），保存到书架 */
    public float nprogress() {
        // Counts the current page as read. Example: 5 pages and cur 2 give 60.0; the title page
        // counts like page 0, giving 20.0.
        return pages.isEmpty() ? 0 : (Math.max(cur, 0) + 1) * 100f / pages.size();
    }

    public void setSbarHeight(int sbarHeight) {
        this.sbarHeight = sbarHeight;
    }

    public void setBookName(String bookName) {
        this.bookName = bookName == null ? "" : bookName;
    }

    public void setAuthor(String author) {
        this.author = author == null ? "" : author;
    }

    public void setChapterName(String chapterName) {
        this.chapterName = chapterName == null ? "" : chapterName;
    }

    public Drawable getBg() {
        // Wraps the shared bitmap when there is one, otherwise the plain background color.
        return bgBitmap != null ? new BitmapDrawable(context.getResources(), bgBitmap) : new ColorDrawable(bgColor);
    }

    public void recycleBitmap() {
        if (bgBitmap != null && !bgBitmap.isRecycled()) bgBitmap.recycle();
        bgBitmap = null;
    }

    /** 画出当前页 */
    public void onDrawText(Canvas canvas) {
        if (bgBitmap != null && !bgBitmap.isRecycled()) canvas.drawBitmap(bgBitmap, 0, 0, null);
        else canvas.drawColor(bgColor);
        int m = margin();
        float info = infoPaint.getTextSize();
        // 页眉：书名、章节名
        float y = sbarHeight + m + info;
        // The book name is left-aligned within half the width, and the chapter name is
        // right-aligned within the other half minus a margin.
        canvas.drawText(ellipsize(infoPaint, bookName, width / 2f - m), m, y, infoPaint);
        String cn = ellipsize(infoPaint, chapterName, width / 2f - 2 * m);
        canvas.drawText(cn, width - m - infoPaint.measureText(cn), y, infoPaint);
        // 页脚：电量、时间、进度
        y = height - m;
        // The battery outline is 2 info-heights wide and 0.8 tall, with a small nub and a fill
        // that scales with level clamped to 0..100. Example: info 36 px gives bw 72, and level 50
        // fills (72 - 4) * 0.5 = 34 px.
        float bw = info * 2, bh = info * 0.8f, by = y - bh;
        infoPaint.setStyle(Paint.Style.STROKE);
        canvas.drawRect(m, by, m + bw, y, infoPaint);
        infoPaint.setStyle(Paint.Style.FILL);
        canvas.drawRect(m + bw, by + bh / 4, m + bw + bh / 4, y - bh / 4, infoPaint);
        canvas.drawRect(m + 2, by + 2, m + 2 + (bw - 4) * Math.max(0, Math.min(100, level)) / 100f, y - 2, infoPaint);
        canvas.drawText(new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date()), m + bw + info, y, infoPaint);
        // With no text loaded, only the background, header, battery and clock are drawn.
        if (text == null) return;
        String pr = String.format(Locale.US, "%.1f%%", nprogress());
        canvas.drawText(pr, width - m - infoPaint.measureText(pr), y, infoPaint);
        if (cur < 0) {
            drawBookPage(canvas);
            return;
        }
        // A page ends where the next one starts, or at the text end for the last page.
        int p = pages.get(cur), end = cur + 1 < pages.size() ? pages.get(cur + 1) : text.length();
        // ascent is negative, so subtracting it puts the first line's top edge at contentTop.
        float top = contentTop() - paint.ascent();
        for (int i = 0; i < lineCount && p < end; i++) {
            canvas.drawText(text, p, lineEnd(p), m, top + i * lineHeight(), paint);
            p = nextLine(p);
        }
    }

    private void drawBookPage(Canvas canvas) {
        // A copy, so the bold, enlarged title font does not change the body paint.
        Paint big = new Paint(paint);
        big.setTextSize(paint.getTextSize() * 1.5f);
        big.setTypeface(Typeface.DEFAULT_BOLD);
        String name = ellipsize(big, bookName, width - 2 * margin());
        canvas.drawText(name, (width - big.measureText(name)) / 2, height / 3f, big);
        if (!TextUtils.isEmpty(author)) {
            String authorLine = "作者：" + author;
            canvas.drawText(authorLine, (width - paint.measureText(authorLine)) / 2, height / 3f + 2 * lineHeight(), paint);
        }
    }

    private static String ellipsize(Paint p, String s, float max) {
        int n = p.breakText(s, true, max, null);
        // If the string fits it is returned as-is; otherwise one more character is dropped to make
        // room for the ellipsis. Example: 10 of 15 characters fit, giving the first 9 plus "…". An
        // empty string is returned unchanged.
        return n >= s.length() ? s : s.substring(0, Math.max(0, n - 1)) + "…";
    }
}
