/*
 * Represents one reporting period as a start and end date for a FrequenceType. getInstance finds
 * the period holding a date, prev steps back one period, and getDataDate gives its last day;
 * SchedulerTaskRunner chains these to get the data date of the period before today's.
 */
package jes.tools.frequence;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.temporal.TemporalAdjusters;

/**
 * 某频度下的一个报送期，日期格式yyyy-MM-dd，数据日期为期末日
 */
public class Frequence {

	private static final DateTimeFormatter FORMAT = DateTimeFormatter.ofPattern("yyyy-MM-dd");

	private final FrequenceType type;
	/** 期初日 */
	private final LocalDate start;
	/** 期末日 */
	private final LocalDate end;

	private Frequence(FrequenceType type, LocalDate start, LocalDate end) {
		this.type = type;
		this.start = start;
		this.end = end;
	}

	/** 取包含date（yyyy-MM-dd）的报送期 */
	public static Frequence getInstance(String date, FrequenceType type) {
		return of(LocalDate.parse(date, FORMAT), type);
	}

	private static Frequence of(LocalDate d, FrequenceType type) {
		LocalDate monthStart = d.withDayOfMonth(1);
		switch (type) {
		case DAY:
			return new Frequence(type, d, d);
		case WEEK:
			// Weeks run Monday to Sunday, and previousOrSame keeps a Monday as it is.
			LocalDate monday = d.with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY));
			return new Frequence(type, monday, monday.plusDays(6));
		case TENDAY:
			if (d.getDayOfMonth() <= 10) {
				return new Frequence(type, monthStart, d.withDayOfMonth(10));
			} else if (d.getDayOfMonth() <= 20) {
				return new Frequence(type, d.withDayOfMonth(11), d.withDayOfMonth(20));
			}
			return new Frequence(type, d.withDayOfMonth(21), d.with(TemporalAdjusters.lastDayOfMonth()));
		case MONTH:
			return months(type, monthStart, 1);
		case QUARTER:
			// The quarter's first month is (month - 1) / 3 * 3 + 1, e.g. August: 7 / 3 = 2, and 2
			// * 3 + 1 = 7, July.
			return months(type, monthStart.withMonth((d.getMonthValue() - 1) / 3 * 3 + 1), 3);
		case HALFYEAR:
			return months(type, monthStart.withMonth(d.getMonthValue() <= 6 ? 1 : 7), 6);
		case YEAR:
			return months(type, monthStart.withMonth(1), 12);
		default:
			throw new IllegalArgumentException("频度类型未知：" + type);
		}
	}

	private static Frequence months(FrequenceType type, LocalDate start, int count) {
		// Start plus count months minus one day lets LocalDate handle month lengths and leap
		// years, e.g. a quarter starting on the 1st of July ends on the 30th of September.
		return new Frequence(type, start, start.plusMonths(count).minusDays(1));
	}

	/** 上一期 */
	public Frequence prev() {
		// The day before this period's start always lies in the previous period, so of() rebuilds
		// that period with the same type, e.g. a TENDAY period starting on the 11th steps back to
		// the 1st to 10th.
		return of(start.minusDays(1), type);
	}

	/** 数据日期：期末日，yyyy-MM-dd */
	public String getDataDate() {
		return end.format(FORMAT);
	}
}
