/*
 * Keeps per-book catalog data in the "catalog" preferences, keyed by the book id as a string. init
 * must run before getInstance, which returns null until then.
 */
package com.bridania.local;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 按书保存的目录信息，键为书id
 */
public class CatalogLocal {
    private static CatalogLocal instance;
    private final SharedPreferences sp;

    private CatalogLocal(Context context) {
        sp = context.getSharedPreferences("catalog", Context.MODE_PRIVATE);
    }

    public static void init(Context context) {
        instance = new CatalogLocal(context.getApplicationContext());
    }

    public static CatalogLocal getInstance() {
        return instance;
    }

    /** 书从书架删除时清掉它的目录信息 */
    public void remove(int bookId) {
        // apply writes in the background, so the call returns before the removal is saved to disk.
        sp.edit().remove(String.valueOf(bookId)).apply();
    }
}
