/*
 * Stores book metadata, downloaded chapter records and the reading shelf in SQLite, behind a
 * synchronized shared helper. Shelf rows hold the reading position and update flags. Chapter rows
 * link to their neighbours through NextChapterId and PreviousChapterId text. Shelf reads go
 * through shelf(), newest date first, and chapter reads go through chapters(). Chapters whose book
 * has no shelf row count as free: they can be listed or purged, so deleting a shelf row makes that
 * book's chapters removable by deleteFreeChapters.
 */
package com.bridania.readhelper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.bridania.entities.IBookEntity;
import com.bridania.entities.IChapterEntity;
import com.bridania.entities.ShelfEntity;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 本地数据库：书籍、章节、书架
 */
public class DbHelper extends SQLiteOpenHelper {
    private static final String DB_NAME = "bridania.db";
    private static final int DB_VERSION = 1;
    /** 不在书架上的书的章节 */
    private static final String FREE = "BookID NOT IN (SELECT bookid FROM shelf)";
    private static DbHelper instance;
    private final Context appContext;

    private DbHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
        appContext = context;
    }

    /**
     * The helper is recreated only when the application context differs from the one it holds;
     * otherwise every caller shares one helper and its connection.
     */
    public static synchronized DbHelper Instance(Context context) {
        Context app = context.getApplicationContext();
        if (instance == null || instance.appContext != app) {
            instance = new DbHelper(app);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE book (ID INTEGER PRIMARY KEY, SiteBookID INTEGER, Name TEXT, Author TEXT,"
                + " ChapterCount INTEGER, ImageUrl TEXT, Information TEXT)");
        // Chapter rows are unique per (BookID, ID), so the same chapter ID can exist under two
        // books. insertChapter's replace relies on this key.
        db.execSQL("CREATE TABLE chapter (ID INTEGER, BookID INTEGER, Chapter_ID INTEGER, ChapterName TEXT,"
                + " NextChapterId TEXT, PreviousChapterId TEXT, IsVipChapter INTEGER, noBooking INTEGER,"
                + " PRIMARY KEY (BookID, ID))");
        // The flag columns default to 0, so a row newly inserted by setBookShelf starts with no
        // update mark, status 0 and lastcid 0.
        db.execSQL("CREATE TABLE shelf (bookid INTEGER PRIMARY KEY, bookname TEXT, author TEXT, chapterid INTEGER,"
                + " pos INTEGER, chaptername TEXT, cover TEXT, progress REAL, date INTEGER,"
                + " showviped INTEGER DEFAULT 0, needupdate INTEGER DEFAULT 0, status INTEGER DEFAULT 0,"
                + " lastcid INTEGER DEFAULT 0)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * 保存书架记录（阅读位置）。书已在书架上时更新；不在书架上时只有 isStrict 为 true 才加入书架。
     */
    public synchronized void setBookShelf(int bookId, String author, String bookName, int chapterId, int pos,
            String chapterName, String cover, float progress, Date date, boolean isStrict) {
        ContentValues cv = new ContentValues();
        cv.put("bookname", bookName);
        cv.put("author", author);
        cv.put("chapterid", chapterId);
        cv.put("pos", pos);
        cv.put("chaptername", chapterName);
        cv.put("cover", cover);
        cv.put("progress", progress);
        // Stored as epoch milliseconds, which shelf() sorts on descending; a null date throws
        // here.
        cv.put("date", date.getTime());
        SQLiteDatabase db = getWritableDatabase();
        // Update first, and insert only when no row matched and isStrict is set. Example: bookId 7
        // is not on the shelf and isStrict is false, so update returns 0 and nothing is inserted.
        if (db.update("shelf", cv, "bookid=?", args(bookId)) == 0 && isStrict) {
            // bookid is added only for the insert; the update matches on it through the where
            // clause.
            cv.put("bookid", bookId);
            db.insert("shelf", null, cv);
        }
    }

    /** 书架上的一本书，不在书架上时返回 null */
    public ShelfEntity getBookShelf(int bookId) {
        List<ShelfEntity> list = shelf("WHERE bookid=?", args(bookId));
        return list.isEmpty() ? null : list.get(0);
    }

    /** 书架上的书，最近阅读的在前 */
    public List<ShelfEntity> getShelfBooks() {
        return shelf("", null);
    }

    /**
     * 书架上没有缓存完的书：本地没有章节，或有章节的下一章（大于 0；0 为末章，导入的书为 -1）还没存下。没有时返回 null
     */
    public List<ShelfEntity> getShelfAndUncache() {
        // A book qualifies if it has no chapter rows at all, or if some stored chapter has a
        // NextChapterId (cast to integer) above 0 with no row of that ID for the book. SQLite
        // casts non-numeric text to 0, which counts as having no next chapter. Example: chapters
        // 10 and 11 are stored and 11 points to 12, so the book is listed; if 11 pointed to 0 it
        // would not be.
        List<ShelfEntity> list = shelf("WHERE NOT EXISTS (SELECT 1 FROM chapter WHERE chapter.BookID=shelf.bookid)"
                + " OR EXISTS (SELECT 1 FROM chapter c WHERE c.BookID=shelf.bookid AND CAST(c.NextChapterId AS INTEGER)>0"
                + " AND NOT EXISTS (SELECT 1 FROM chapter n WHERE n.BookID=c.BookID AND n.ID=CAST(c.NextChapterId AS INTEGER)))", null);
        // An empty result becomes null, so callers must check for null rather than for an empty
        // list.
        return list.isEmpty() ? null : list;
    }

    private List<ShelfEntity> shelf(String where, String[] args) {
        List<ShelfEntity> list = new ArrayList<>();
        // where is placed before ORDER BY, so callers pass either "" or a full "WHERE ..." clause
        // whose placeholders match args.
        Cursor c = getReadableDatabase().rawQuery("SELECT * FROM shelf " + where + " ORDER BY date DESC", args);
        try {
            while (c.moveToNext()) {
                list.add(new ShelfEntity(c));
            }
        } finally {
            // Closed in finally, so the cursor is released even if building a ShelfEntity throws.
            c.close();
        }
        return list;
    }

    /**
     * 记录书的状态和最新章节；已记录的最新章节变了时标记为有更新。
     */
    public void updateBookShelfNeedUpdate(int bookId, int status, int lastCid) {
        // needupdate becomes 1 only if a lastcid was recorded before (above 0) and differs from
        // the new one; the first report only records lastcid. Example: lastcid 0 to 120 leaves the
        // flag alone, while 120 to 125 sets it. SQLite evaluates every SET expression against the
        // old row, so the CASE sees the previous lastcid.
        getWritableDatabase().execSQL("UPDATE shelf SET needupdate=CASE WHEN lastcid>0 AND lastcid<>? THEN 1"
                + " ELSE needupdate END, status=?, lastcid=? WHERE bookid=?",
                new Object[]{lastCid, status, lastCid, bookId});
    }

    public void updateBookShelfClearNeedUpdate(int bookId) {
        ContentValues cv = new ContentValues();
        cv.put("needupdate", 0);
        getWritableDatabase().update("shelf", cv, "bookid=?", args(bookId));
    }

    /**
     * The book's chapter rows stay, and from now on they count as free chapters.
     */
    public void deleteShelfBook(int bookId) {
        getWritableDatabase().delete("shelf", "bookid=?", args(bookId));
    }

    public void setShowviped(int bookId, int showviped) {
        ContentValues cv = new ContentValues();
        cv.put("showviped", showviped);
        getWritableDatabase().update("shelf", cv, "bookid=?", args(bookId));
    }

    public IBookEntity selectBook(int bookId) {
        Cursor c = getReadableDatabase().query("book", null, "ID=?", args(bookId), null, null, null);
        try {
            if (!c.moveToFirst()) {
                return null;
            }
            IBookEntity book = new IBookEntity();
            book.ID = c.getInt(c.getColumnIndexOrThrow("ID"));
            book.SiteBookID = c.getInt(c.getColumnIndexOrThrow("SiteBookID"));
            book.Name = c.getString(c.getColumnIndexOrThrow("Name"));
            book.Author = c.getString(c.getColumnIndexOrThrow("Author"));
            book.ChapterCount = c.getInt(c.getColumnIndexOrThrow("ChapterCount"));
            book.ImageUrl = c.getString(c.getColumnIndexOrThrow("ImageUrl"));
            book.Information = c.getString(c.getColumnIndexOrThrow("Information"));
            return book;
        } finally {
            c.close();
        }
    }

    public void insertBook(IBookEntity book) {
        ContentValues cv = new ContentValues();
        cv.put("ID", book.ID);
        cv.put("SiteBookID", book.SiteBookID);
        cv.put("Name", book.Name);
        cv.put("Author", book.Author);
        cv.put("ChapterCount", book.ChapterCount);
        cv.put("ImageUrl", book.ImageUrl);
        cv.put("Information", book.Information);
        // A book with the same ID replaces the stored one entirely.
        getWritableDatabase().insertWithOnConflict("book", null, cv, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** 保存章节，同一本书的同一章已存在时覆盖 */
    public void insertChapter(IChapterEntity chapter) {
        ContentValues cv = new ContentValues();
        cv.put("ID", chapter.ID);
        cv.put("BookID", chapter.BookID);
        cv.put("Chapter_ID", chapter.Chapter_ID);
        cv.put("ChapterName", chapter.ChapterName);
        cv.put("NextChapterId", chapter.NextChapterId);
        cv.put("PreviousChapterId", chapter.PreviousChapterId);
        cv.put("IsVipChapter", chapter.IsVipChapter);
        cv.put("noBooking", chapter.noBooking);
        // REPLACE deletes the old (BookID, ID) row and inserts a new one, which gives it a new
        // rowid; selectChapter's ordering depends on this.
        getWritableDatabase().insertWithOnConflict("chapter", null, cv, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** 按章节ID查章节，没有时返回 null */
    public IChapterEntity selectChapter(int chapterId) {
        // Chapter ID alone is not unique across books, so the most recently written row (highest
        // rowid) wins.
        List<IChapterEntity> list = chapters("WHERE ID=? ORDER BY rowid DESC LIMIT 1", args(chapterId));
        return list.isEmpty() ? null : list.get(0);
    }

    /** 一本书的第一章（上一章为 "0"），本地没有时返回 null */
    public IChapterEntity findFristChapter(int bookId) {
        // PreviousChapterId is stored as text, so it is compared with the string '0'.
        List<IChapterEntity> list = chapters("WHERE BookID=? AND PreviousChapterId='0' LIMIT 1", args(bookId));
        return list.isEmpty() ? null : list.get(0);
    }

    /** 不在书架上的书的章节 */
    public List<IChapterEntity> getFreeChapters() {
        return chapters("WHERE " + FREE, null);
    }

    public void deleteFreeChapters() {
        // Uses the same FREE condition as getFreeChapters, so it removes exactly the rows that
        // method lists.
        getWritableDatabase().delete("chapter", FREE, null);
    }

    private List<IChapterEntity> chapters(String where, String[] args) {
        List<IChapterEntity> list = new ArrayList<>();
        // where may carry ORDER BY or LIMIT as well, as selectChapter does, since it is appended
        // as-is.
        Cursor c = getReadableDatabase().rawQuery("SELECT * FROM chapter " + where, args);
        try {
            while (c.moveToNext()) {
                IChapterEntity e = new IChapterEntity();
                e.ID = c.getInt(c.getColumnIndexOrThrow("ID"));
                e.BookID = c.getInt(c.getColumnIndexOrThrow("BookID"));
                e.Chapter_ID = c.getInt(c.getColumnIndexOrThrow("Chapter_ID"));
                e.ChapterName = c.getString(c.getColumnIndexOrThrow("ChapterName"));
                e.NextChapterId = c.getString(c.getColumnIndexOrThrow("NextChapterId"));
                e.PreviousChapterId = c.getString(c.getColumnIndexOrThrow("PreviousChapterId"));
                e.IsVipChapter = c.getInt(c.getColumnIndexOrThrow("IsVipChapter"));
                e.noBooking = c.getInt(c.getColumnIndexOrThrow("noBooking"));
                list.add(e);
            }
        } finally {
            c.close();
        }
        return list;
    }

    /**
     * Wraps one int ID as the single bind argument the "=?" selections expect.
     */
    private static String[] args(int id) {
        return new String[]{String.valueOf(id)};
    }
}
