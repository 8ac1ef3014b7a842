/*
 * Groups one report definition built by UReportManager.getReport: the form row's fields, its
 * primary-key column names and its versions, all held in final fields. getVersion walks the
 * versions in the order given, which is START_DATE descending. It returns the first version that
 * covers the data date, so the latest-starting valid version wins.
 */
package jes.ioc.entity.uform;

import java.util.List;

/**
 * 报表定义：T30_REPORT_FORM的一行及其主键字段、各版本
 */
public class Report {

	private final String reportKey;

	private final String regReportId;

	private final String reportName;

	private final String tableName;

	private final String mainTableFlag;

	private final String c4;

	private final String[] primaryKeys;

	/** 按START_DATE倒序 */
	private final List<Version> versions;

	public Report(String reportKey, String regReportId, String reportName, String tableName, String mainTableFlag,
			String c4, String[] primaryKeys, List<Version> versions) {
		this.reportKey = reportKey;
		this.regReportId = regReportId;
		this.reportName = reportName;
		this.tableName = tableName;
		this.mainTableFlag = mainTableFlag;
		this.c4 = c4;
		this.primaryKeys = primaryKeys;
		this.versions = versions;
	}

	/**
	 * 数据日期（yyyy-MM-dd）有效的版本，起始日期最晚的优先；没有则返回null
	 */
	public Version getVersion(String dataDate) {
		// This loop relies on the list order. With open-ended versions starting 2023-01-01 and
		// 2022-01-01, the date 2023-05-31 picks the 2023 version.
		for (Version version : versions) {
			if (version.isValidOn(dataDate)) {
				return version;
			}
		}
		return null;
	}

	public String getReportKey() {
		return reportKey;
	}

	public String getRegReportId() {
		return regReportId;
	}

	public String getReportName() {
		return reportName;
	}

	public String getTableName() {
		return tableName;
	}

	public String getMainTableFlag() {
		return mainTableFlag;
	}

	/** FAL流水号存储过程使用的报表代码（T30_REPORT_FORM.C4） */
	public String getC4() {
		return c4;
	}

	public String[] getPrimaryKeys() {
		return primaryKeys;
	}
}
