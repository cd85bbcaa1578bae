/*
 * Turns a Uri from a file picker into a readable local path. A file Uri gives its path directly. A
 * content Uri gives the provider's _data path when this process can read that file. Otherwise the
 * content is copied into the app cache directory and the copy's path is returned.
 */
package com.bridania.comp;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.OpenableColumns;

import com.bridania.utils.FileHelper;

import java.io.File;

/**
 * 由选择文件返回的 Uri 得到本地文件路径
 */
public class GetFilePathFromUri {
    /**
     * file Uri 直接取路径；content Uri 先取其 _data 路径，取不到时把内容复制到缓存目录（保留文件名）。
     * @return 文件路径，失败返回 null
     */
    public static String getFileAbsolutePath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        // Schemes other than file and content are not handled and give null.
        if (!"content".equalsIgnoreCase(uri.getScheme())) {
            return null;
        }
        String name = null;
        try (Cursor c = context.getContentResolver().query(uri, null, null, null, null)) {
            if (c != null && c.moveToFirst()) {
                int i = c.getColumnIndex(MediaStore.MediaColumns.DATA);
                String path = i < 0 ? null : c.getString(i);
                // The _data path is used only if it is readable here; otherwise the display name
                // is kept for the copy below.
                if (path != null && new File(path).canRead()) {
                    return path;
                }
                i = c.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                name = i < 0 ? null : c.getString(i);
            }
        } catch (Exception e) {
            // A failed query is only logged. The copy is still tried, with the Uri's last path
            // segment as the name.
            e.printStackTrace();
        }
        if (name == null) {
            name = uri.getLastPathSegment();
        }
        // getName() keeps only the last part of the name, so a/b.txt becomes b.txt inside the
        // cache directory. With no name at all, the file is called import.txt.
        File out = new File(context.getCacheDir(), new File(name == null ? "import.txt" : name).getName());
        try {
            // copyFile's result decides the outcome. A false result, or an exception while opening
            // the stream, ends in null.
            if (FileHelper.copyFile(context.getContentResolver().openInputStream(uri), out.getPath())) {
                return out.getPath();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
