/*
 * Read-only user profile: id, names, phone, origin code, avatar URL, both balances and an expiry
 * date. Several getters keep the field's lowercase first letter, as in getuId and getniceName, so
 * callers must use those exact names.
 */
package com.bridania.entities;

/**
 * 服务器返回的用户信息（loginnew、loginbypass、loginqq/wb/wx、userinfo）
 */
public class AppUserInfo {
    private int uId;
    private String uName;
    private String niceName;
    private String uPhone;
    private int uFrom;
    private String logoUrl;
    private int totalMoney;
    private int totalGiveMoney;
    private String expireDate;

    public int getuId() {
        return uId;
    }

    public String getuName() {
        return uName;
    }

    public String getniceName() {
        return niceName;
    }

    public String getuPhone() {
        return uPhone;
    }

    public int getuFrom() {
        return uFrom;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public int getTotalMoney() {
        return totalMoney;
    }

    public int getTotalGiveMoney() {
        return totalGiveMoney;
    }

    public String getExpireDate() {
        return expireDate;
    }
}
