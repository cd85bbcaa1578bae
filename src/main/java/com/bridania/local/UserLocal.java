/*
 * Stores the current user and their balance fields in the private "user" SharedPreferences file,
 * behind one process-wide instance. init must run before getInstance, which returns null until
 * then. login writes every user field and getUser rebuilds a User from them. logout wipes the
 * whole file, including the balances and expDate, and then stores a guest.
 */
package com.bridania.local;

import android.content.Context;
import android.content.SharedPreferences;

import com.bridania.entities.User;

/**
 * 当前用户及余额。未登录过（连游客都没有）时 getUser() 返回 null
 */
public class UserLocal {
    private static final String ID = "id";
    private static final String USERNAME = "username";
    private static final String NICKNAME = "nickname";
    private static final String HEADPORTRAIT_URL = "headportraitUrl";
    private static final String PHONE = "phone";
    private static final String UFROM = "uFrom";

    /**
     * Replaced on every init call; all getInstance callers share the latest one.
     */
    private static UserLocal instance;
    private final SharedPreferences sp;

    private UserLocal(Context context) {
        sp = context.getSharedPreferences("user", Context.MODE_PRIVATE);
    }

    public static void init(Context context) {
        instance = new UserLocal(context.getApplicationContext());
    }

    public static UserLocal getInstance() {
        return instance;
    }

    public void login(User user) {
        // A null phone is stored as an empty string, the same default getUser reads back.
        sp.edit().putInt(ID, user.getId())
                .putString(USERNAME, user.getUsername())
                .putString(NICKNAME, user.getNickname())
                .putString(HEADPORTRAIT_URL, user.getHeadportraitUrl())
                .putString(PHONE, user.getPhone() == null ? "" : user.getPhone())
                .putInt(UFROM, user.getuFrom())
                .apply();
    }

    public User getUser() {
        // The ID key marks any stored user, guest included. After the first login or any logout it
        // is present, so null comes only before either has run.
        if (!sp.contains(ID)) {
            return null;
        }
        User user = new User();
        user.setId(sp.getInt(ID, 0));
        user.setUsername(sp.getString(USERNAME, null));
        user.setNickname(sp.getString(NICKNAME, null));
        user.setHeadportraitUrl(sp.getString(HEADPORTRAIT_URL, null));
        user.setPhone(sp.getString(PHONE, ""));
        user.setuFrom(sp.getInt(UFROM, 0));
        return user;
    }

    /** 退出登录：清掉当前用户及余额，换回游客（id 0，与首次安装时一样） */
    public void logout() {
        // clear drops moneyTotal, giveMoneyTotal and expDate too. The following login then writes
        // the guest, so getUser no longer returns null.
        sp.edit().clear().apply();
        User guest = new User();
        // The guest is marked with uFrom 10; its other fields are whatever a new User holds.
        guest.setuFrom(10);
        login(guest);
    }

    public void setNickname(String nickname) {
        sp.edit().putString(NICKNAME, nickname).apply();
    }

    public void setHeadportraitUrl(String url) {
        sp.edit().putString(HEADPORTRAIT_URL, url).apply();
    }

    /**
     * Reads 0 when the value was never set or was cleared by logout; getGiveMoneyTotal behaves the
     * same.
     */
    public int getMoneyTotal() {
        return sp.getInt("moneyTotal", 0);
    }

    public void setMoneyTotal(int moneyTotal) {
        sp.edit().putInt("moneyTotal", moneyTotal).apply();
    }

    public int getGiveMoneyTotal() {
        return sp.getInt("giveMoneyTotal", 0);
    }

    public void setGiveMoneyTotal(int giveMoneyTotal) {
        sp.edit().putInt("giveMoneyTotal", giveMoneyTotal).apply();
    }

    /** 包年到期日，空串表示未包年 */
    public String getExpDate() {
        return sp.getString("expDate", "");
    }

    public void setExpDate(String expDate) {
        sp.edit().putString("expDate", expDate).apply();
    }
}
