package com.bridania.entities;

/**
 * 书籍分类（bookclass/get 的 rows 项）
 */
public class AppBookClass {
}
