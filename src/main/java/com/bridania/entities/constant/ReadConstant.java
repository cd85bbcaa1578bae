/*
 * Three distinct type codes, 1, 2 and 4; 3 is unused here.
 */
package com.bridania.entities.constant;

public interface ReadConstant{

	final static public int TYPE_ZHIFUBAO = 1;
	
	final static public int TYPE_WEIXIN = 2;
	
	final static public int TYPE_XIANZAIWEIXIN = 4;
}
