package com.bridania.entities;

/**
 * 热门搜索词（bookcmt/getk 的 rows 项）
 */
public class KeyValue {
    public String Key;
}
