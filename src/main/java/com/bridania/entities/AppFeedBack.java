/*
 * One feedback list response, holding its entries as AppFeedBackDetail rows.
 */
package com.bridania.entities;

import java.util.List;

/**
 * 意见反馈列表（feedbacklist）
 */
public class AppFeedBack {
    public List<AppFeedBackDetail> rows;
}
