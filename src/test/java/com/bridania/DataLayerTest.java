/*
 * Checks the storage rules against Robolectric's application context: shelf rows and their update
 * flag, stored chapters and their cleanup, chapter files on disk, and reading the status out of a
 * payment result string. Each test writes its own rows or files and reads them back through the
 * same DbHelper or FileHelper calls the app uses. The second test's first assertion expects that
 * no shelf book exists when it starts.
 */
package com.bridania;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.bridania.entities.IChapterEntity;
import com.bridania.pay.PayResult;
import com.bridania.readhelper.DbHelper;
import com.bridania.utils.FileHelper;

import java.io.File;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules the shelf, reader and cache service rest on: DbHelper, FileHelper and PayResult. */
@RunWith(RobolectricTestRunner.class)
public class DataLayerTest {
    private final DbHelper db = DbHelper.Instance(RuntimeEnvironment.getApplication());

    /**
     * Builds a bare chapter whose name comes from its id. For example, chapter(2, 2001) is named
     * 第2001章, which the cleanup test reads back.
     */
    private static IChapterEntity chapter(int bookId, int id) {
        IChapterEntity c = new IChapterEntity();
        c.BookID = bookId;
        c.ID = id;
        c.ChapterName = "第" + id + "章";
        return c;
    }

    @Test
    public void shelfAddsOnlyWhenStrictKeepsPositionFlagsUpdatesAndRemoves() {
        // With the last argument false, a book not yet on the shelf is not added. The call with
        // true adds it, and the next call with false updates that row to chapter 1003 at position
        // 250.
        db.setBookShelf(1, "作者", "书一", 1001, 0, "第一章", "", 0f, new Date(), false);
        assertNull(db.getBookShelf(1));
        db.setBookShelf(1, "作者", "书一", 1001, 0, "第一章", "", 0f, new Date(), true);
        db.setBookShelf(1, "作者", "书一", 1003, 250, "第三章", "", 30f, new Date(), false);
        assertEquals(1003, db.getBookShelf(1).getChapterid());
        assertEquals(250, db.getBookShelf(1).getPos());

        // Passing 1010 twice keeps the flag at 0, and it turns to 1 only when a different value,
        // 1011, arrives. updateBookShelfClearNeedUpdate sets it back to 0.
        db.updateBookShelfNeedUpdate(1, 0, 1010);
        assertEquals(0, db.getBookShelf(1).getNeedupdate());
        db.updateBookShelfNeedUpdate(1, 0, 1010);
        assertEquals(0, db.getBookShelf(1).getNeedupdate());
        db.updateBookShelfNeedUpdate(1, 0, 1011);
        assertEquals(1, db.getBookShelf(1).getNeedupdate());
        db.updateBookShelfClearNeedUpdate(1);
        assertEquals(0, db.getBookShelf(1).getNeedupdate());

        db.deleteShelfBook(1);
        assertNull(db.getBookShelf(1));
    }

    @Test
    public void uncachedShelfBooksAndFreeChapterCleanUp() {
        // The method answers null when nothing is left uncached, not an empty list.
        assertNull(db.getShelfAndUncache());
        db.setBookShelf(2, "作者", "书二", 2001, 0, "", "", 0f, new Date(), true);
        assertEquals(2, db.getShelfAndUncache().get(0).getBookid());
        // A book stays uncached until its stored chapters reach one whose NextChapterId is "0".
        // After 2001 (next "2002") it is still listed, and after 2002 it is not.
        IChapterEntity first = chapter(2, 2001), last = chapter(2, 2002);
        first.NextChapterId = "2002";
        db.insertChapter(first);
        assertEquals(2, db.getShelfAndUncache().get(0).getBookid()); // its stored chapters stop before the end
        last.NextChapterId = "0";
        db.insertChapter(last);
        assertNull(db.getShelfAndUncache());

        // Book 3 is not on the shelf, so its two chapters are the ones getFreeChapters returns and
        // deleteFreeChapters removes. The shelf book's chapter 2001 survives.
        db.insertChapter(chapter(3, 3001));
        db.insertChapter(chapter(3, 3002));
        assertEquals(2, db.getFreeChapters().size());
        db.deleteFreeChapters();
        assertTrue(db.getFreeChapters().isEmpty());
        assertNull(db.selectChapter(3001));
        assertEquals("第2001章", db.selectChapter(2001).ChapterName);
    }

    @Test
    public void chapterFileWriteExistsDeleteAndErrorAnswer() throws Exception {
        FileHelper files = new FileHelper(RuntimeEnvironment.getApplication());
        // createLocalChapter answers an empty string on success and a non-empty message on
        // failure, here for null content and for a book folder whose path is taken by a plain
        // file.
        assertFalse(files.isExist(4, 4001));
        assertEquals("", files.createLocalChapter(4, 4001, "ab12"));
        assertTrue(files.isExist(4, 4001));
        files.deleteChapter(4, 4001);
        assertFalse(files.isExist(4, 4001));

        assertNotEquals("", files.createLocalChapter(4, 4002, null));
        // getFilePath(5, 1) is used only for its parent, the book's folder. That folder's own
        // parent is created so a file can be made at the folder's path.
        File bookDir = new File(files.getFilePath(5, 1)).getParentFile();
        bookDir.getParentFile().mkdirs();
        assertTrue(bookDir.createNewFile()); // a file where the book's folder should be
        assertNotEquals("", files.createLocalChapter(5, 5001, "ab12"));
        // A failed write leaves no chapter file behind.
        assertFalse(files.isExist(5, 5001));
    }

    @Test
    public void payResultReadsTheStatusWhereverItStands() {
        // The status comes from the resultStatus={...} field wherever it stands among the
        // semicolon-separated fields, and it is null when that field is absent.
        assertEquals("9000", new PayResult("resultStatus={9000};memo={};result={ok}").getResultStatus());
        assertEquals("6001", new PayResult("memo={用户取消};resultStatus={6001};result={}").getResultStatus());
        assertNull(new PayResult("memo={};result={}").getResultStatus());
    }
}
