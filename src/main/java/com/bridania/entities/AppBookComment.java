package com.bridania.entities;

/**
 * 书城推荐块（bookcmt/get 的 data 项）
 */
public class AppBookComment extends AppBookDetail {
    public int SmlClass;
}
