/*
 * One feedback entry's text and date, with the reply text and reply date as plain strings.
 */
package com.bridania.entities;

/**
 * 一条反馈及其回复（Confirm 为 null 表示尚未回复）
 */
public class AppFeedBackDetail {
    public String Detail;
    public String CreateDate;
    public String Confirm;
    public String ConfirmDate;
}
