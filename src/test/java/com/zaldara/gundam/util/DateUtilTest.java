package com.zaldara.gundam.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.Date;

/** The comparisons behind the heartbeat's pacing, the product list's refresh and the years shown on profiles. */
public class DateUtilTest {

	@Test
	public void comparesWholeUnitsWhicheverDateComesFirst() {
		Date start = new Date(0);
		Date later = new Date(2 * 3600 * 1000L + 59 * 1000L);
		assertEquals(7259, DateUtil.compareDate4Second(later, start));
		assertEquals(120, DateUtil.compareDate4Minute(start, later));
		assertEquals(2, DateUtil.compareDate4Hour(later, start));
		assertEquals(11, DateUtil.compareDate4Year(DateUtil.getDate("2003-1-1"), DateUtil.getDate("2014-06-01")));
		assertEquals(10, DateUtil.compareDate4Year(DateUtil.getDate("2014-06-01"), DateUtil.getDate("2003-07-01")));
	}
}
