// Stand-in for the Alipay SDK's com.alipay.sdk.app.PayTask (not served by any registry): every payment answers unpaid (cancelled by the user).
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

	public PayTask(Activity activity) {
	}

	/** Blocks like the real call would; answers the result string of a cancelled payment. */
	public String pay(String orderInfo, boolean showLoading) {
		return "resultStatus={6001};result={};memo={用户取消}";
	}
}
