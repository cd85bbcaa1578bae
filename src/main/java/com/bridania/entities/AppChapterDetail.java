/*
 * One chapter with its neighbours' ids. IChapterEntity.of copies these fields into a local chapter
 * record.
 */
package com.bridania.entities;

/**
 * 章节内容（chapterdetail、bookingchapter），Content 取回后即被 AesUtil 加密
 */
public class AppChapterDetail {
    public int Id;
    public int BId;
    public String Title;
    public int PreChapterId;
    public int NextChapterId;
    public int Vip;
    public int NoBooking;
    public String Content;
}
