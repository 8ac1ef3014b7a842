/*
 * Plain bean for one JES_INST institution row. parentInstId links each institution to its parent,
 * and Login.getCachedBank loads these rows into a map.
 */
package jes.pub.entity;

/**
 * 机构（JES_INST 表的一行）。
 */
public class Inst {
	/**
	 * This is the map key in Login.getCachedBank. If ids repeat, the later row's value replaces
	 * the earlier one at the first insertion position.
	 */
	private String instId; //机构号

	private String instName; //机构名称

	private String parentInstId; //上级机构号

	private String pbocInstCode; //人行机构代码

	private String instRegion; //地区代码

	public String getInstId() {
		return instId;
	}

	public void setInstId(String instId) {
		this.instId = instId;
	}

	public String getInstName() {
		return instName;
	}

	public void setInstName(String instName) {
		this.instName = instName;
	}

	public String getParentInstId() {
		return parentInstId;
	}

	public void setParentInstId(String parentInstId) {
		this.parentInstId = parentInstId;
	}

	public String getPbocInstCode() {
		return pbocInstCode;
	}

	public void setPbocInstCode(String pbocInstCode) {
		this.pbocInstCode = pbocInstCode;
	}

	public String getInstRegion() {
		return instRegion;
	}

	public void setInstRegion(String instRegion) {
		this.instRegion = instRegion;
	}
}
