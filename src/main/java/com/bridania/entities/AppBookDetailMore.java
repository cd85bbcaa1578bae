/*
 * Public fields for a book's detail page: descriptive text, counts, price, first and last chapter
 * ids, and related books in the AppBookDetail form used by book lists.
 */
package com.bridania.entities;

import java.util.List;

/**
 * 书籍详情（book 接口）
 */
public class AppBookDetailMore {
    public String Name;
    public String Author;
    public String Introduction;
    public String CoverBigUrl;
    public String BClassName;
    public String OnlineDate;
    public int BookPrice;
    public int Status;
    public int Click;
    public int Words;
    public int TotalChapter;
    public int FirstCid;
    public int LastCid;
    public List<AppBookDetail> RelateBooks;
}
