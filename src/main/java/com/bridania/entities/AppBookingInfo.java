package com.bridania.entities;

/**
 * 需订购的VIP章节信息（chapterdetail 带 UId 时，或 batchbooking c=0 的价格）
 */
public class AppBookingInfo {
    public int CId;
    public String Title;
    public int Words;
    /** batchbooking c=0：要购买的章数 */
    public int Count;
    public int Price;
    public int MoneyAvailable;
    public int MoneyGiveAvailable;
}
