/*
 * Book store codes in three groups, SMLCLASS 1–5, ADCLASS 10–13 and SCLASS 1–4; values in the
 * first and third overlap, so context picks the group.
 */
package com.bridania.entities.constant;

public interface BookStoreConstant{
	final int SMLCLASS_EDITOR = 1;
	final int SMLCLASS_HOT = 2;
	final int SMLCLASS_POTENTIAL = 3;
	final int SMLCLASS_NEW = 4;
	final int SMLCLASS_SELL = 5;
	
	final int ADCLASS_WINNOW = 10;
	final int ADCLASS_MALE = 11;
	final int ADCLASS_FEMALE = 12;
	final int ADCLASS_FINISH = 13;
	
	final int SCLASS_WINNOW = 1;
	final int SCLASS_MALE = 2;
	final int SCLASS_FEMALE = 3;
	final int SCLASS_FINISH = 4;
}
