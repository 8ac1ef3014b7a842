/*
 * Carries one task configuration as eighteen String properties, all exposed through plain getters
 * and setters with no logic between them. Every value, including flags, frequency and day offsets,
 * is kept as text, so any numeric or yes/no reading is done by the caller. Fields start as null
 * and setters accept any string, null or empty, without checks.
 */
package jes.ioc.entity.fal;

public class T3rTaskConf {

	private String taskTmpKey;//	任务class主键key	
	private String taskTmpName;//	任务class名称
	private String frequency;  //报送频率
	private String flag;
	private String startType;
	private String dependEtl;
	/**
	 * Stored as text, so a caller must parse it to a number before using it as an offset; an empty
	 * or non-numeric value is not rejected here.
	 */
	private String offsetDay;    //更新偏移天
	/**
	 * Also text rather than boolean, so which strings mean yes or no is not fixed by this class.
	 */
	private String taskautomatic;   //是否自动审批
	private String flowid;
	private String isanotherback;
	private String samelevelapproval;
	private String uplevelapproval;
	private String des;
	private String creator;
	/**
	 * createdate and modifydate are plain strings, so their format and any ordering by date depend
	 * on the code that sets them.
	 */
	private String createdate;
	private String modifier;
	private String modifydate;	
	/**
	 * userCname is an ordinary property like the rest; nothing in this class fills it from
	 * creator, modifier or any other field.
	 */
	private String userCname;
	public String getUserCname() {
		return userCname;
	}
	public void setUserCname(String userCname) {
		this.userCname = userCname;
	}
	public String getTaskTmpKey() {
		return taskTmpKey;
	}
	public void setTaskTmpKey(String taskTmpKey) {
		this.taskTmpKey = taskTmpKey;
	}
	public String getTaskTmpName() {
		return taskTmpName;
	}
	public void setTaskTmpName(String taskTmpName) {
		this.taskTmpName = taskTmpName;
	}
	public String getFrequency() {
		return frequency;
	}
	public void setFrequency(String frequency) {
		this.frequency = frequency;
	}
	public String getFlag() {
		return flag;
	}
	public void setFlag(String flag) {
		this.flag = flag;
	}
	public String getStartType() {
		return startType;
	}
	public void setStartType(String startType) {
		this.startType = startType;
	}
	public String getDependEtl() {
		return dependEtl;
	}
	public void setDependEtl(String dependEtl) {
		this.dependEtl = dependEtl;
	}
	public String getOffsetDay() {
		return offsetDay;
	}
	public void setOffsetDay(String offsetDay) {
		this.offsetDay = offsetDay;
	}
	public String getTaskautomatic() {
		return taskautomatic;
	}
	public void setTaskautomatic(String taskautomatic) {
		this.taskautomatic = taskautomatic;
	}
	public String getFlowid() {
		return flowid;
	}
	public void setFlowid(String flowid) {
		this.flowid = flowid;
	}
	public String getIsanotherback() {
		return isanotherback;
	}
	public void setIsanotherback(String isanotherback) {
		this.isanotherback = isanotherback;
	}
	public String getSamelevelapproval() {
		return samelevelapproval;
	}
	public void setSamelevelapproval(String samelevelapproval) {
		this.samelevelapproval = samelevelapproval;
	}
	public String getUplevelapproval() {
		return uplevelapproval;
	}
	public void setUplevelapproval(String uplevelapproval) {
		this.uplevelapproval = uplevelapproval;
	}
	public String getDes() {
		return des;
	}
	public void setDes(String des) {
		this.des = des;
	}
	public String getCreator() {
		return creator;
	}
	public void setCreator(String creator) {
		this.creator = creator;
	}
	public String getCreatedate() {
		return createdate;
	}
	public void setCreatedate(String createdate) {
		this.createdate = createdate;
	}
	public String getModifier() {
		return modifier;
	}
	public void setModifier(String modifier) {
		this.modifier = modifier;
	}
	public String getModifydate() {
		return modifydate;
	}
	public void setModifydate(String modifydate) {
		this.modifydate = modifydate;
	}
	
}
