/*
 * Plain fields for one comment. BookCommentAdapter shows its user, date, text and AgreeTotal.
 */
package com.bridania.entities;

/**
 * 一条评论
 */
public class AppCommentDetail {
    public int id;
    public int AgreeTotal;
    public String UserName;
    public String Comments;
    public String BookName;
    public String CreateDate;
}
