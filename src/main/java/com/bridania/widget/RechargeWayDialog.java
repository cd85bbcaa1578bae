/*
 * Shown when the balance falls short. It reuses OrderAddirmDialog.showBookInfo for the same book
 * and balance text. Cancel dismisses it, while either payment button leaves it open and hands a
 * payment type to the host, which must implement RechargeWay.
 */
package com.bridania.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.bridania.R;
import com.bridania.entities.constant.ReadConstant;

/**
 * 余额不足时选择充值方式：支付宝（1）或微信（2），再由 RechargeWay 选面额
 */
public class RechargeWayDialog extends Dialog implements View.OnClickListener {

	public interface RechargeWay {
		void showChooseDenomination(int type);
	}

	private final RechargeWay rechargeWay;

	public RechargeWayDialog(Context context, int theme) {
		super(context, theme);
		rechargeWay = (RechargeWay) context;
		setContentView(R.layout.order_recharge_way);
		findViewById(R.id.rechargeAlipay).setOnClickListener(this);
		findViewById(R.id.rechargeWeixin).setOnClickListener(this);
		findViewById(R.id.orderCancel).setOnClickListener(this);
	}

	public void setBookInfo(String title, int words, int price, int money, int giveMoney, int bookingClass) {
		OrderAddirmDialog.showBookInfo(this, title, words, price, money, giveMoney, bookingClass);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.orderCancel) {
			dismiss();
		} else {
			// Any click other than cancel that is not the rechargeAlipay button maps to
			// TYPE_WEIXIN.
			rechargeWay.showChooseDenomination(v.getId() == R.id.rechargeAlipay ? ReadConstant.TYPE_ZHIFUBAO : ReadConstant.TYPE_WEIXIN);
		}
	}
}
