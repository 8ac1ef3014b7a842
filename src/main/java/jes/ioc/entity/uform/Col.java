/*
 * Holds the column id of one report field; the id is fixed at construction.
 */
package jes.ioc.entity.uform;

/**
 * 报表字段（T30_REPORT_COLS的一行）
 */
public class Col {

	private final String colId;

	public Col(String colId) {
		this.colId = colId;
	}

	/** 字段名COL_ID */
	public String getColId() {
		return colId;
	}
}
