/*
 * Formats dates for display and computes the home calendar's week range. Weekday names come from
 * SSCtools.getWeekOfDate, so an unparseable input yields an empty weekday rather than an error.
 */
package com.weldato.shanshice.utils;

import com.weldato.shanshice.entity.EntityDate;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 日期工具：首页日历和摇一摇时间
 */
public class DateUtil {

	/** 显示用的日期，如"2015年06月16日 周二" */
	public static String getDate(Date date) {
		// The date is formatted as "yyyy-MM-dd" first because that is the form getWeekOfDate
		// parses.
		String day = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(date);
		return new SimpleDateFormat("yyyy年MM月dd日", Locale.CHINA).format(date) + " "
				+ SSCtools.getWeekOfDate(day);
	}

	/**
	 * 首页日历一周的起止日期：六天前到今天
	 * @return {起始日, 结束日}，均为"yyyy-MM-dd"
	 */
	public static String[] getDayOfStartEnd() {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
		Calendar calendar = Calendar.getInstance();
		String end = format.format(calendar.getTime());
		// Going back 6 days gives a 7-day span that ends today; the 16th gives the 10th. Calendar
		// carries the subtraction across month and year boundaries.
		calendar.add(Calendar.DAY_OF_MONTH, -6);
		String start = format.format(calendar.getTime());
		return new String[] { start, end };
	}

	/** 每一天是星期几，顺序同dates，如"周一" */
	public static List<String> getWeeks(List<EntityDate> dates) {
		List<String> weeks = new ArrayList<String>();
		if (dates != null) {
			for (EntityDate date : dates) {
				// The time field filled by SSCtools.transformDate is preferred over the raw date.
				// Each entry adds exactly one string, possibly empty, so indexes stay aligned with
				// dates.
				weeks.add(SSCtools.getWeekOfDate(date.time != null ? date.time : date.date));
			}
		}
		return weeks;
	}

	/** 时间转为"yyyy-MM-dd HH:mm:ss" */
	public static String getStrFromDate(Date date) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(date);
	}
}
