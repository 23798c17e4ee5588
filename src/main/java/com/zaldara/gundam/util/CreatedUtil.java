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
        // A time in the future gives a negative difference, which falls into the first branch.
        long difference = current - time;
        if (difference < MINUTE) {
            return "刚刚";
        } else if (difference < HOURE) {
            return new StringBuilder(String.valueOf(difference / MINUTE))
                    .append("分钟前").toString();
        } else if (difference < DAY) {
            return new StringBuilder(String.valueOf(difference / HOURE))
                    .append("小时前").toString();
        } else if (difference < TWO_DAYS) {
            return "昨天";
        } else if (difference < TEN_DAYS) {
            return new StringBuilder(String.valueOf(difference / DAY)).append(
                    "天前").toString();
        }

        // From 10 days on, the date is shown in the device's default time zone; Calendar.MONTH is
        // zero-based, hence +1.
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(time);
        return String.format(Locale.getDefault(), "%d年%d月%d日",
                c.get(Calendar.YEAR),
                c.get(Calendar.MONTH) + 1,
                c.get(Calendar.DAY_OF_MONTH));
    }
}
