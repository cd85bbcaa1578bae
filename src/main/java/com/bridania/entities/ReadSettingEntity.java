/*
 * Reading preferences stored in the read_setting SharedPreferences file. Each getter reads its key
 * with a fixed default, and each setter writes one key with apply(). Only the background is also
 * cached, in backgroudImage, which the constructor and readSetting fill and setBackgroudImage
 * updates together with storage. Instances made in different places see each other's writes
 * through the getters, but a cached background stays stale until readSetting runs.
 */
package com.bridania.entities;

import android.content.Context;
import android.content.SharedPreferences;

import com.bridania.R;

/**
 * 阅读设置，保存在 SharedPreferences 中。取值每次都从同一个 SharedPreferences 读，
 * 所以各处各自 new 出的实例看到的是同一份设置。
 */
public class ReadSettingEntity {
    /**
     * Keys in the read_setting file. Changing a string leaves values already saved under the old
     * key unread.
     */
    private static final String NIGHT = "night";
    private static final String BACKGROUND = "background";
    private static final String TEXT_COLOR = "textColor";
    private static final String INFO_TEXT_COLOR = "infoTextColor";
    private static final String FONT_SIZE = "fontSize";
    private static final String VERTICAL_SPACING = "verticalSpacing";
    private static final String BRIGHTNESS = "brightness";
    private static final String CHANGE_PAGE = "changePage";
    private static final String FULL_SCREEN = "fullScreen";
    private static final String VOLUME_KEY = "volumeKey";
    private static final String DISABLE_LIGHT = "disableLight";
    private static final String SCREEN_OFF_TIME = "screenOffTime";
    private static final String AUTO_DOWNLOAD_COUNT = "autoDownLoadCount";
    private static final String AUTO_PLAY = "autoPlay";

    /** 默认字色：深灰，配默认背景 reading_bg_4（风格一） */
    private static final int DEFAULT_TEXT_COLOR = 0xFF3A3529;

    private final SharedPreferences sp;

    /** 背景：资源id，reading_bg_4 为图片，其余为颜色 */
    public int backgroudImage;

    public ReadSettingEntity(Context context) {
        // Within one process, getSharedPreferences returns the same object for the same name. That
        // is why separate instances share values.
        sp = context.getSharedPreferences("read_setting", Context.MODE_PRIVATE);
        readSetting();
    }

    /** 重新读取（别处修改了设置之后） */
    public void readSetting() {
        // Only the background is cached; every other getter reads the preferences on each call.
        backgroudImage = getBackgroudImage();
    }

    public boolean IsOnNightMode() {
        return sp.getBoolean(NIGHT, false);
    }

    public boolean GetNightStatus() {
        // Gives the same result as IsOnNightMode.
        return IsOnNightMode();
    }

    public void setNightOn() {
        // apply() updates the in-memory value at once and writes to disk in the background, so an
        // immediate read sees the new value.
        sp.edit().putBoolean(NIGHT, true).apply();
    }

    public void setNightOff() {
        sp.edit().putBoolean(NIGHT, false).apply();
    }

    public int getBackgroudImage() {
        return sp.getInt(BACKGROUND, R.drawable.reading_bg_4);
    }

    public void setBackgroudImage(int backgroudImage) {
        // Sets the cache and storage together, so this instance stays consistent; other instances
        // need readSetting to pick it up.
        this.backgroudImage = backgroudImage;
        sp.edit().putInt(BACKGROUND, backgroudImage).apply();
    }

    public int getTextColor() {
        return sp.getInt(TEXT_COLOR, DEFAULT_TEXT_COLOR);
    }

    public void setTextColor(int color) {
        sp.edit().putInt(TEXT_COLOR, color).apply();
    }

    /** 页眉页脚等信息文字颜色 */
    public int getInfoTextColor() {
        // Uses the same default as the body text, so the information text starts in the same dark
        // grey.
        return sp.getInt(INFO_TEXT_COLOR, DEFAULT_TEXT_COLOR);
    }

    public void setInfoTextColor(int color) {
        sp.edit().putInt(INFO_TEXT_COLOR, color).apply();
    }

    /** 字号（像素），20 到 70 */
    public int getFontSize() {
        // Defaults to 40. The 20 to 70 range is not checked here; setFontSize stores any int as
        // given.
        return sp.getInt(FONT_SIZE, 40);
    }

    public void setFontSize(int size) {
        sp.edit().putInt(FONT_SIZE, size).apply();
    }

    /** 行间距（像素） */
    public int getVerticalSpacing() {
        return sp.getInt(VERTICAL_SPACING, 15);
    }

    public void setVerticalSpacing(int spacing) {
        sp.edit().putInt(VERTICAL_SPACING, spacing).apply();
    }

    /** 亮度 0 到 255，-1 表示跟随系统 */
    public int getBrightness() {
        // -1 is both the default and the follow-system value, so a fresh install follows system
        // brightness.
        return sp.getInt(BRIGHTNESS, -1);
    }

    public void setBrightness(int brightness) {
        sp.edit().putInt(BRIGHTNESS, brightness).apply();
    }

    /** 翻页方式 1 到 3（4 为自动滚屏，不保存） */
    public int getChangePage() {
        // Defaults to 1. setChangePage stores whatever value it is given.
        return sp.getInt(CHANGE_PAGE, 1);
    }

    public void setChangePage(int changePage) {
        sp.edit().putInt(CHANGE_PAGE, changePage).apply();
    }

    public boolean getShowfullscreen() {
        return sp.getBoolean(FULL_SCREEN, false);
    }

    public void setShowfullscreen(boolean full) {
        sp.edit().putBoolean(FULL_SCREEN, full).apply();
    }

    /** 音量键翻页 */
    public boolean getVolumekey() {
        // Volume-key paging defaults to on; the other boolean switches here default to off.
        return sp.getBoolean(VOLUME_KEY, true);
    }

    public void setVolumekey(boolean volumekey) {
        sp.edit().putBoolean(VOLUME_KEY, volumekey).apply();
    }

    /** 阅读时关闭按键灯 */
    public boolean getDisableLight() {
        return sp.getBoolean(DISABLE_LIGHT, false);
    }

    public void setDisableLight(boolean disable) {
        sp.edit().putBoolean(DISABLE_LIGHT, disable).apply();
    }

    /** 屏幕休眠：0 跟随系统，-1 常亮 */
    public int getScreenOffTime() {
        // Defaults to 0, following the system.
        return sp.getInt(SCREEN_OFF_TIME, 0);
    }

    public void setScreenOffTime(int time) {
        sp.edit().putInt(SCREEN_OFF_TIME, time).apply();
    }

    /** 预下载后续章节数 */
    public int getAutoDownLoadCount() {
        // Defaults to 3 chapters.
        return sp.getInt(AUTO_DOWNLOAD_COUNT, 3);
    }

    public void setAutoDownLoadCount(int count) {
        sp.edit().putInt(AUTO_DOWNLOAD_COUNT, count).apply();
    }

    /** 自动滚屏速度 1 到 10，越大越快 */
    public int getAutoPlayRealTime() {
        // Defaults to 5, inside the 1 to 10 range.
        return sp.getInt(AUTO_PLAY, 5);
    }

    public void setAutoPlayRealTime(int speed) {
        sp.edit().putInt(AUTO_PLAY, speed).apply();
    }
}
