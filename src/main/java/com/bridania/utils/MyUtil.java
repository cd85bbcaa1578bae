/*
 * Small static helpers: short toasts from a string or a string resource id, and rough memory
 * figures in whole megabytes.
 */
package com.bridania.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.Toast;

public class MyUtil {
    /**
     * Toast显示封装
     */
    public static void showToast(Context ctx, int id) {
        String msg = ctx.getResources().getString(id);
        Toast.makeText(ctx, msg, Toast.LENGTH_SHORT).show();
    }

    public static void showToast(Context ctx, String msg) {
        Toast.makeText(ctx, msg, Toast.LENGTH_SHORT).show();
    }

    public static void log(String s) {
    }

    // 当前程序占用内存
    public static int getCurrentUseMemory() {
        // Heap in use (total minus free) is shifted right by 20, which is the floor of bytes / 1
        // MiB; 52,428,800 bytes gives 50.
        int memory = (int) ((Runtime.getRuntime().totalMemory() - Runtime
                .getRuntime().freeMemory()) >> 20);
        return memory;
    }

    public static int getBitmapMemory(Bitmap bm) {
        if (bm == null) {
            return 0;
        }
        int res = 0;
        // Bytes per pixel are 4 for ARGB_8888, 1 for ALPHA_8 and 2 for any other config; a
        // 1080x1920 ARGB_8888 bitmap is 8,294,400 bytes and is reported as 7.
        if (bm.getConfig() == Bitmap.Config.ARGB_8888) {
            res = (bm.getWidth() * bm.getHeight() << 2) >> 20;
        } else if (bm.getConfig() == Bitmap.Config.ALPHA_8) {
            res = (bm.getWidth() * bm.getHeight()) >> 20;
        } else {
            res = (bm.getWidth() * bm.getHeight() << 1) >> 20;
        }
        return res;
    }

}
