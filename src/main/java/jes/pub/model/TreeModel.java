/*
 * Stores the nodes and their parent ids in two parallel lists and builds the nesting only when
 * getChildren is called. Each call therefore reflects every node added so far.
 */
package jes.pub.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * ExtJS 树的数据，序列化为 {"children":[节点...]}。
 * 节点按加入顺序收集，取 children 时按上级 id 嵌套：上级 id 为 null 或不在本树中的节点放在顶层；
 * 上级节点可以晚于下级节点加入。挂有下级节点的节点 leaf 置为 false，否则 ExtJS 不能展开它。
 */
public class TreeModel {
	private final List<TreeNodeModel> nodes = new ArrayList<TreeNodeModel>();

	private final List<String> parentIds = new ArrayList<String>();

	public void addNode(TreeNodeModel node, String parentId) {
		nodes.add(node);
		parentIds.add(parentId);
	}

	public List<TreeNodeModel> getChildren() {
		Map<String, TreeNodeModel> byId = new HashMap<String, TreeNodeModel>();
		for (TreeNodeModel node : nodes) {
			// Children are cleared first, so a repeated call rebuilds the tree instead of adding
			// the same nodes twice.
			node.getChildren().clear();
			// For duplicate ids, the first node added is the one that children attach to.
			if (node.getId() != null && !byId.containsKey(node.getId())) {
				byId.put(node.getId(), node);
			}
		}
		List<TreeNodeModel> roots = new ArrayList<TreeNodeModel>();
		for (int i = 0; i < nodes.size(); i++) {
			TreeNodeModel node = nodes.get(i);
			TreeNodeModel parent = parentIds.get(i) == null ? null : byId.get(parentIds.get(i));
			// A node that names itself as its parent goes to the top level instead of containing
			// itself.
			if (parent == null || parent == node) {
				roots.add(node);
			} else {
				parent.getChildren().add(node);
				parent.setLeaf(false);
			}
		}
		return roots;
	}
}
