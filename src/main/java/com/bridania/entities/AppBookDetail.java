package com.bridania.entities;

/**
 * 书籍列表项（booklist/get、bookrankinfo/getbook、GetFreeBook 的 rows 项）
 */
public class AppBookDetail {
    private int BId;
    private String Introduction;

    public int getBId() {
        return BId;
    }

    public String getIntroduction() {
        return Introduction;
    }

    public void setIntroduction(String introduction) {
        Introduction = introduction;
    }
}
