/*
 * Confirms a chapter or whole-book purchase. showBookInfo fills the title, word count, price and
 * balances. Either button dismisses the dialog, and buy then passes the auto-buy checkbox to the
 * host. The host Context must implement OrderAffirm, because the constructor casts it and fails
 * otherwise.
 */
package com.bridania.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.bridania.R;

/**
 * VIP章节订购确认（余额足够时）：确认后由 OrderAffirm.buy 订购，勾选时以后自动订购本书的章节
 */
public class OrderAddirmDialog extends Dialog implements View.OnClickListener {

	public interface OrderAffirm {
		/** @param autoBookingNeedVip 1 以后自动订购，0 每章确认 */
		void buy(int autoBookingNeedVip);
	}

	private final OrderAffirm orderAffirm;
	private final CheckBox autoBuy;

	public OrderAddirmDialog(Context context, int theme) {
		super(context, theme);
		orderAffirm = (OrderAffirm) context;
		setContentView(R.layout.order_affirm);
		autoBuy = (CheckBox) findViewById(R.id.orderAutoBuy);
		findViewById(R.id.orderBuy).setOnClickListener(this);
		findViewById(R.id.orderCancel).setOnClickListener(this);
	}

	/** bookingClass 1 为全本订购，0 为按章订购 */
	public void setBookInfo(String title, int words, int price, int money, int giveMoney, int bookingClass) {
		showBookInfo(this, title, words, price, money, giveMoney, bookingClass);
	}

	/**
	 * Static with package access so RechargeWayDialog can fill its own layout the same way; any
	 * dialog passed in must hold the orderTitle, orderInfo and orderBalance TextViews.
	 */
	static void showBookInfo(Dialog d, String title, int words, int price, int money, int giveMoney, int bookingClass) {
		((TextView) d.findViewById(R.id.orderTitle)).setText(bookingClass == 1 ? "订购全本" : "订购章节");
		((TextView) d.findViewById(R.id.orderInfo)).setText(title + "（" + words + "字）\n价格：" + price + "书币");
		((TextView) d.findViewById(R.id.orderBalance)).setText(d.getContext().getString(R.string.b_balance2, money, giveMoney));
	}

	@Override
	public void onClick(View v) {
		// Dismissing first means the dialog closes whichever button was tapped, before buy runs.
		dismiss();
		if (v.getId() == R.id.orderBuy) {
			// A checked box sends 1, otherwise 0.
			orderAffirm.buy(autoBuy.isChecked() ? 1 : 0);
		}
	}
}
