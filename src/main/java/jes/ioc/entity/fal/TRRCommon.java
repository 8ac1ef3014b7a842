/*
 * Gathers the shared workflow and submission fields of a report record: report and table identity,
 * filler and organisation, status, check and send states, package and feedback details, and
 * workflow instance data. Each field is a private property with a plain getter and setter and no
 * logic, so values start as null and are stored unchecked. Field declarations are interleaved with
 * accessors, which Java allows, and their order in the source has no effect.
 */
package jes.ioc.entity.fal;

/**
 * Shared report record fields.
 */
public class TRRCommon {
	/**
	 * The accessor name keeps the field's lowercase g, so under standard JavaBeans naming the
	 * derived property is gEdFlag, matching the field; renaming it getGEdFlag would turn the
	 * property into GEdFlag, and the same holds for the other g-prefixed fields such as gOpType
	 * and gPackageNum.
	 */
	public String getgEdFlag() {
		return gEdFlag;
	}
	public void setgEdFlag(String gEdFlag) {
		this.gEdFlag = gEdFlag;
	}
	//报表编号
	private String reportCode;
	public String getGbRecordNum() {
		return gbRecordNum;
	}
	public void setGbRecordNum(String gbRecordNum) {
		this.gbRecordNum = gbRecordNum;
	}
	/**
	 * 表名
	 */
	private String tableName;
	/**
	 * 填报机构
	 */
	private String gbRecordNum;
	/**
	 * 填报人
	 */
	private String gFillTeller;
	
	/**
	 * 数据日期
	 */
	private String gbDataDt;
	/**
	 * 状态代码
	 */	
	private String gbStatusCD;
	/**
	 * 节点Id
	 */
	private String gbNodeId;
	/**
	 * 操作类型
	 */
	private String gOpType;
	/**
	 * 操作机构
	 */
	private String gOpOrs;
	/**
	 * 操作日期
	 */
	private String gOpDt;
	/**
	 * 审核状态
	 */
	private String gbCheckStat;
	/**
	 * 报送状态
	 */
	private String gbSendStat;
	
	/**
	 * 报表包号
	 */
	private String gPackageNum;
	
	/**
	 * 报表包日期
	 */
	private String gPackageDate;
	
	/**
	 * 反馈编号
	 */
	private String gFeedBackCode;

	/**
	 * 反馈日期
	 */
	private String gFeedBackDate;
	
	/**
	 * 数据来源
	 */
	private String gbDataFrom;
	/**
	 * 报送公司号
	 */
	private String gbOrgankey;
	/**
	 * 操作码
	 */
	private String gbActionType;
	/**
	 * 流程操作描述
	 */
	private String actionDesc;
	/**
	 * 工作流实例化编号
	 */
	private String snocode;
	/**
	 * 被审核对象编号
	 */
	private String objcode;
	/**
	 * 报表期标记
	 */
	private Integer buocmonth;
	public String getSnocode() {
		return snocode;
	}
	public void setSnocode(String snocode) {
		this.snocode = snocode;
	}
	public String getObjcode() {
		return objcode;
	}
	public void setObjcode(String objcode) {
		this.objcode = objcode;
	}
	/**
	 * buocmonth is an Integer here while T3rTaskImpKey keeps buocmonth as a String, so moving the
	 * value between them needs explicit conversion; the getter may return null, and unboxing that
	 * into an int throws NullPointerException.
	 */
	public Integer getBuocmonth() {
		return buocmonth;
	}
	public void setBuocmonth(Integer buocmonth) {
		this.buocmonth = buocmonth;
	}
	public String getGbActionType() {
		return gbActionType;
	}
	public void setGbActionType(String gbActionType) {
		this.gbActionType = gbActionType;
	}
	public String getActionDesc() {
		return actionDesc;
	}
	public void setActionDesc(String actionDesc) {
		this.actionDesc = actionDesc;
	}

	/**
	 * Package number and date are set independently, so either can be null while the other holds a
	 * value.
	 */
	public String getgPackageNum() {
		return gPackageNum;
	}
	public void setgPackageNum(String gPackageNum) {
		this.gPackageNum = gPackageNum;
	}
	public String getgPackageDate() {
		return gPackageDate;
	}
	public void setgPackageDate(String gPackageDate) {
		this.gPackageDate = gPackageDate;
	}
	public String getgFeedBackCode() {
		return gFeedBackCode;
	}
	public void setgFeedBackCode(String gFeedBackCode) {
		this.gFeedBackCode = gFeedBackCode;
	}
	public String getgFeedBackDate() {
		return gFeedBackDate;
	}
	public void setgFeedBackDate(String gFeedBackDate) {
		this.gFeedBackDate = gFeedBackDate;
	}
	public String getGbDataFrom() {
		return gbDataFrom;
	}
	public void setGbDataFrom(String gbDataFrom) {
		this.gbDataFrom = gbDataFrom;
	}
	public String getGbOrgankey() {
		return gbOrgankey;
	}
	public void setGbOrgankey(String gbOrgankey) {
		this.gbOrgankey = gbOrgankey;
	}
	/**
	 * 上报标识
	 */
	private String gEdFlag;

	
	/**
	 * Check and send states are separate strings, so setting one never changes the other; any rule
	 * linking them lives outside this class.
	 */
	public String getGbCheckStat() {
		return gbCheckStat;
	}
	public void setGbCheckStat(String gbCheckStat) {
		this.gbCheckStat = gbCheckStat;
	}
	public String getGbSendStat() {
		return gbSendStat;
	}
	public void setGbSendStat(String gbSendStat) {
		this.gbSendStat = gbSendStat;
	}

	public String getgFillTeller() {
		return gFillTeller;
	}
	public void setgFillTeller(String gFillTeller) {
		this.gFillTeller = gFillTeller;
	}
	public String getGbDataDt() {
		return gbDataDt;
	}
	public void setGbDataDt(String gbDataDt) {
		this.gbDataDt = gbDataDt;
	}
	public String getGbStatusCD() {
		return gbStatusCD;
	}
	public void setGbStatusCD(String gbStatusCD) {
		this.gbStatusCD = gbStatusCD;
	}
	public String getGbNodeId() {
		return gbNodeId;
	}
	public void setGbNodeId(String gbNodeId) {
		this.gbNodeId = gbNodeId;
	}
	public String getTableName() {
		return tableName;
	}
	public void setTableName(String tableName) {
		this.tableName = tableName;
	}
	public String getgOpType() {
		return gOpType;
	}
	public void setgOpType(String gOpType) {
		this.gOpType = gOpType;
	}
	public String getgOpOrs() {
		return gOpOrs;
	}
	public void setgOpOrs(String gOpOrs) {
		this.gOpOrs = gOpOrs;
	}
	public String getgOpDt() {
		return gOpDt;
	}
	public void setgOpDt(String gOpDt) {
		this.gOpDt = gOpDt;
	}
	/**
	 * reportCode and tableName are independent fields; setting one does not derive or update the
	 * other.
	 */
	public String getReportCode() {
		return reportCode;
	}
	public void setReportCode(String reportCode) {
		this.reportCode = reportCode;
	}
	
}
