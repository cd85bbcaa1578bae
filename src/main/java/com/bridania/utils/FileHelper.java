/*
 * Reads, writes, checks and deletes per-chapter text files, all located through getFilePath, so
 * the path layout is decided in one place. Saving reports failure as a message string rather than
 * an exception. The static helpers stand apart from bookDir: they copy a file or stream to a path,
 * strip a path to its bare name, and make a file Uri for a new import.
 */
package com.bridania.utils;

import android.content.Context;
import android.net.Uri;

import com.bridania.MApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * 章节文件：应用 files 目录下 book/书ID/章节ID.txt
 */
public class FileHelper {
    /**
     * Fixed at construction from the context's files directory; every chapter path hangs under it.
     */
    private final File bookDir;

    public FileHelper(Context context) {
        bookDir = new File(context.getFilesDir(), "book");
    }

    public String getFilePath(int bookId, int chapterId) {
        return new File(new File(bookDir, String.valueOf(bookId)), chapterId + ".txt").getPath();
    }

    /**
     * isFile rather than exists, so a directory that happens to carry the chapter's name does not
     * count as a saved chapter.
     */
    public boolean isExist(int bookId, int chapterId) {
        return new File(getFilePath(bookId, chapterId)).isFile();
    }

    /**
     * 保存章节内容
     * @return 成功返回 ""，失败返回错误信息
     */
    public String createLocalChapter(int bookId, int chapterId, String content) {
        if (content == null) {
            return "章节内容为空，保存失败";
        }
        File file = new File(getFilePath(bookId, chapterId));
        File dir = file.getParentFile();
        // mkdirs is tried only when the book folder is missing, and a false return from it means
        // the folder could not be made, so nothing is written.
        if (!dir.isDirectory() && !dir.mkdirs()) {
            return "创建章节目录失败，请检查存储空间";
        }
        // FileOutputStream truncates an existing file, so saving a chapter again replaces it
        // rather than appending; the empty string returned below is what callers test for success.
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(content.getBytes(StandardCharsets.UTF_8));
            return "";
        } catch (IOException e) {
            e.printStackTrace();
            return "保存章节失败：" + e.getMessage();
        }
    }

    public void deleteChapter(int bookId, int chapterId) {
        // A missing file is not an error here, because the boolean from delete is dropped.
        new File(getFilePath(bookId, chapterId)).delete();
    }

    /** 复制文件，成功返回 true */
    public static boolean copyFile(String from, String to) {
        try {
            // The FileInputStream opened here is closed by the stream overload's
            // try-with-resources; a missing source file throws FileNotFoundException, which is an
            // IOException, so the result is false.
            return copyFile(new FileInputStream(from), to);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /** 把流写入文件并关闭流，成功返回 true */
    public static boolean copyFile(InputStream in, String to) {
        // Both the caller's stream and the output are closed on every exit, including failures;
        // read returns -1 at the end, and the > 0 test also stops on a zero-length read.
        try (InputStream is = in; OutputStream out = new FileOutputStream(to)) {
            byte[] buf = new byte[8192];
            int n;
            while ((n = is.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /** 路径中的文件名（不含目录和扩展名） */
    public static String getFileName(String path) {
        // Example: "/a/b/ch12.txt" gives "ch12"; ".txt" keeps its whole name because the dot must
        // sit past index 0; a path with no '/' gives lastIndexOf -1, so the substring starts at 0.
        String name = path.substring(path.lastIndexOf('/') + 1);
        int dot = name.lastIndexOf('.');
        return dot > 0 ? name.substring(0, dot) : name;
    }

    /** 选择文件时的输出Uri，目录无法创建时返回 null */
    public static Uri getOutputMediaFileUri() {
        File dir = new File(MApplication.getInstance().getFilesDir(), "import");
        if (!dir.isDirectory() && !dir.mkdirs()) {
            return null;
        }
        // The current time in milliseconds names the file, so two calls within the same
        // millisecond get the same Uri.
        return Uri.fromFile(new File(dir, System.currentTimeMillis() + ".txt"));
    }
}
