// Stands in for JIDE Grids' FilterableTreeModel (commercial, not served): shows the nodes of another
// tree model that its filters let through, with the parents of those nodes.
package com.jidesoft.grid;

import com.jidesoft.filter.AbstractFilter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

public class FilterableTreeModel extends DefaultTreeModel {

	private final TreeModel source;
	private final List<AbstractFilter> filters = new ArrayList<>();
	private boolean andMode;
	/** The children shown under each node of the source; null until asked for again. */
	private Map<Object, List<Object>> shown;

	/** Over a model whose nodes are TreeNodes. */
	public FilterableTreeModel(TreeModel source) {
		super((TreeNode) source.getRoot());
		this.source = source;
		source.addTreeModelListener(new TreeModelListener() {
			@Override
			public void treeNodesChanged(TreeModelEvent e) {
				sourceChanged(e);
			}

			@Override
			public void treeNodesInserted(TreeModelEvent e) {
				sourceChanged(e);
			}

			@Override
			public void treeNodesRemoved(TreeModelEvent e) {
				sourceChanged(e);
			}

			@Override
			public void treeStructureChanged(TreeModelEvent e) {
				sourceChanged(e);
			}
		});
	}

	public void addFilter(AbstractFilter filter) {
		filters.add(filter);
	}

	/** And mode: a node passes when no filter hides it; otherwise when one filter lets it through. */
	public void setAndMode(boolean andMode) {
		this.andMode = andMode;
	}

	/** This model always filters the entire tree at once, so the setting changes nothing. */
	public void setFilterEntireTreeImmediately(boolean immediately) {
	}

	/** Filters again, after the filters or what they look at changed. */
	public void refresh() {
		shown = null;
		reload();
	}

	@Override
	public int getChildCount(Object parent) {
		return children(parent).size();
	}

	@Override
	public Object getChild(Object parent, int index) {
		return children(parent).get(index);
	}

	@Override
	public int getIndexOfChild(Object parent, Object child) {
		return children(parent).indexOf(child);
	}

	@Override
	public boolean isLeaf(Object node) {
		return source.isLeaf(node);
	}

	private List<Object> children(Object parent) {
		if (shown == null) {
			shown = new HashMap<>();
			filter(source.getRoot());
		}
		return shown.getOrDefault(parent, Collections.emptyList());
	}

	/** A node shows when it passes the filters or one of its children shows. */
	private boolean filter(Object node) {
		List<Object> kept = new ArrayList<>();
		for (int i = 0; i < source.getChildCount(node); i++) {
			Object child = source.getChild(node, i);
			if (filter(child)) {
				kept.add(child);
			}
		}
		shown.put(node, kept);
		return !kept.isEmpty() || passes(node);
	}

	private boolean passes(Object node) {
		if (filters.isEmpty()) {
			return true;
		}
		for (AbstractFilter f : filters) {
			boolean hides = f.isValueFiltered(node);
			if (andMode && hides) {
				return false;
			}
			if (!andMode && !hides) {
				return true;
			}
		}
		return andMode;
	}

	/** Refilters; only the changed node's children are redrawn when that node is shown. */
	private void sourceChanged(TreeModelEvent e) {
		shown = null;
		if (source.getRoot() != getRoot()) {
			setRoot((TreeNode) source.getRoot());
			return;
		}
		TreePath path = e.getTreePath();
		Object[] nodes = path == null ? new Object[0] : path.getPath();
		boolean visible = nodes.length > 0;
		for (int i = 1; i < nodes.length && visible; i++) {
			visible = children(nodes[i - 1]).contains(nodes[i]);
		}
		if (visible) {
			nodeStructureChanged((TreeNode) nodes[nodes.length - 1]);
		} else {
			reload();
		}
	}
}
