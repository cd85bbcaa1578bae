// Stand-in for the iPaynow SDK's ReceivePayResult (not served by any registry): receives a payment result.
package com.ipaynow.plugin.manager.route.impl;

import com.ipaynow.plugin.manager.route.dto.ResponseParams;

public interface ReceivePayResult {
	void onIpaynowTransResult(ResponseParams response);
}
