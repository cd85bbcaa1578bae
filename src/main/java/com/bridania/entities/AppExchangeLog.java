/*
 * Read-only record of one purchase: book and chapter names, the bookMoney and bookMoneyGive
 * amounts, and the date. There are no setters, so the fields are only read through getters.
 */
package com.bridania.entities;

/**
 * 订购记录（getbooking 的 rows 项）
 */
public class AppExchangeLog {
    private String bookName;
    private String chapterName;
    private int bookMoney;
    private int bookMoneyGive;
    private String bookDate;

    public String getBookName() {
        return bookName;
    }

    public String getChapterName() {
        return chapterName;
    }

    public int getBookMoney() {
        return bookMoney;
    }

    public int getBookMoneyGive() {
        return bookMoneyGive;
    }

    public String getBookDate() {
        return bookDate;
    }
}
