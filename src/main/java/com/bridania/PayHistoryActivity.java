/*
 * Lists the user's recharges through the paged-list base, with PayHistoryAdapter for the rows and
 * the server reply passed to the base unchanged.
 */
package com.bridania;

import com.bridania.adapter.CommonAdapter;
import com.bridania.adapter.PayHistoryAdapter;
import com.bridania.comp.UserUtils;
import com.bridania.entities.AppPaymentLog;

/**
 * 充值记录（getcz）
 */
public class PayHistoryActivity extends AccountListActivity<AppPaymentLog> {

    @Override
    protected int getTitleRes() {
        return R.string.acc_pay_history;
    }

    @Override
    protected CommonAdapter<AppPaymentLog> createAdapter() {
        return new PayHistoryAdapter(this);
    }

    @Override
    protected Object loadPage(int page) {
        return UserUtils.getPaymentLog(uid, page, PAGE_SIZE);
    }
}
