/*
 * Tree node with three extra string fields next to the inherited id and text. TreeModel reads none
 * of them and nests nodes by id alone.
 */
package jes.pub.model;

/**
 * 带附加信息的树节点：ownId 为节点自身的业务主键，other、other1 由调用方自定。
 */
public class SummaryTreeNodeMode extends TreeNodeModel {
	private String ownId;

	private String other;

	private String other1;

	public String getOwnId() {
		return ownId;
	}

	public void setOwnId(String ownId) {
		this.ownId = ownId;
	}

	public String getOther() {
		return other;
	}

	public void setOther(String other) {
		this.other = other;
	}

	public String getOther1() {
		return other1;
	}

	public void setOther1(String other1) {
		this.other1 = other1;
	}
}
