/*
 * Links a task template key to reportkeys, both single Strings held exactly as given, with no
 * splitting or checking done here.
 */
package jes.ioc.entity.fal;

/**
 * 任务模板中对应的报表关系
 *
 */
public class T3rTaskReport {
	
	private String reportkeys;
	private String taskTmpKey;
	
	public String getReportkeys() {
		return reportkeys;
	}
	public void setReportkeys(String reportkeys) {
		this.reportkeys = reportkeys;
	}
	public String getTaskTmpKey() {
		return taskTmpKey;
	}
	public void setTaskTmpKey(String taskTmpKey) {
		this.taskTmpKey = taskTmpKey;
	}
}
