/*
 * One book row (id, name, author, introduction and cover URL) read through getters. Only the
 * introduction has a setter.
 */
package com.bridania.entities;

/**
 * 书籍列表项（booklist/get、bookrankinfo/getbook、GetFreeBook 的 rows 项）
 */
public class AppBookDetail {
    private int BId;
    private String Introduction;
    private String Name;
    private String Author;
    private String CoverUrl;

    public int getBId() {
        return BId;
    }

    public String getIntroduction() {
        return Introduction;
    }

    public void setIntroduction(String introduction) {
        Introduction = introduction;
    }

    public String getName() {
        return Name;
    }

    public String getAuthor() {
        return Author;
    }

    public String getCoverUrl() {
        return CoverUrl;
    }
}
