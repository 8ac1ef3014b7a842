/*
 * Holds one receipt log row as nine String properties, each read and written only through a plain
 * getter and setter. No field is validated, converted or defaulted, so every property starts as
 * null and keeps whatever text a caller stores, empty strings included.
 */
package jes.ioc.entity.fal;

public class T3rReceiptLog {
	
	private String receiptseq;  //主键	
	private String reportkey;   //报表主键
	private String ptype;
	private String receiptNum;
	private String receiptDes;
	private String receiptStat;
	private String creators;
	/**
	 * Kept as a String rather than a date type, so the text format and any parsing are left to
	 * whoever fills or reads the object.
	 */
	private String createdate;
	private String attachinfo;
	/**
	 * Getters return the stored reference as is, so an unset field comes back as null.
	 */
	public String getReceiptseq() {
		return receiptseq;
	}
	public void setReceiptseq(String receiptseq) {
		this.receiptseq = receiptseq;
	}
	public String getReportkey() {
		return reportkey;
	}
	public void setReportkey(String reportkey) {
		this.reportkey = reportkey;
	}
	public String getPtype() {
		return ptype;
	}
	public void setPtype(String ptype) {
		this.ptype = ptype;
	}
	public String getReceiptNum() {
		return receiptNum;
	}
	public void setReceiptNum(String receiptNum) {
		this.receiptNum = receiptNum;
	}
	public String getReceiptDes() {
		return receiptDes;
	}
	public void setReceiptDes(String receiptDes) {
		this.receiptDes = receiptDes;
	}
	public String getReceiptStat() {
		return receiptStat;
	}
	public void setReceiptStat(String receiptStat) {
		this.receiptStat = receiptStat;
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
	public String getAttachinfo() {
		return attachinfo;
	}
	public void setAttachinfo(String attachinfo) {
		this.attachinfo = attachinfo;
	}
}
