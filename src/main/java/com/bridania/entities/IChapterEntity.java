package com.bridania.entities;

/**
 * 本地章节表的一行（章节内容存在 FileHelper 管理的文件中）
 */
public class IChapterEntity {
    public int ID;
    public int BookID;
    public int Chapter_ID;
    public String ChapterName;
    /** 下一章ID，"0" 表示本地尚无下一章信息，"-1" 表示没有下一章 */
    public String NextChapterId = "0";
    /** 上一章ID，"0" 表示第一章 */
    public String PreviousChapterId = "0";
    public int IsVipChapter;
    public int noBooking;
}
