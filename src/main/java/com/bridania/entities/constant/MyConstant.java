/*
 * Display counts and password length bounds 6 and 16; interface fields are static even where
 * static is omitted.
 */
package com.bridania.entities.constant;

public interface MyConstant{
	final public static int BOOK_DETAIL_RELATE_SHOW_NUM = 3;
	
	final public static int BOOK_DETAIL_COMMENT_SHOW_NUM = 5;

    final public int PASSWORD_MINIMUM = 6;
	
	final public int PASSWORD_MAXIMUM = 16;
}
