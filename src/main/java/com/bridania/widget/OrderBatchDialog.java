/*
 * Batch purchase in which every price quote and purchase runs on a new thread. A radio change or a
 * setBookInfo call sends a quote request; buy sends the purchase. Answers come back through the
 * Handler to the thread that built the dialog. There, showResult shows the quote and enables buy
 * only when both balances cover it, or on a successful purchase toasts, closes and asks the host
 * for the bought chapters. The host Context must implement RechargeWay.
 */
package com.bridania.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.bridania.R;
import com.bridania.comp.BookDetailUtils;
import com.bridania.entities.AppBookingInfo;
import com.bridania.entities.ZheStatus;
import com.bridania.entities.constant.StatusCodeConstant;
import com.bridania.local.UserLocal;

/**
 * 批量购买：选章数后询价（batchbooking c=0），确认后购买（c=1），成功后由 RechargeWay 下载已购章节
 */
public class OrderBatchDialog extends Dialog implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {

	public interface RechargeWay {
		void GetBatchChapterDetail(int count);
	}

	private final RechargeWay rechargeWay;
	/**
	 * Bound to the Looper of the thread that builds the dialog; worker answers are posted through
	 * it so the views are only touched there.
	 */
	private final Handler handler = new Handler();
	private final TextView info, balance;
	private final View buy;
	/**
	 * count is the batch size sent to the server; it stays 10 until a radio button changes it.
	 */
	private int bookId, chapterId, count = 10;

	public OrderBatchDialog(Context context, int theme) {
		super(context, theme);
		rechargeWay = (RechargeWay) context;
		setContentView(R.layout.order_batch);
		info = (TextView) findViewById(R.id.orderInfo);
		balance = (TextView) findViewById(R.id.orderBalance);
		buy = findViewById(R.id.orderBuy);
		buy.setOnClickListener(this);
		findViewById(R.id.orderCancel).setOnClickListener(this);
		((RadioGroup) findViewById(R.id.batchCount)).setOnCheckedChangeListener(this);
	}

	/** 从 chapterId 这一章起购买，每次显示前调用，随即询价 */
	public void setBookInfo(int bookId, int chapterId) {
		this.bookId = bookId;
		this.chapterId = chapterId;
		request(false);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		count = checkedId == R.id.batch100 ? 100 : checkedId == R.id.batch50 ? 50 : 10;
		request(false);
	}

	@Override
	public void onClick(View v) {
		if (v == buy) {
			request(true);
		} else {
			dismiss();
		}
	}

	private void request(final boolean confirm) {
		// Buy stays disabled while a request is in flight, so a second purchase cannot go out
		// before the answer; showResult enables it again only for an affordable quote.
		buy.setEnabled(false);
		info.setText(confirm ? "正在购买…" : "正在获取价格…");
		// Fields are copied to finals before the thread starts, so a later radio change cannot
		// alter what this request sends.
		final int bid = bookId, cid = chapterId, tot = count, uid = UserLocal.getInstance().getUser().getId();
		new Thread(new Runnable() {
			@Override
			public void run() {
				final Object result = confirm ? BookDetailUtils.BatchBooking(bid, cid, uid, tot)
						: BookDetailUtils.BatchBookingGetInfo(bid, cid, uid, tot);
				handler.post(new Runnable() {
					@Override
					public void run() {
						// Answers for an older batch size are dropped: with 10 selected while a
						// request for 50 is still running, the late answer for 50 no longer
						// matches count and is ignored.
						if (tot == count) {
							showResult(result, tot);
						}
					}
				});
			}
		}).start();
	}

	private void showResult(Object result, int tot) {
		if (result instanceof AppBookingInfo) {
			AppBookingInfo b = (AppBookingInfo) result;
			// Paid and given balances add up: a price of 120 against 100 available and 30 given is
			// enough, but 131 is not.
			boolean enough = b.Price <= b.MoneyAvailable + b.MoneyGiveAvailable;
			info.setText("未购VIP章节" + b.Count + "章（" + b.Words + "字）\n价格：" + b.Price + "书币" + (enough ? "" : "\n余额不足，请先充值"));
			balance.setText(getContext().getString(R.string.b_balance2, b.MoneyAvailable, b.MoneyGiveAvailable));
			buy.setEnabled(enough);
		} else if (result instanceof ZheStatus && ((ZheStatus) result).getErrStatus() == StatusCodeConstant.CODE_SUCCESS) {
			Toast.makeText(getContext(), "成功购买" + ((ZheStatus) result).getObjCode() + "章", Toast.LENGTH_SHORT).show();
			dismiss();
			// tot is the size actually bought, not whatever the radio group shows now.
			rechargeWay.GetBatchChapterDetail(tot);
		} else {
			info.setText(result == null ? getContext().getString(R.string.error_network) : ((ZheStatus) result).getErrorMessage());
		}
	}
}
