/*
 * Null-safe emptiness checks and a rough test for HTML text.
 */
package com.eltabex.sdk.base.util;

/**
 * 文本工具
 */
public class TextUtil {

    public static boolean isEmpty(String s) {
        // A whitespace-only string counts as not empty.
        return s == null || s.length() == 0;
    }

    public static boolean isNotEmpty(String s) {
        return !isEmpty(s);
    }

    /** 以 "<" 开头或含有 "<html" 的文本视为网页 */
    public static boolean isHtml(String s) {
        // Leading whitespace is ignored for the "<" test, and the "<html" search is
        // case-insensitive, so " <div>" and text containing "<HTML>" both count.
        return s != null && (s.trim().startsWith("<") || s.toLowerCase().contains("<html"));
    }
}
