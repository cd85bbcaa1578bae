/*
 * Read-only holder for a prepared pay order: app id, partner id, prepay id, nonce, timestamp,
 * package string and signature, all strings. The getter names are lowercase after get, such as
 * getprepayid and getpackageStr.
 */
package com.bridania.entities;

/**
 * 微信支付预下单信息（GetWXPayInfo，带 timestamp）
 */
public class AppWXPayEntity {
    private String appid;
    private String partnerid;
    private String prepayid;
    private String noncestr;
    private String timestamp;
    private String packageStr;
    private String sign;

    public String getappid() {
        return appid;
    }

    public String getpartnerid() {
        return partnerid;
    }

    public String getprepayid() {
        return prepayid;
    }

    public String getnoncestr() {
        return noncestr;
    }

    public String gettimestamp() {
        return timestamp;
    }

    public String getpackageStr() {
        return packageStr;
    }

    public String getsign() {
        return sign;
    }
}
