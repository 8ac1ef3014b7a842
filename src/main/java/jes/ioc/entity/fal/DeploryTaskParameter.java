/*
 * Holds the parameters of one data deployment run in plain mutable String fields. They are filled
 * either all at once by the eight-argument constructor or one by one through the setters. No field
 * is validated or defaulted, so every flag keeps whatever text the caller supplied, null included.
 */
package jes.ioc.entity.fal;

/**
 * 数据部署参数
 * 
 */
public class DeploryTaskParameter {

	private String ssId; // 所选系统

	private String taskTemplateId;// 任务模板类型

	private String dataDate; // 数据日期

	private String isInitAuto;//是否自动初始化

	/**
	 * Values are "0", "1" or "2"; the field stays a String, so a null or
	 * unlisted value is not rejected here.
	 */
	private String isEtlStaus; // 是否发布工作流，0代表不发布 1代表发布多个工作流 如果另外一个表，在一个表确认之后 连续发布工作流 2代表发布一个工作
	
	/**
	 * Kept as a String, so an empty string or any value besides the codes in the comment passes
	 * through unchanged; only the code that reads it decides how such a value is handled.
	 */
	private String selectiveTaskStatus; //自选任务的状态 0或null:执行         1:不执行
	
	private String loginUser;
	
	private String flowId;

	

	/**
	 * Leaves every field null; callers that use this constructor must set the fields they need
	 * before anything reads the object.
	 */
	public DeploryTaskParameter() {
		super();
	}

	/**
	 * Assigns the arguments in order with no checks; since all eight are Strings, swapping two of
	 * them at a call site still compiles and goes unnoticed.
	 */
	public DeploryTaskParameter(String ssId, String taskTemplateId,
			String dataDate, String isInitAuto, String isEtlStaus,
			String selectiveTaskStatus, String loginUser, String flowId) {
		super();
		this.ssId = ssId;
		this.taskTemplateId = taskTemplateId;
		this.dataDate = dataDate;
		this.isInitAuto = isInitAuto;
		this.isEtlStaus = isEtlStaus;
		this.selectiveTaskStatus = selectiveTaskStatus;
		this.loginUser=loginUser;
		this.flowId=flowId;
	}

	public String getFlowId() {
		return flowId;
	}

	public void setFlowId(String flowId) {
		this.flowId = flowId;
	}

	public String getLoginUser() {
		return loginUser;
	}

	public void setLoginUser(String loginUser) {
		this.loginUser = loginUser;
	}

	public String getSsId() {
		return ssId;
	}

	public void setSsId(String ssId) {
		this.ssId = ssId;
	}

	public String getTaskTemplateId() {
		return taskTemplateId;
	}

	public void setTaskTemplateId(String taskTemplateId) {
		this.taskTemplateId = taskTemplateId;
	}

	public String getDataDate() {
		return dataDate;
	}

	public void setDataDate(String dataDate) {
		this.dataDate = dataDate;
	}

	public String getIsInitAuto() {
		return isInitAuto;
	}

	public void setIsInitAuto(String isInitAuto) {
		this.isInitAuto = isInitAuto;
	}

	public String getIsEtlStaus() {
		return isEtlStaus;
	}

	public void setIsEtlStaus(String isEtlStaus) {
		this.isEtlStaus = isEtlStaus;
	}

	public String getSelectiveTaskStatus() {
		return selectiveTaskStatus;
	}

	public void setSelectiveTaskStatus(String selectiveTaskStatus) {
		this.selectiveTaskStatus = selectiveTaskStatus;
	}

}
