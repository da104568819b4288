/*
 * Parses server date strings and reformats them for display. Two private parsers back the public
 * methods. parseDay keeps only the text before the first space and reads it strictly as a date.
 * parseTime tries a full timestamp, then one without seconds, then a bare date. Both turn '/' into
 * '-' first and return null on failure, so callers fall back to "" or to the input unchanged.
 */
package com.weldato.shanshice.utils;

import android.text.TextUtils;

import com.weldato.shanshice.entity.EntityDate;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 日期转换工具：服务器时间为"yyyy-MM-dd HH:mm:ss"，日期为"yyyy-MM-dd"
 */
public class SSCtools {

	/**
	 * Indexed by Calendar.DAY_OF_WEEK minus 1, because Calendar numbers Sunday as 1 through
	 * Saturday as 7.
	 */
	private static final String[] WEEKS = { "周日", "周一", "周二", "周三", "周四", "周五", "周六" };

	/**
	 * 由每项的date填出day(几号，如"16")和time("yyyy-MM-dd")
	 * @note date为空时用dayTime
	 */
	public static void transformDate(List<EntityDate> dates) {
		if (dates == null) {
			return;
		}
		// "d" has no zero padding, so the 6th gives "6" rather than "06".
		SimpleDateFormat dayFormat = new SimpleDateFormat("d", Locale.CHINA);
		SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
		for (EntityDate entity : dates) {
			// An empty date falls back to dayTime; if both are empty, parseDay returns null.
			String text = TextUtils.isEmpty(entity.date) ? entity.dayTime : entity.date;
			Date date = parseDay(text);
			// An entry whose text cannot be parsed keeps its previous day and time values.
			if (date != null) {
				entity.day = dayFormat.format(date);
				entity.time = timeFormat.format(date);
			}
		}
	}

	/** "yyyy-MM-dd"(可带时间)是星期几，如"周一"；无法解析时返回"" */
	public static String getWeekOfDate(String day) {
		Date date = parseDay(day);
		if (date == null) {
			return "";
		}
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		return WEEKS[calendar.get(Calendar.DAY_OF_WEEK) - 1];
	}

	/** "yyyy-MM-dd HH:mm:ss" → "MM-dd HH:mm"（提醒时间） */
	public static String transformDateToString(String time) {
		return format(time, "MM-dd HH:mm");
	}

	/** "yyyy-MM-dd HH:mm:ss" → "yyyy-MM-dd"（发布日期） */
	public static String transformDateToDayString(String time) {
		return format(time, "yyyy-MM-dd");
	}

	private static String format(String time, String pattern) {
		if (TextUtils.isEmpty(time)) {
			return "";
		}
		Date date = parseTime(time);
		if (date == null) {
			// A non-empty time that cannot be parsed is returned as given rather than blanked.
			return time;
		}
		return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
	}

	/** 解析"yyyy-MM-dd HH:mm:ss"，不带秒或只有日期也可 */
	private static Date parseTime(String time) {
		// Replacing 'T' lets ISO-style values, which put a 'T' between date and time, match the
		// space-separated patterns.
		String text = time.trim().replace('/', '-').replace('T', ' ');
		// Patterns are tried longest first because parse(String) accepts a leading match. Trying
		// "yyyy-MM-dd" first would succeed on a full timestamp and drop its time.
		String[] patterns = { "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd" };
		for (String pattern : patterns) {
			try {
				SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.CHINA);
				// Strict parsing rejects out-of-range fields such as month 13 instead of rolling
				// them into the next year.
				format.setLenient(false);
				return format.parse(text);
			} catch (ParseException e) {
				// 换下一种格式
			}
		}
		return null;
	}

	/** 解析日期部分"yyyy-MM-dd"，忽略其后的时间 */
	private static Date parseDay(String day) {
		if (TextUtils.isEmpty(day)) {
			return null;
		}
		String text = day.trim().replace('/', '-');
		// Cutting at the first space drops any time part, so "yyyy-MM-dd HH:mm:ss" parses as its
		// date alone.
		int space = text.indexOf(' ');
		if (space > 0) {
			text = text.substring(0, space);
		}
		try {
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
			format.setLenient(false);
			return format.parse(text);
		} catch (ParseException e) {
			return null;
		}
	}
}
