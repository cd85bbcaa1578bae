/*
 * Six distinct rank codes, 1 to 6: three MALE lists, then the same three FEMALE kinds.
 */
package com.bridania.entities.constant;

public interface RankConstant{
	final public static int MALE_POP = 1;
	final public static int MALE_HOT = 2;
	final public static int MALE_FINISH = 3;
	final public static int FEMALE_POP = 4;
	final public static int FEMALE_HOT = 5;
	final public static int FEMALE_FINISH = 6;
}
