/*
 * Immutable snapshot of one bookshelf row, read from the cursor's current position in the
 * constructor; each field is final and has a getter. The cursor must already sit on a row and
 * contain every named column, since getColumnIndexOrThrow throws IllegalArgumentException for a
 * missing one.
 */
package com.bridania.entities;

import android.database.Cursor;

/**
 * 书架上的一本书（DbHelper 书架表的一行）
 */
public class ShelfEntity {
    private final int bookid, chapterid, pos, showviped, needupdate, status, lastcid;
    private final String bookname, author, chaptername, cover;
    private final float progress;

    public ShelfEntity(Cursor c) {
        // Columns are looked up by name, so the query may list them in any order.
        bookid = c.getInt(c.getColumnIndexOrThrow("bookid"));
        bookname = c.getString(c.getColumnIndexOrThrow("bookname"));
        author = c.getString(c.getColumnIndexOrThrow("author"));
        chapterid = c.getInt(c.getColumnIndexOrThrow("chapterid"));
        pos = c.getInt(c.getColumnIndexOrThrow("pos"));
        chaptername = c.getString(c.getColumnIndexOrThrow("chaptername"));
        cover = c.getString(c.getColumnIndexOrThrow("cover"));
        progress = c.getFloat(c.getColumnIndexOrThrow("progress"));
        showviped = c.getInt(c.getColumnIndexOrThrow("showviped"));
        needupdate = c.getInt(c.getColumnIndexOrThrow("needupdate"));
        status = c.getInt(c.getColumnIndexOrThrow("status"));
        lastcid = c.getInt(c.getColumnIndexOrThrow("lastcid"));
    }

    public int getBookid() { return bookid; }

    public String getBookname() { return bookname; }

    public String getAuthor() { return author; }

    /** 上次阅读的章节 */
    public int getChapterid() { return chapterid; }

    /** 上次阅读章节内的位置 */
    public int getPos() { return pos; }

    public String getChaptername() { return chaptername; }

    /** 封面地址，本地导入的书为 "" */
    public String getCover() { return cover; }

    public float getProgress() { return progress; }

    /** 自动订购标志，非0时余额足够则自动订购VIP章节 */
    public int getShowviped() { return showviped; }

    /** 1：服务器上有新章节 */
    public int getNeedupdate() { return needupdate; }

    public int getStatus() { return status; }

    public int getLastcid() { return lastcid; }
}
