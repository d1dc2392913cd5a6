/*
 * Maps a contact name to its index letter, and that letter to a number used for sorting. One
 * instance is created eagerly and shared.
 */
package com.ixdedex.mobiletalk.util;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;

/**
 * 拼音工具：联系人按名字拼音首字母分组、排序
 */
public class PinyinHelper {
    private static final PinyinHelper instance = new PinyinHelper();

    public static PinyinHelper getInstance() {
        return instance;
    }

    /**
     * 名字首字母：拉丁字母取其大写，汉字取拼音首字母（多音字取第一个读音），其余（空名、数字、符号）为 "#"
     */
    public String getFirstLetter(String name) {
        if (TextUtils.isEmpty(name)) {
            return "#";
        }
        char first = name.charAt(0);
        // Returns null for a character that is not Chinese, so a Latin first letter goes on
        // unchanged. For "张" the first reading "zhang1" gives 'z'.
        String[] pinyins = net.sourceforge.pinyin4j.PinyinHelper.toHanyuPinyinStringArray(first);
        if (pinyins != null && pinyins.length > 0) {
            first = pinyins[0].charAt(0);
        }
        first = Character.toUpperCase(first);
        return first >= 'A' && first <= 'Z' ? String.valueOf(first) : "#";
    }

    /**
     * 首字母的字符编码，用于排序，例如 "A" 为 65
     */
    public int getLetterCode(String letter) throws UnsupportedEncodingException {
        // "#" gives 35, below 'A' at 65, so "#" entries sort before the letters. An empty string
        // throws ArrayIndexOutOfBoundsException.
        return letter.getBytes("US-ASCII")[0];
    }
}
