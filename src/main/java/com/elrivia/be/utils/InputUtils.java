package com.elrivia.be.utils;

/**
 * Checks on typed text.
 */
public class InputUtils {

    /**
     * True when the text holds an emoji or other symbol outside the characters the server
     * stores (surrogate pairs, dingbats, variation selectors and similar).
     */
    public static boolean containsEmoji(String source) {
        if (source == null) return false;
        for (int i = 0; i < source.length(); i++) {
            char c = source.charAt(i);
            if (Character.isSurrogate(c)
                    || (c >= 0x2600 && c <= 0x27BF)// 杂项符号、装饰符号
                    || (c >= 0x2300 && c <= 0x23FF)
                    || (c >= 0x2B00 && c <= 0x2BFF)
                    || (c >= 0xFE00 && c <= 0xFE0F)
                    || c == 0x200D || c == 0x20E3) {
                return true;
            }
        }
        return false;
    }
}
