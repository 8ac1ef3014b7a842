/*
 * Lists the reporting frequencies, each with a one-letter code and a Chinese display name, and
 * maps codes back to constants.
 */
package jes.tools.frequence;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * 报送频度类型，代码（getValueString）存于T3R_TASK_CONF.FREQUENCY
 */
public enum FrequenceType {

	/** 日 */
	DAY("D", "日"),
	/** 周（周一至周日） */
	WEEK("W", "周"),
	/** 旬（1-10日、11-20日、21日-月末） */
	TENDAY("T", "旬"),
	/** 月 */
	MONTH("M", "月"),
	/** 季 */
	QUARTER("Q", "季"),
	/** 半年 */
	HALFYEAR("H", "半年"),
	/** 年 */
	YEAR("Y", "年");

	/**
	 * Built once from values(), which returns a new array on each call; getAll hands out this
	 * unmodifiable list, so callers cannot change it.
	 */
	private static final List<FrequenceType> ALL = Collections.unmodifiableList(Arrays.asList(values()));

	private final String valueString;
	private final String cnName;

	private FrequenceType(String valueString, String cnName) {
		this.valueString = valueString;
		this.cnName = cnName;
	}

	/** 频度代码 */
	public String getValueString() {
		return valueString;
	}

	/** 中文名称 */
	public String getCnName() {
		return cnName;
	}

	/** 按频度代码取类型，未知代码返回null */
	public static FrequenceType getTypeByString(String value) {
		for (FrequenceType t : ALL) {
			// The match is exact and case-sensitive, so "d" or null returns null.
			if (t.valueString.equals(value)) {
				return t;
			}
		}
		return null;
	}

	/** 全部频度类型 */
	public static List<FrequenceType> getAll() {
		return ALL;
	}
}
