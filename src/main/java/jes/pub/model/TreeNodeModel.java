/*
 * Mutable ExtJS tree node. TreeModel.getChildren clears and refills the children of each node it
 * holds and sets leaf to false on any node that receives children.
 */
package jes.pub.model;

import java.util.ArrayList;
import java.util.List;

/**
 * ExtJS 树节点：id、text、leaf、iconCls、qtip 以及下级节点 children。
 */
public class TreeNodeModel {
	private String id;

	private String text;

	/**
	 * false when the no-argument constructor is used.
	 */
	private boolean leaf;

	private String iconCls;

	private String qtip;

	/**
	 * Starts as an empty list, so callers can add children without a null check. setChildren
	 * replaces the list object.
	 */
	private List<TreeNodeModel> children = new ArrayList<TreeNodeModel>();

	public TreeNodeModel() {
	}

	public TreeNodeModel(String id, String text, boolean leaf, String iconCls, String qtip) {
		this.id = id;
		this.text = text;
		this.leaf = leaf;
		this.iconCls = iconCls;
		this.qtip = qtip;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public boolean isLeaf() {
		return leaf;
	}

	public void setLeaf(boolean leaf) {
		this.leaf = leaf;
	}

	public String getIconCls() {
		return iconCls;
	}

	public void setIconCls(String iconCls) {
		this.iconCls = iconCls;
	}

	public String getQtip() {
		return qtip;
	}

	public void setQtip(String qtip) {
		this.qtip = qtip;
	}

	public List<TreeNodeModel> getChildren() {
		return children;
	}

	public void setChildren(List<TreeNodeModel> children) {
		this.children = children;
	}
}
