package com.bridania.utils;

/**
 * Helpers for single-character checks and conversion; both work on one UTF-16 char.
 */
public class CharConverter {

    /**
     * 将汉字转换成Unicode code.
     */
    public static String chinChar2UnicodeStr(char chinChar) {
        // Lowercase hex with no leading zeros or prefix, e.g. '中' (0x4E2D) gives "4e2d".
        return Integer.toHexString(chinChar);
    }

    /**
     * @param chinChar
     * @return whether the param is Chinese-characters return true if chinChar
     *         is Chinese-character
     */
	public static boolean isChineseCharacter(char chinChar) {
        // 根据字节码判断
        return chinChar >= 0x4e00 && chinChar <= 0x9fa5;
    }

}
