package com.zaldara.gundam.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtil {

	private static final String DATE_PATTERN = "yyyy-MM-dd";

	private static final String[] CONSTELLATIONS = {
			"摩羯座", "水瓶座", "双鱼座", "白羊座", "金牛座", "双子座",
			"巨蟹座", "狮子座", "处女座", "天秤座", "天蝎座", "射手座", "摩羯座" };

	/** First day of the next sign in each month: from Jan 20 it is 水瓶座, and so on. */
	private static final int[] CONSTELLATION_EDGE_DAYS = { 20, 19, 21, 20, 21, 22, 23, 23, 23, 24, 23, 22 };

	public static Date getDateByTime(long time) {
		return new Date(time);
	}

	/**
	 * Parses "yyyy-MM-dd"; single-digit month and day are accepted, so "2003-1-1" works. Returns
	 * null when the text cannot be parsed.
	 */
	public static Date getDate(String text) {
		try {
			return new SimpleDateFormat(DATE_PATTERN).parse(text);
		} catch (ParseException e) {
			return null;
		}
	}

	public static String getDateStr(Date date, String pattern) {
		return new SimpleDateFormat(pattern).format(date);
	}

	/** Whole seconds between the two dates, whichever comes first. */
	public static long compareDate4Second(Date date1, Date date2) {
		return Math.abs(date2.getTime() - date1.getTime()) / 1000L;
	}

	/** Whole minutes between the two dates, whichever comes first. */
	public static long compareDate4Minute(Date date1, Date date2) {
		return Math.abs(date2.getTime() - date1.getTime()) / (60 * 1000L);
	}

	/** Whole hours between the two dates, whichever comes first. */
	public static long compareDate4Hour(Date date1, Date date2) {
		return Math.abs(date2.getTime() - date1.getTime()) / (60 * 60 * 1000L);
	}

	/**
	 * Whole years between the two dates, whichever comes first: a year counts only once its
	 * anniversary is reached, so 2003-01-01 to 2014-06-01 gives 11 and 2003-07-01 to 2014-06-01
	 * gives 10.
	 */
	public static long compareDate4Year(Date date1, Date date2) {
		Calendar start = Calendar.getInstance();
		Calendar end = Calendar.getInstance();
		if (date1.before(date2)) {
			start.setTime(date1);
			end.setTime(date2);
		} else {
			start.setTime(date2);
			end.setTime(date1);
		}
		int years = end.get(Calendar.YEAR) - start.get(Calendar.YEAR);
		start.add(Calendar.YEAR, years);
		if (start.after(end)) {
			years--;
		}
		return years;
	}

	/** The Chinese name of the zodiac sign of the day, for example 白羊座 for April 1. */
	public static String date2Constellation(Calendar time) {
		int month = time.get(Calendar.MONTH);
		int day = time.get(Calendar.DAY_OF_MONTH);
		return day < CONSTELLATION_EDGE_DAYS[month] ? CONSTELLATIONS[month] : CONSTELLATIONS[month + 1];
	}
}
