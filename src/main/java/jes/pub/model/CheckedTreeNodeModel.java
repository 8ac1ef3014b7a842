/*
 * Tree node with a checkbox. checked starts false, so a new node shows an unticked box.
 */
package jes.pub.model;

/**
 * 带复选框的树节点（checked 为 false 时显示未勾选的复选框）。
 */
public class CheckedTreeNodeModel extends TreeNodeModel {
	private boolean checked;

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}
}
