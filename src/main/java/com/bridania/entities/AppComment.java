/*
 * One page of comments: the total count across pages and this page's comments.
 */
package com.bridania.entities;

import java.util.List;

/**
 * 评论列表一页（commentlist）
 */
public class AppComment {
    public int totalCount;
    public List<AppCommentDetail> commentList;
}
