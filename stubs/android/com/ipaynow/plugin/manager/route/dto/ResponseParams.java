// Stand-in for the iPaynow SDK's ResponseParams (not served by any registry): the result of a payment.
package com.ipaynow.plugin.manager.route.dto;

public class ResponseParams {
	/** 00 paid, 01 failed, 02 cancelled, 03 unknown. */
	public String respCode;
	public String errorCode;
	public String respMsg;
}
