package com.bridania.entities;

/**
 * 订购记录（getbooking 的 rows 项）
 */
public class AppExchangeLog {
}
