// Stand-in for the iPaynow SDK's IpaynowPlugin (not served by any registry): every payment answers unpaid (respCode 02, cancelled) through ReceivePayResult.
package com.ipaynow.plugin.api;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ipaynow.plugin.manager.route.dto.ResponseParams;
import com.ipaynow.plugin.manager.route.impl.ReceivePayResult;
import com.ipaynow.plugin.view.IpaynowLoading;

public class IpaynowPlugin {
	private static final IpaynowPlugin INSTANCE = new IpaynowPlugin();
	private Context context;
	private IpaynowLoading loading;
	private ReceivePayResult receiver;

	public static IpaynowPlugin getInstance() {
		return INSTANCE;
	}

	public IpaynowPlugin init(Context context) {
		this.context = context;
		return this;
	}

	/** There is no payment environment to check here. */
	public void unCkeckEnvironment() {
	}

	public IpaynowLoading getDefaultLoading() {
		final ProgressDialog dialog = new ProgressDialog(context);
		dialog.setMessage("正在加载...");
		return new IpaynowLoading() {
			public void show() {
				dialog.show();
			}

			public void dismiss() {
				dialog.dismiss();
			}
		};
	}

	public IpaynowPlugin setCustomLoading(IpaynowLoading loading) {
		this.loading = loading;
		return this;
	}

	public IpaynowPlugin setCallResultReceiver(ReceivePayResult receiver) {
		this.receiver = receiver;
		return this;
	}

	/** Shows the loading, then on the main thread hides it and reports a cancelled payment. */
	public void pay(String signedMessage) {
		final IpaynowLoading shown = loading;
		final ReceivePayResult target = receiver;
		if (shown != null) shown.show();
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (shown != null) shown.dismiss();
				ResponseParams response = new ResponseParams();
				response.respCode = "02";
				response.errorCode = "";
				response.respMsg = "用户取消";
				if (target != null) target.onIpaynowTransResult(response);
			}
		});
	}
}
