/*
 * Singleton over the "main" preferences holding the install code under the key "mcode"; init must
 * be called first, or getInstance returns null.
 */
package com.bridania.local;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 本机安装码（首次启动时由 LoginHistory 生成）
 */
public class MainPreferences {
    private static MainPreferences instance;
    private final SharedPreferences sp;

    private MainPreferences(Context context) {
        sp = context.getSharedPreferences("main", Context.MODE_PRIVATE);
    }

    public static void init(Context context) {
        instance = new MainPreferences(context.getApplicationContext());
    }

    public static MainPreferences getInstance() {
        return instance;
    }

    public String getMCode() {
        return sp.getString("mcode", "");
    }

    public void setMCode(String mCode) {
        // apply saves in the background, so the new code can be read back at once but may not yet
        // be on disk.
        sp.edit().putString("mcode", mCode).apply();
    }
}
