/*
 * Formats a count for display: below 10000 as plain digits, otherwise in units of 万 rounded to one
 * decimal. For example, 12345 gives 1.2万 and 20000 gives 2万.
 */
package com.zaldara.gundam.util;

public class CountUtil {
    public static String getCountText(long count) {
        if (count < 10000) {
            return String.valueOf(count);
        } else {
            double temp = count / (double) 10000;
            StringBuilder builder = new StringBuilder(
                    String.valueOf((double) Math.round(temp * 10) / 10))
                    .append("万");
            return builder.toString().replace(".0", "");
        }
    }
}
