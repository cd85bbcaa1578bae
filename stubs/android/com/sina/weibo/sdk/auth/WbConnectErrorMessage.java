// Stand-in for the Weibo SDK's com.sina.weibo.sdk.auth.WbConnectErrorMessage (not served by any registry): why a Weibo sign-in failed.
package com.sina.weibo.sdk.auth;

public class WbConnectErrorMessage {
	private String errorMessage;

	public String getErrorMessage() {
		return errorMessage;
	}
}
