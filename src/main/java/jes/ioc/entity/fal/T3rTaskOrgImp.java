/*
 * Pairs a task template key with an organisation id and a report date, all plain String properties
 * with no validation; reportDate is text, so its format is set by callers.
 */
package jes.ioc.entity.fal;

public class T3rTaskOrgImp {
	
	private String taskTmpKey;
	private String orgId;
	private String reportDate;
	public String getTaskTmpKey() {
		return taskTmpKey;
	}
	public void setTaskTmpKey(String taskTmpKey) {
		this.taskTmpKey = taskTmpKey;
	}
	public String getOrgId() {
		return orgId;
	}
	public void setOrgId(String orgId) {
		this.orgId = orgId;
	}
	public String getReportDate() {
		return reportDate;
	}
	public void setReportDate(String reportDate) {
		this.reportDate = reportDate;
	}
}
