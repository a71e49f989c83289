package com.elrivia.be.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Exact decimal arithmetic for prices given as text.
 */
public class MathUtls {

    private static BigDecimal toDecimal(String value) {
        if (StringUtil.isEmpty(value)) return BigDecimal.ZERO;
        return new BigDecimal(value.trim());
    }

    public static BigDecimal add(String v1, String v2) {
        return toDecimal(v1).add(toDecimal(v2));
    }

    public static BigDecimal multiply(String v1, String v2) {
        return toDecimal(v1).multiply(toDecimal(v2));
    }

    /**
     * A money amount rounded half up to two decimals, e.g. "12.345" gives "12.35". Text that is
     * not a number is returned unchanged.
     */
    public static String getRounding(String value) {
        try {
            return toDecimal(value).setScale(2, RoundingMode.HALF_UP).toPlainString();
        } catch (NumberFormatException e) {
            return value;
        }
    }
}
