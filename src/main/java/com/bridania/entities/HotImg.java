package com.bridania.entities;

/**
 * 书城热门图（GetHotBook 的 rows 项）
 */
public class HotImg {
    public int BId;
    public String Name;
    public String ImgUrl;
}
