package com.jidesoft.grid;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.jidesoft.filter.AbstractFilter;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeModel;

import org.junit.jupiter.api.Test;

class QuickTreeFilterFieldTest {

	private String shown(TreeModel m, Object node) {
		StringBuilder s = new StringBuilder(node.toString());
		for (int i = 0; i < m.getChildCount(node); i++) {
			s.append(i == 0 ? "(" : " ").append(shown(m, m.getChild(node, i)));
		}
		return m.getChildCount(node) > 0 ? s.append(")").toString() : s.toString();
	}

	@Test
	void searchTextKeepsMatchingNodesWithTheirParentsAndAndModeCombinesItWithAFilter() {
		DefaultMutableTreeNode root = new DefaultMutableTreeNode("root"), ops = new DefaultMutableTreeNode("ops"),
				props = new DefaultMutableTreeNode("props");
		root.add(ops);
		root.add(props);
		ops.add(new DefaultMutableTreeNode("average"));
		ops.add(new DefaultMutableTreeNode("max"));
		props.add(new DefaultMutableTreeNode("average volume"));
		DefaultTreeModel source = new DefaultTreeModel(root);
		QuickTreeFilterField field = new QuickTreeFilterField(source);
		FilterableTreeModel display = field.getDisplayTreeModel();

		field.setText("aver");
		assertEquals("root(ops(average) props(average volume))", shown(display, root));
		// only nodes under "ops": a group node is kept for its shown children
		display.setAndMode(true);
		display.addFilter(new AbstractFilter() {
			@Override
			public boolean isValueFiltered(Object node) {
				return ((DefaultMutableTreeNode) node).getParent() != ops;
			}
		});
		display.refresh();
		assertEquals("root(ops(average))", shown(display, root));
		field.setText("");
		assertEquals("root(ops(average max))", shown(display, root));
		// a node added to the source shows once it passes
		source.insertNodeInto(new DefaultMutableTreeNode("min"), ops, 2);
		assertEquals("root(ops(average max min))", shown(display, root));
	}
}
