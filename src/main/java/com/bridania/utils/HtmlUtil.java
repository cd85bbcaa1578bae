/*
 * Flattens the Spanned result of the platform Html parser with toString and trims whitespace from
 * both ends.
 */
package com.bridania.utils;

import android.text.Html;

public class HtmlUtil {
    /** 去掉 HTML 标签和实体，保留段落换行；null 返回 "" */
    @SuppressWarnings("deprecation")
    public static String getTextFromHtml(String html) {
        if (html == null) {
            return "";
        }
        return Html.fromHtml(html).toString().trim();
    }
}
