/*
 * Mutable bean for one T30_REPORT_FORM row. T30ReportformMapper fills it through BaseResultMap and
 * takes it back in updateByPrimaryKeySelective.
 */
package jes.ioc.entity.uform;

/**
 * T30_REPORT_FORM（报表定义）的一行
 */
public class T30Reportform {

	/**
	 * Primary key; updateByPrimaryKeySelective finds the row by this value.
	 */
	private String reportKey;
	private String regReportId;
	private String reportName;
	private String tableName;
	private String ssId;
	/**
	 * 'Y' marks a main table; the mapper's list and count queries return only such rows.
	 */
	private String mainTableFlag;
	/**
	 * UReportManager.getBussReportIds selects only rows where both this column and MAIN_TABLE_FLAG
	 * are 'Y'.
	 */
	private String bussFlag;
	/**
	 * CommonDao.getReportNamesBySsId lists only reports whose FLAG is 'Y', so this column decides
	 * which reports appear as page tabs.
	 */
	private String flag;
	private String frequency;
	private String mainTabId;
	private String mainTabCol;
	private String isrowfixup;
	/**
	 * UReportManager.getReport copies the same C4 column into Report, where FAL serial numbering
	 * reads it.
	 */
	private String c4;

	public String getReportKey() {
		return reportKey;
	}

	public void setReportKey(String reportKey) {
		this.reportKey = reportKey;
	}

	public String getRegReportId() {
		return regReportId;
	}

	public void setRegReportId(String regReportId) {
		this.regReportId = regReportId;
	}

	public String getReportName() {
		return reportName;
	}

	public void setReportName(String reportName) {
		this.reportName = reportName;
	}

	public String getTableName() {
		return tableName;
	}

	public void setTableName(String tableName) {
		this.tableName = tableName;
	}

	public String getSsId() {
		return ssId;
	}

	public void setSsId(String ssId) {
		this.ssId = ssId;
	}

	public String getMainTableFlag() {
		return mainTableFlag;
	}

	public void setMainTableFlag(String mainTableFlag) {
		this.mainTableFlag = mainTableFlag;
	}

	public String getBussFlag() {
		return bussFlag;
	}

	public void setBussFlag(String bussFlag) {
		this.bussFlag = bussFlag;
	}

	public String getFlag() {
		return flag;
	}

	public void setFlag(String flag) {
		this.flag = flag;
	}

	public String getFrequency() {
		return frequency;
	}

	public void setFrequency(String frequency) {
		this.frequency = frequency;
	}

	public String getMainTabId() {
		return mainTabId;
	}

	public void setMainTabId(String mainTabId) {
		this.mainTabId = mainTabId;
	}

	public String getMainTabCol() {
		return mainTabCol;
	}

	public void setMainTabCol(String mainTabCol) {
		this.mainTabCol = mainTabCol;
	}

	public String getIsrowfixup() {
		return isrowfixup;
	}

	public void setIsrowfixup(String isrowfixup) {
		this.isrowfixup = isrowfixup;
	}

	public String getC4() {
		return c4;
	}

	public void setC4(String c4) {
		this.c4 = c4;
	}
}
