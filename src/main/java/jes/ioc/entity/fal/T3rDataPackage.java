package jes.ioc.entity.fal;

/**
 * Describes one submitted data package: its batch number and resubmission round, the institution
 * and report it belongs to, the dates involved, the record count, the message identifier, and the
 * sending and receipt state. Codes and their display text are kept side by side (sendStat with
 * sendStatName, attachinfott with attachinfottName, receiptStat with receiptDes), and the class
 * fills neither from the other. Everything is held in plain fields with getters and setters, and
 * every field starts null until set.
 */
public class T3rDataPackage {
    private String packagenum; //报送批次号

    /**
     * The resubmission count for the batch, stored as text.
     */
    private String packagetype; //补送批次（第几次补送）

    /**
     * branchCode, objName and organkey each identify or name the institution separately; nothing
     * here keeps them consistent with each other.
     */
    private String branchCode; //机构代码

    private String objName; //机构名称

    private String organkey; //机构key

    private String statisticDate; //数据日期

    private String prodDate; //生成日期

    /**
     * recordnum and receiptSeq are Long, not long, so they may be null; unboxing such a null, for
     * example recordnum + 1, throws NullPointerException.
     */
    private Long recordnum; //记录数

    private String attachinfottName; //报文标识名称

    private String attachinfott; //报文标识

    private String sendStat; //提交状态

    private String sendStatName; //提交状态名称

    private String receiptStat; //接收情况

    private String receiptDes; //接收情况描述

    private Long receiptSeq; //表单顺序

    private String creators; //提交人

    /**
     * createdate and sendtime carry the same comment, yet the class keeps them as two independent
     * Strings and never copies one into the other.
     */
    private String createdate; //提交时间

    private String reportkey; //报表key

    private String sendtime; //提交时间

    /**
     * Like the other dates and times here, this is a String with no format imposed, so comparing
     * two values orders them as text; for example, "9:05" sorts after "10:00".
     */
    private String returnfiletime; //反馈时间

    /**
     * Has no comment and no special handling; like the fields above, it holds only what a caller
     * sets.
     */
    private String ssId;

    public String getPackagenum() {
        return packagenum;
    }

    public void setPackagenum(String packagenum) {
        this.packagenum = packagenum;
    }

    public String getPackagetype() {
        return packagetype;
    }

    public void setPackagetype(String packagetype) {
        this.packagetype = packagetype;
    }

    public String getBranchCode() {
        return branchCode;
    }

    public void setBranchCode(String branchCode) {
        this.branchCode = branchCode;
    }

    public String getObjName() {
        return objName;
    }

    public void setObjName(String objName) {
        this.objName = objName;
    }

    public String getOrgankey() {
        return organkey;
    }

    public void setOrgankey(String organkey) {
        this.organkey = organkey;
    }

    public String getStatisticDate() {
        return statisticDate;
    }

    public void setStatisticDate(String statisticDate) {
        this.statisticDate = statisticDate;
    }

    public String getProdDate() {
        return prodDate;
    }

    public void setProdDate(String prodDate) {
        this.prodDate = prodDate;
    }

    public Long getRecordnum() {
        return recordnum;
    }

    public void setRecordnum(Long recordnum) {
        this.recordnum = recordnum;
    }

    public String getAttachinfottName() {
        return attachinfottName;
    }

    public void setAttachinfottName(String attachinfottName) {
        this.attachinfottName = attachinfottName;
    }

    public String getAttachinfott() {
        return attachinfott;
    }

    public void setAttachinfott(String attachinfott) {
        this.attachinfott = attachinfott;
    }

    public String getSendStat() {
        return sendStat;
    }

    public void setSendStat(String sendStat) {
        this.sendStat = sendStat;
    }

    public String getSendStatName() {
        return sendStatName;
    }

    public void setSendStatName(String sendStatName) {
        this.sendStatName = sendStatName;
    }

    public String getReceiptStat() {
        return receiptStat;
    }

    public void setReceiptStat(String receiptStat) {
        this.receiptStat = receiptStat;
    }

    public String getReceiptDes() {
        return receiptDes;
    }

    public void setReceiptDes(String receiptDes) {
        this.receiptDes = receiptDes;
    }

    public Long getReceiptSeq() {
        return receiptSeq;
    }

    public void setReceiptSeq(Long receiptSeq) {
        this.receiptSeq = receiptSeq;
    }

    public String getCreators() {
        return creators;
    }

    public void setCreators(String creators) {
        this.creators = creators;
    }

    public String getCreatedate() {
        return createdate;
    }

    public void setCreatedate(String createdate) {
        this.createdate = createdate;
    }

    public String getReportkey() {
        return reportkey;
    }

    public void setReportkey(String reportkey) {
        this.reportkey = reportkey;
    }

    public String getSendtime() {
        return sendtime;
    }

    public void setSendtime(String sendtime) {
        this.sendtime = sendtime;
    }

    public String getReturnfiletime() {
        return returnfiletime;
    }

    public void setReturnfiletime(String returnfiletime) {
        this.returnfiletime = returnfiletime;
    }

    public String getSsId() {
        return ssId;
    }

    public void setSsId(String ssId) {
        this.ssId = ssId;
    }
}
