// Stand-in for the iPaynow SDK's IpaynowLoading (not served by any registry): a loading indicator shown while a payment starts.
package com.ipaynow.plugin.view;

public interface IpaynowLoading {
	void show();

	void dismiss();
}
