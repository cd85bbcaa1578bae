/*
 * Read-only record of one payment-log row: id, date, class text, a used-class code, the bookMoney
 * and bookMoneyGive amounts and a comment. All are read only through getters.
 */
package com.bridania.entities;

/**
 * 充值/消费记录（getcz 的 rows 项）
 */
public class AppPaymentLog {
    private int payId;
    private String payDate;
    private String payClass;
    private int payUsedClass;
    private int bookMoney;
    private int bookMoneyGive;
    private String comment;

    public int getPayId() {
        return payId;
    }

    public String getPayDate() {
        return payDate;
    }

    public String getPayClass() {
        return payClass;
    }

    public int getPayUsedClass() {
        return payUsedClass;
    }

    public int getBookMoney() {
        return bookMoney;
    }

    public int getBookMoneyGive() {
        return bookMoneyGive;
    }

    public String getComment() {
        return comment;
    }
}
