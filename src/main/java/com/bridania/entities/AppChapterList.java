/*
 * One page of a chapter list: the total count across pages and this page's rows.
 */
package com.bridania.entities;

import java.util.List;

/**
 * 章节目录一页（bookchapter/chapterlist）：rows 项取 Id、Title、Vip
 */
public class AppChapterList {
    public int totalCount;
    public List<AppChapterDetail> rows;
}
