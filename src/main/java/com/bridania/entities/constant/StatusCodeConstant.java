/*
 * Integer status codes shared across the app; as interface fields they are implicitly public,
 * static and final, so they are compile-time constants usable as switch labels, as in
 * ZheStatus.getErrorMessage. The values are not all distinct.
 */
package com.bridania.entities.constant;

public interface StatusCodeConstant{

	final static public int CODE_1 = 1;
	
	final static public int CODE_2 = 2;
	
	final static public int CODE_3 = 3;
	
	final static public int CODE_4 = 4;
	
	final static public int CODE_5 = 5;
	
	final static public int CODE_6 = 6;
	
	final static public int CODE_7 = 7;
	
	final static public int CODE_8 = 8;
	
	final static public int CODE_9 = 9;

	final static public int CODE_10 = 10;
	
	final static public int CODE_11 = 11;
	
	final static public int CODE_12 = 12;
	
	final static public int CODE_13 = 13;
	
	final static public int CODE_14 = 14;
	
	final static public int CODE_15 = 15;
	
	final static public int CODE_16 = 16;
	
	final static public int CODE_17 = 17;
	
	final static public int CODE_19 = 19;
	
	final static public int CODE_20 = 20;
	
	final static public int CODE_27 = 27;
	
	final static public int CODE_SUCCESS = 200;
	
	final static public int CODE_UNKNOWN = 100;
	
	final static public int CODE_50 = 50;
	
	/**
	 * Holds 101, the same value as CODE_101, so a switch cannot carry both as labels and the
	 * number alone does not show which meaning applies.
	 */
	final static public int LOGIN_REQUEST_CODE = 101;
	
	final static public int LOGIN_RESULT_CODE = 102;
	
	final static public int NETWORK_ERROR = 502;
	
	final static public int CODE_101 = 101;
	
	final static public int DOWN_ERROR_VIP = 501;
	
	final static public int DOWN_ERROR_FREEBOOK = 503;
	
	final static public int CODE_BOOKED = 36;
	
	final static public int BATCHBOOKING_NOENOUGHCHAPTER = 35;
	
	final static public int CODE_PARAMERROR = 34;
	
	final static public int CODE_51 = 51;
	
}
