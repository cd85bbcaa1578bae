// Stand-in for the Weibo SDK's com.sina.weibo.sdk.share.WbShareHandler (not served by any registry): there is no Weibo here, so a share declines with onWbShareCancel().
package com.sina.weibo.sdk.share;

import android.app.Activity;

import com.sina.weibo.sdk.api.WebpageObject;

public class WbShareHandler {

	public WbShareHandler(Activity activity) {
	}

	public void shareMessage(WebpageObject page, WbShareCallback callback) {
		callback.onWbShareCancel();
	}
}
