/*
 * Plain fields for a locally stored chapter. The neighbour ids are strings, where "0" and "-1"
 * carry the meanings noted on them. of() builds a record from a server chapter and converts the
 * neighbour ids to strings.
 */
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

    /** 从服务器取到的章节生成本地章节记录 */
    public static IChapterEntity of(AppChapterDetail detail) {
        IChapterEntity chapter = new IChapterEntity();
        chapter.ID = detail.Id;
        chapter.BookID = detail.BId;
        // ID and Chapter_ID both take the server chapter id.
        chapter.Chapter_ID = detail.Id;
        // String.valueOf keeps the number as text, so 57 becomes "57", and a server 0 becomes "0",
        // which reads as no next-chapter information here.
        chapter.NextChapterId = String.valueOf(detail.NextChapterId);
        chapter.PreviousChapterId = String.valueOf(detail.PreChapterId);
        chapter.ChapterName = detail.Title;
        chapter.IsVipChapter = detail.Vip;
        chapter.noBooking = detail.NoBooking;
        return chapter;
    }
}
