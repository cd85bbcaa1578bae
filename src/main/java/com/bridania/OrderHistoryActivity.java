/*
 * Lists the user's chapter purchases with the date and the coins and bonus coins spent, using the
 * paged-list base and the payment-history row layout.
 */
package com.bridania;

import android.text.Html;

import com.bridania.adapter.CommonAdapter;
import com.bridania.adapter.ViewHolder;
import com.bridania.comp.UserUtils;
import com.bridania.entities.AppExchangeLog;

/**
 * 订阅记录（getbooking）：买过的章节及所花书币、赠币
 */
public class OrderHistoryActivity extends AccountListActivity<AppExchangeLog> {

    @Override
    protected int getTitleRes() {
        return R.string.acc_order_history;
    }

    @Override
    protected CommonAdapter<AppExchangeLog> createAdapter() {
        return new CommonAdapter<AppExchangeLog>(this, R.layout.pay_history_item) {
            @Override
            public void convert(ViewHolder holder, AppExchangeLog item, int position) {
                holder.setText(R.id.tvDate, item.getBookDate());
                holder.setText(R.id.tvInfo, Html.fromHtml(getString(R.string.acc_order_item, item.getBookName(),
                        item.getChapterName(), item.getBookMoney(), item.getBookMoneyGive())));
            }
        };
    }

    @Override
    protected Object loadPage(int page) {
        // The server reply goes to the base unchanged, so it has to be a row list, a ZheStatus or
        // null.
        return UserUtils.getExchangeLog(uid, page, PAGE_SIZE, 0);
    }
}
