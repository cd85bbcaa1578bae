/*
 * Plain fields for a locally stored book: local ID, the site's book id, name, author, chapter
 * count, image URL and description.
 */
package com.bridania.entities;

/**
 * 本地书籍表的一行
 */
public class IBookEntity {
    public int ID;
    public int SiteBookID;
    public String Name;
    public String Author;
    public int ChapterCount;
    public String ImageUrl;
    public String Information;
}
