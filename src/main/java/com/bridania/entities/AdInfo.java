package com.bridania.entities;

/**
 * 首页广告（AdUtils 从 indexad 的 adList 逐项填入）
 */
public class AdInfo {
    public int ClassId;
    public String imgUrl;
    public String className;
}
