package com.bridania.entities;

/**
 * 排行信息（bookrankinfo/get）
 */
public class AppBookRankInfo {
}
