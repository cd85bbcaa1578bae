/*
 * Singleton over the "common" preferences for the reading channel sex and the first-read flag;
 * init must be called before getInstance.
 */
package com.bridania.local;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 通用本地设置：阅读频道性别、是否首次阅读
 */
public class CommonLocal {
    private static CommonLocal instance;
    private final SharedPreferences sp;

    private CommonLocal(Context context) {
        sp = context.getSharedPreferences("common", Context.MODE_PRIVATE);
    }

    public static void init(Context context) {
        instance = new CommonLocal(context.getApplicationContext());
    }

    public static CommonLocal getInstance() {
        return instance;
    }

    /** 1 男频，2 女频 */
    public int getSex() {
        // Defaults to 2 (female) until a channel is chosen.
        return sp.getInt("sex", 2);
    }

    public void setSex(int sex) {
        sp.edit().putInt("sex", sex).apply();
    }

    public boolean isFirstRead() {
        // true until setFirstRead(false) is saved.
        return sp.getBoolean("firstRead", true);
    }

    public void setFirstRead(boolean firstRead) {
        sp.edit().putBoolean("firstRead", firstRead).apply();
    }
}
