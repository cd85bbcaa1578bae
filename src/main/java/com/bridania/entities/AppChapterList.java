package com.bridania.entities;

/**
 * 章节目录一页（bookchapter/chapterlist）
 */
public class AppChapterList {
}
