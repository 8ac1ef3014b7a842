/*
 * Holds taskTmpKey and buocmonth as Strings for T3rTaskImp to inherit; without equals or hashCode,
 * instances compare by identity.
 */
package jes.ioc.entity.fal;

public class T3rTaskImpKey {
	
	private String taskTmpKey;
	private String buocmonth;
	public String getTaskTmpKey() {
		return taskTmpKey;
	}
	public void setTaskTmpKey(String taskTmpKey) {
		this.taskTmpKey = taskTmpKey;
	}
	public String getBuocmonth() {
		return buocmonth;
	}
	public void setBuocmonth(String buocmonth) {
		this.buocmonth = buocmonth;
	}
}
