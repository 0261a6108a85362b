/*
 * Turns timestamp strings into short relative Chinese labels and measures the gaps between
 * timestamps. format and formatShort parse the string to get the elapsed time, then choose a label
 * from the first band that matches: under a minute, under an hour, today, yesterday, the day
 * before, the same year, or else the full date. The two methods differ only in how they cut month,
 * day, hour and minute out of the text. formatLong only reshapes an ISO-like string, and timeSpace
 * returns whole seconds between two full timestamps.
 */
package com.pelsanor.tools;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class FormatTime {
	public static String format(String time) {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");

		Date date = null;
		try {
			date = formatter.parse(time);
		} catch (ParseException e) {
			e.printStackTrace();
		}

		Date now = new Date();
		long time_space = now.getTime() - date.getTime();
		// The fixed offsets need zero-padded fields as in yyyy-MM-dd HH:mm: characters 0-3 hold
		// the year, 5-6 the month, 8-9 the day, 11-12 the hour and 14-15 the minute.
		String year = time.substring(0, 4);
		String month = time.substring(5, 7);
		String day = time.substring(8, 10);
		String hours = time.substring(11, 13);
		String minute = time.substring(14, 16);

		String return_time = null;
		// The bands are checked in order on the milliseconds elapsed. A gap of 150000 ms is past
		// 60000 but under 3600000, so it gives 150000 / 60000 = 2 minutes ago.
		if (time_space < (long) 60000) {
			return_time = "刚刚";
		} else if (time_space < (long) 3600000) {
			return_time = time_space / 60000 + "分钟前";
		} else if (time_space < (long) (60000 * 1440)
				&& date.getDate() == now.getDate()) {
			// getDate is the day of the month. This band therefore needs under 24 hours elapsed
			// and the same day of the month, so a time 23 hours back across midnight fails it and
			// falls through to the yesterday test.
			return_time = "今天" + hours + ":" + minute;
		} else if (time_space < (long) (60000 * 2880)
				&& date.getDate() == new Date(now.getTime() - 86400000L).getDate()) {
			// The yesterday and day-before tests compare with the day of the month one and two
			// 86400000 ms days back, within 48 and 72 hours of elapsed time respectively.
			return_time = "昨天" + hours + ":" + minute;
		} else if (time_space < (long) (60000 * 4320)
				&& date.getDate() == new Date(now.getTime() - 172800000L).getDate()) {
			return_time = "前天" + hours + ":" + minute;
		} else if (date.getYear() == now.getYear()) {
			return_time = month+"月"+ day+"日 " + hours + ":" + minute;
		}else{
			// A time in another year shows only year, month and day, with a trailing space and no
			// time.
			return_time = year+"年"+ month+"月"+ day+"日 ";
		}

		return return_time + "";
	}

	/*
	 * 对于传入的时间格式必须类似于这样：2007-02-21 00:00
	 */
	public static String formatShort(String time) {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		Date date = null;
		try {
			date = formatter.parse(time);
		} catch (ParseException e) {
			e.printStackTrace();
		}

		// 当前时间
		Date now = new Date();

		long time_space = now.getTime() - date.getTime();

		String year = time.substring(0, 4);
		// Month and day are cut at the first and last hyphens and at the space, so unpadded parts
		// are kept as written: a one-digit month "2" stays "2".
		String month = time.substring(time.indexOf("-") + 1, time
				.lastIndexOf("-"));
		String day = time.substring(time.lastIndexOf("-") + 1, time
				.indexOf(" "));
		// Minute runs from the first colon to the next colon or the end, so a seconds part may be
		// there or not, e.g. "2007-02-21 08:05" and "2007-02-21 08:05:00" give "05".
		String hours = time.substring(time.indexOf(" ") + 1, time.indexOf(":"));
		String minute = time.substring(time.indexOf(":") + 1).split(":")[0];

		String return_time = "";

		// 1分钟之内显示为刚刚
		// 60分钟之内显示分钟前
		// 三天之内显示今天、昨天、前天加时间
		// 同一年显示月日时分，否则显示年月日

		if (time_space < (long) 60000) {
			return_time = "刚刚";
		} else if (time_space < (long) 3600000) {
			return_time = time_space / 60000 + "分钟前";
		} else if (time_space < (long) (60000 * 1440)
				&& date.getDate() == now.getDate()) {
			return_time = "今天" + hours + ":" + minute;
		} else if (time_space < (long) (60000 * 2880)
				&& date.getDate() == new Date(now.getTime() - 86400000L).getDate()) {
			return_time = "昨天" + hours + ":" + minute;
		} else if (time_space < (long) (60000 * 4320)
				&& date.getDate() == new Date(now.getTime() - 172800000L).getDate()) {
			return_time = "前天" + hours + ":" + minute;
		} else if (date.getYear() == now.getYear()) {
			return_time = month+"月"+ day+"日 " + hours + ":" + minute;
		}else{
			return_time = year+"年"+ month+"月"+ day+"日 ";
		}

		return return_time + "";
	}

	/*
	 * 对于传入的时间格式必须类似于这样：2013-02-25T15:25:21.217+08:00
	 */
	public static String formatLong(String time) {
		// Only the literal +08:00 offset is removed, so any other offset stays in the text. T
		// becomes three spaces.
		return time.replace("+08:00", "").replace("T","   ");
	}

	/**
	 * 计算两个时间相差的秒数
	 * 
	 * @param time_x
	 *            日期
	 * @param time_y
	 *            日期
	 */
	public static long timeSpace(String time_x, String time_y) {
		// Both strings must include seconds. For x at 10:00:30 and y at 10:00:00 on the same day
		// the result is 30, and the result is negative when x is earlier.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

		Date date_x = null;
		Date date_y = null;
		try {
			date_x = formatter.parse(time_x);
			date_y = formatter.parse(time_y);
		} catch (ParseException e) {
			e.printStackTrace();
		}

		return (date_x.getTime() - date_y.getTime()) / 1000;
	}
}
