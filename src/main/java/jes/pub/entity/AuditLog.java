/*
 * Plain bean for one JES_AUDIT_LOG row: the subsystem, the kind of operation, the object and its
 * key, the content, the user and the time. It does no validation, so every field may be null.
 */
package jes.pub.entity;

/**
 * 审计日志（JES_AUDIT_LOG 表的一行）。
 */
public class AuditLog {
	private String ssId;

	private String operType;

	private String operObject;

	/**
	 * Key of the affected record; together with operObject it identifies what was changed.
	 */
	private String operObjectKey;

	private String operContent;

	private String operUser;

	/**
	 * Kept as a string, so this bean does no date parsing or formatting.
	 */
	private String operDateTime;

	public String getSsId() {
		return ssId;
	}

	public void setSsId(String ssId) {
		this.ssId = ssId;
	}

	public String getOperType() {
		return operType;
	}

	public void setOperType(String operType) {
		this.operType = operType;
	}

	public String getOperObject() {
		return operObject;
	}

	public void setOperObject(String operObject) {
		this.operObject = operObject;
	}

	public String getOperObjectKey() {
		return operObjectKey;
	}

	public void setOperObjectKey(String operObjectKey) {
		this.operObjectKey = operObjectKey;
	}

	public String getOperContent() {
		return operContent;
	}

	public void setOperContent(String operContent) {
		this.operContent = operContent;
	}

	public String getOperUser() {
		return operUser;
	}

	public void setOperUser(String operUser) {
		this.operUser = operUser;
	}

	public String getOperDateTime() {
		return operDateTime;
	}

	public void setOperDateTime(String operDateTime) {
		this.operDateTime = operDateTime;
	}
}
