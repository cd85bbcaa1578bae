// Stand-in for the Weibo SDK's com.sina.weibo.sdk.auth.sso.SsoHandler (not served by any registry): there is no Weibo here, so sign-in declines with cancel().
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;

import com.sina.weibo.sdk.auth.WbAuthListener;

public class SsoHandler {

	public SsoHandler(Activity activity) {
	}

	public void authorize(WbAuthListener listener) {
		listener.cancel();
	}
}
