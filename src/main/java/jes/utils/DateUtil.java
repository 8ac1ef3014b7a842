/*
 * Date helpers built on Calendar and SimpleDateFormat in the JVM default time zone; each call
 * creates its own formatter, so no formatter is shared between threads.
 */
package jes.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 日期工具，日期均以字符串处理（yyyy-MM-dd）
 */
public class DateUtil {

	private static String format(Calendar c, String pattern) {
		return new SimpleDateFormat(pattern).format(c.getTime());
	}

	/** 今天，yyyy-MM-dd */
	public static String getToday() {
		return format(Calendar.getInstance(), "yyyy-MM-dd");
	}

	/** 今天，yyyyMMdd */
	public static String getToday2() {
		return format(Calendar.getInstance(), "yyyyMMdd");
	}

	/** 当前时间，yyyy-MM-dd HH:mm:ss */
	public static String getNowTime() {
		return format(Calendar.getInstance(), "yyyy-MM-dd HH:mm:ss");
	}

	/** 今天是本月第几日 */
	public static int getTodayDay() {
		return Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
	}

	/** 当前月份（1-12） */
	public static String getMonth() {
		return String.valueOf(Calendar.getInstance().get(Calendar.MONTH) + 1);
	}

	/** date所在月的最后一天，按pattern解析和输出 */
	public static String getLastDay(String date, String pattern) {
		Calendar c = Calendar.getInstance();
		c.setTime(formatJavaDateTime(date, pattern));
		// getActualMaximum gives the real length of that month, e.g. 28 or 29 for February.
		c.set(Calendar.DAY_OF_MONTH, c.getActualMaximum(Calendar.DAY_OF_MONTH));
		return format(c, pattern);
	}

	/** 一个月前的今天，yyyy-MM-dd */
	public static String getLastMonthDay() {
		Calendar c = Calendar.getInstance();
		// Calendar clamps to the shorter month, so one month back from the 31st lands on the 30th
		// or on the end of February.
		c.add(Calendar.MONTH, -1);
		return format(c, "yyyy-MM-dd");
	}

	// n天前（今天减n天）：FeedbackMailService/getPre10DataDateList取前n天，ReportGenerationTaskTemplate把23:50后的时点算作前一天的，当天即视为已到
	public static String getOffsetDay(int n) {
		Calendar c = Calendar.getInstance();
		// A negative n gives a date in the future.
		c.add(Calendar.DAY_OF_MONTH, -n);
		return format(c, "yyyy-MM-dd");
	}

	/** 按pattern把文本解析为日期，格式不符抛IllegalArgumentException */
	public static Date formatJavaDateTime(String text, String pattern) {
		SimpleDateFormat sdf = new SimpleDateFormat(pattern);
		// Non-lenient parsing rejects out-of-range fields such as month 13 instead of rolling them
		// into the next year.
		sdf.setLenient(false);
		try {
			return sdf.parse(text);
		} catch (ParseException e) {
			throw new IllegalArgumentException("日期格式应为" + pattern + "：" + text, e);
		}
	}
}
