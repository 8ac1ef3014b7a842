/*
 * Adds a reportDate to the same task-to-report link that T3rTaskReport holds; it does not extend
 * that class, so the two are not interchangeable and values must be copied field by field.
 */
package jes.ioc.entity.fal;

public class T3rTaskReportImp {
	
	private String taskTmpKey;
	private String reportkeys;
	private String reportDate;
	public String getTaskTmpKey() {
		return taskTmpKey;
	}
	public void setTaskTmpKey(String taskTmpKey) {
		this.taskTmpKey = taskTmpKey;
	}
	public String getReportkeys() {
		return reportkeys;
	}
	public void setReportkeys(String reportkeys) {
		this.reportkeys = reportkeys;
	}
	public String getReportDate() {
		return reportDate;
	}
	public void setReportDate(String reportDate) {
		this.reportDate = reportDate;
	}
	
}
