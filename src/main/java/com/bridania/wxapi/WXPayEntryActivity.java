package com.bridania.wxapi;

/**
 * 微信支付的结果由微信交给本页（类名是微信约定的）；处理同 WXEntryActivity：支付成功记下 WXPaySuccess
 */
public class WXPayEntryActivity extends WXEntryActivity {
}
