/*
 * Subtracts two decimal strings exactly with BigDecimal before converting to double, so "0.3"
 * minus "0.1" gives 0.2.
 */
package com.eltabex.sdk.base.util;

import java.math.BigDecimal;

public class CommonUtil {

    /** a - b，按十进制精确计算 */
    public static double sub(String a, String b) {
        return new BigDecimal(a).subtract(new BigDecimal(b)).doubleValue();
    }
}
