/*
 * Renders payment log rows, choosing one of three HTML string templates for the info line based on
 * the entry's package value and pay id.
 */
package com.bridania.adapter;

import android.content.Context;
import android.text.Html;

import com.bridania.R;
import com.bridania.entities.AppPaymentLog;

/**
 * description: 支付记录适配器类
 */

public class PayHistoryAdapter extends CommonAdapter<AppPaymentLog> {

    public PayHistoryAdapter(Context context) {
        super(context,R.layout.pay_history_item);
    }

    @Override
    public void convert(ViewHolder holder, AppPaymentLog appPaymentLog, int position) {
        holder.setText(R.id.tvDate,appPaymentLog.getPayDate());
        // A positive package value takes precedence over the pay id test below. Every template
        // goes through Html.fromHtml, so markup in the string resource shows as styled text.
        if(appPaymentLog.getPayUsedClass()>0){
            holder.setText(R.id.tvInfo, Html.fromHtml(context.getString(R.string.pay_history_paybao,appPaymentLog.getComment())));
        }else {
            if (appPaymentLog.getPayId()>=100){
            // 表示赠送
                holder.setText(R.id.tvInfo, Html.fromHtml(context.getString(R.string.pay_history_give, appPaymentLog.getBookMoney(), appPaymentLog.getPayClass())));
            }else{
                holder.setText(R.id.tvInfo, Html.fromHtml(context.getString(R.string.pay_history_pay, appPaymentLog.getBookMoney(), appPaymentLog.getBookMoneyGive(), appPaymentLog.getPayClass())));
            }
        }
    }
}
