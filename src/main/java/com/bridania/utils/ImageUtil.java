/*
 * Decodes through BitmapFactory and filters while scaling; a null decode result skips scaling and
 * is returned unchanged.
 */
package com.bridania.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class ImageUtil {
    /** 读取图片资源；width、height 都大于0时缩放到该尺寸，否则保持原尺寸 */
    public static Bitmap getImageFromResource(Context context, int resId, int width, int height) {
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resId);
        if (bitmap != null && width > 0 && height > 0) {
            return Bitmap.createScaledBitmap(bitmap, width, height, true);
        }
        return bitmap;
    }
}
