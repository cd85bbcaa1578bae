// Stand-in for the iPaynow SDK's PreSignMessageUtil (not served by any registry): the order fields, joined into the text to sign.
package com.ipaynow.plugin.utils;

import android.text.TextUtils;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Comparator;

public class PreSignMessageUtil {
	public String appId, mhtOrderNo, mhtOrderName, mhtOrderAmt, mhtOrderDetail, mhtOrderStartTime, mhtReserved,
			notifyUrl, mhtOrderType, mhtCurrencyType, mhtOrderTimeOut, mhtCharset, payChannelType, consumerId,
			mhtSubAppId, consumerName, mhtLimitPay;

	/** name=value of every non-empty field, sorted by name, joined by '&'. */
	public String generatePreSignMessage() {
		Field[] fields = PreSignMessageUtil.class.getFields();
		Arrays.sort(fields, Comparator.comparing(Field::getName));
		StringBuilder sb = new StringBuilder();
		try {
			for (Field f : fields) {
				String value = (String) f.get(this);
				if (TextUtils.isEmpty(value)) continue;
				if (sb.length() > 0) sb.append('&');
				sb.append(f.getName()).append('=').append(value);
			}
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
		return sb.toString();
	}
}
