/*
 * Turns a millisecond timestamp into a Chinese label measured against the current clock: just now,
 * minutes ago, hours ago, yesterday, or days ago. Past ten days it prints an absolute
 * year-month-day date in the default time zone.
 */
package com.zaldara.gundam.util;

import java.util.Calendar;
import java.util.Locale;

public class CreatedUtil {
    private static final long MINUTE = 1000 * 60;

    private static final long HOURE = MINUTE * 60;

    private static final long DAY = HOURE * 24;

    private static final long TWO_DAYS = DAY * 2;

    private static final long TEN_DAYS = DAY * 10;

    public static String getCreatedText(long time) {
        long current = System.currentTimeMillis();
        long difference = current - time;
        if (difference < MINUTE) {
            return "刚刚";
        } else if (difference < HOURE) {
            return difference / MINUTE + "分钟前";
        } else if (difference < DAY) {
            return difference / HOURE + "小时前";
        } else if (difference < TWO_DAYS) {
            return "昨天";
        } else if (difference < TEN_DAYS) {
            // Divisions truncate, so a difference of 3.9 days prints 3天前. A time in the future
            // gives a negative difference and lands in the first branch.
            return difference / DAY + "天前";
        }

        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(time);
        return String.format(Locale.getDefault(), "%d年%d月%d日",
                c.get(Calendar.YEAR),
                c.get(Calendar.MONTH) + 1,
                c.get(Calendar.DAY_OF_MONTH));
    }
}
