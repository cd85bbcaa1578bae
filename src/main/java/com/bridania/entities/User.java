/*
 * Plain data holder for the locally saved current user, with a getter and setter for each profile
 * field and no logic of its own. BookDetailChapterFragment treats a missing user, or an id of zero
 * or less, as not logged in, and InputCodeFragment sends this id along with its login and
 * bind-phone requests.
 */
package com.bridania.entities;

/**
 * 本地保存的当前用户（UserLocal）
 */
public class User {
    private int id;
    private String username;
    private String nickname;
    private String headportraitUrl;
    private String phone;
    private int uFrom;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getHeadportraitUrl() {
        return headportraitUrl;
    }

    public void setHeadportraitUrl(String headportraitUrl) {
        this.headportraitUrl = headportraitUrl;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public int getuFrom() {
        return uFrom;
    }

    public void setuFrom(int uFrom) {
        this.uFrom = uFrom;
    }
}
