/*
 * Extends the task key with a status and a template name, so one object carries taskTmpKey,
 * buocmonth and these two String properties.
 */
package jes.ioc.entity.fal;

public class T3rTaskImp extends T3rTaskImpKey {

	private String status;
	private String taskTemplateName;
	
	public String getTaskTemplateName() {
		return taskTemplateName;
	}
	public void setTaskTemplateName(String taskTemplateName) {
		this.taskTemplateName = taskTemplateName;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
}
