/*
 * Holds one report version: its validity window, message template text, Excel template bytes and
 * field list. Report.getVersion asks isValidOn of each version. The check compares yyyy-MM-dd
 * strings lexically, which follows date order because the format is fixed-width.
 */
package jes.ioc.entity.uform;

import java.util.List;

/**
 * 报表版本（T30_REPORT_VERSION的一行）：有效期内的报文模板、Excel模板及报表字段
 */
public class Version {

	/** 有效期起止，yyyy-MM-dd；为空表示不限 */
	private final String startDate;

	private final String endDate;

	private final String vmTemplate;

	private final byte[] execlTamplate;

	/**
	 * UReportManager passes the same list instance to every version of a report.
	 */
	private final List<Col> cols;

	public Version(String startDate, String endDate, String vmTemplate, byte[] execlTamplate, List<Col> cols) {
		this.startDate = startDate;
		this.endDate = endDate;
		this.vmTemplate = vmTemplate;
		this.execlTamplate = execlTamplate;
		this.cols = cols;
	}

	/** 数据日期是否在START_DATE至END_DATE之内（含两端） */
	boolean isValidOn(String dataDate) {
		// A null bound is open. With start 2023-01-01 and end null, 2023-05-31 is valid and
		// 2022-12-31 is not.
		return (startDate == null || startDate.compareTo(dataDate) <= 0)
				&& (endDate == null || endDate.compareTo(dataDate) >= 0);
	}

	/** 报文模板（Velocity）文本VM_TEMPLATE */
	public String getVmTemplate() {
		return vmTemplate;
	}

	/** Excel模板EXECL_TAMPLATE */
	public byte[] getExeclTamplate() {
		return execlTamplate;
	}

	/** 报表字段，按SHOWSEQ排序 */
	public List<Col> getCols() {
		return cols;
	}
}
