/*
 * Loads a chapter file into PageFactory by reading all bytes as UTF-8 and dropping a leading BOM.
 * When the trimmed content is non-empty hex whose length is a multiple of 32, it is replaced by
 * AesUtil.decrypt's result, unless that result is null. Any other content, including hex that
 * decrypts to null, is paginated as read, and setText returns to page 0.
 */
package com.bridania.readhelper;

import android.content.Context;

import com.bridania.comp.AesUtil;
import com.bridania.entities.ReadSettingEntity;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;

/**
 * 章节文件：下载的章节是 AesUtil 加密的十六进制文本，先解密；导入的 txt 是明文，原样读取。
 */
public class TxtPageFactory extends PageFactory {

    public TxtPageFactory(Context context, int width, int height, ReadSettingEntity setting, int sbarHeight) {
        super(context, width, height, setting, sbarHeight);
    }

    @Override
    public void openBook(String path) throws IOException {
        byte[] b;
        try (RandomAccessFile f = new RandomAccessFile(path, "r")) {
            b = new byte[(int) f.length()];
            f.readFully(b);
        }
        String s = new String(b, StandardCharsets.UTF_8);
        if (s.startsWith("\uFEFF")) s = s.substring(1);
        String t = s.trim();
        if (!t.isEmpty() && t.length() % 32 == 0 && t.matches("[0-9a-fA-F]+")) {
            String plain = AesUtil.decrypt(t);
            if (plain != null) s = plain;
        }
        setText(s);
    }
}
