package com.bridania.entities;

/**
 * 书架书籍更新信息（apptools/bookupdate.aspx 的 data 项）
 */
public class AppBookUpdateInfo {
    public int BId;
    public int LastCid;
    public int Status;
}
