/*
 * Adapts a Hierarchy to Swing's TreeModel. Tree queries are forwarded to the hierarchy with
 * unchecked casts from Object to T. A listener registered on the hierarchy at construction turns
 * each hierarchy event into the matching TreeModelEvent and sends it to every registered
 * TreeModelListener. Insert and remove events carry the path to the parent with one index and one
 * child, change events carry the path to the changed node, and structure events carry the path to
 * the root alone. Paths are built by following getParent upward until the node returned by getRoot
 * is reached.
 */
package com.daltevex.hierarchy.swing;

import com.daltevex.hierarchy.Hierarchy;
import com.daltevex.hierarchy.HierarchyEvent;
import com.daltevex.hierarchy.HierarchyListener;

import java.util.ArrayList;
import java.util.List;

import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

public class HierarchyTreeModel<T> implements TreeModel {

    private final Hierarchy<T> hierarchy;

    private final List<TreeModelListener> listeners;

    /**
     * Contructor with a Hierarchy as Tree model.
     *
     * @param hierarchy a Hierarchy instance
     */
    public HierarchyTreeModel(Hierarchy<T> hierarchy) {
        this.hierarchy = hierarchy;
        // Each hierarchy event is passed on with its parent, index and child unchanged, so the
        // indices Swing receives are exactly the ones the hierarchy reports.
        hierarchy.addHierarchyListener(new HierarchyListener<T>(){
            public void hierarchyNodeInserted(HierarchyEvent<T> hierarchyEvent) {
                notifyNodesAdded(hierarchyEvent.getParent(), hierarchyEvent.getIndex(), hierarchyEvent.getChild());
            }

            public void hierarchyNodeChanged(HierarchyEvent<T> hierarchyEvent) {
                notifyNodesChanged(hierarchyEvent.getChild());
            }

            public void hierarchyNodeRemoved(HierarchyEvent<T> hierarchyEvent) {
                notifyNodesRemoved(hierarchyEvent.getParent(), hierarchyEvent.getIndex(), hierarchyEvent.getChild());
            }

            public void hierarchyStructureChanged(HierarchyEvent<T> hierarchyEvent) {
                notifyStructureChanged();
            }
        });
        listeners = new ArrayList<TreeModelListener>();
    }

    public Object getRoot() {
        return hierarchy.getRoot();
    }

    public T getChild(Object o, int i) {
        return hierarchy.getChild((T)o, i);
    }

    public int getChildCount(Object o) {
        return hierarchy.getChildCount((T)o);
    }

    /**
     * A node counts as a leaf only when it has zero children, so a node that is empty for now also
     * shows as a leaf.
     */
    public boolean isLeaf(Object o) {
        return hierarchy.getChildCount((T)o) == 0;
    }

    public int getIndexOfChild(Object o, Object o1) {
        return hierarchy.getIndexOfChild((T)o, (T)o1);
    }

    /**
     * The edited value is not written back to the hierarchy; only a change notification for the
     * last node on the path is sent.
     */
    public void valueForPathChanged(TreePath treePath, Object o) {
        notifyNodesChanged((T)treePath.getLastPathComponent());
    }

    public void addTreeModelListener(TreeModelListener treeModelListener) {
        listeners.add(treeModelListener);
    }

    public void removeTreeModelListener(TreeModelListener treeModelListener) {
        listeners.remove(treeModelListener);
    }

    protected void notifyNodesAdded(T parent, int atIndex, T child) {
        // This check runs only when assertions are enabled.
        assert child != null : parent + ", " + child + ", " + atIndex;

        int index = atIndex;
        int[] indices = new int[]{index};

        Object[] children = new Object[]{child};

        // Swing expects the path of the parent together with the child's index within that parent,
        // not the path of the child itself.
        Object[] path = getPathToRoot(parent);
        TreeModelEvent treeModelEvent = new TreeModelEvent(this, path, indices, children);
        for (TreeModelListener listener : listeners) {
            listener.treeNodesInserted(treeModelEvent);
        }
    }

    protected void notifyNodesChanged(T node) {
        TreeModelEvent treeModelEvent = new TreeModelEvent(this, getPathToRoot(node));
        for (TreeModelListener treeModelListener : listeners) {
            treeModelListener.treeNodesChanged(treeModelEvent);
        }
    }

    protected void notifyNodesRemoved(T parent, int index, T child) {

        int[] indices = new int[]{index};

        Object[] children = new Object[]{child};

        TreeModelEvent treeModelEvent = new TreeModelEvent(this, getPathToRoot(parent), indices, children);
        for (TreeModelListener listener : listeners) {
            listener.treeNodesRemoved(treeModelEvent);
        }
    }

    public void notifyStructureChanged() {
        // The path holds only the root, which tells listeners that the whole tree below it may
        // have changed.
        TreeModelEvent treeModelEvent = new TreeModelEvent(this, getPathToRoot((T)getRoot()));
        for (TreeModelListener listener : listeners) {
            listener.treeStructureChanged(treeModelEvent);
        }
    }

    public Object[] getPathToRoot(T node) {
        return getPathToRoot(node, 0);
    }
    /**
     * The depth value counts the nodes visited so far. For a chain R, A, B, a call for B recurses
     * with depth 1, then 2, then reaches R at depth 3 and allocates a length-3 array. On the way
     * back R goes to slot 3-3=0, A to 3-2=1 and B to 3-1=2, giving [R, A, B].
     */
    protected Object[] getPathToRoot(T aNode, int depth) {
        Object[] retNodes;
        // This method recurses, traversing towards the root in order
        // size the array. On the way back, it fills in the nodes,
        // starting from the root and working back to the original node.

        /* Check for null, in case someone passed in a null node, or
           they passed in an element that isn't rooted at root. */
        if(aNode == null) {
            // A null first node yields null. If a null parent is reached after climbing, the node
            // is not under the root, and the path starts at its topmost ancestor instead.
            if(depth == 0)
                return null;
            else
                retNodes = new Object[depth];
        }
        else {
            depth++;
            // The comparison is by identity, so the root must be the very instance the hierarchy
            // returns.
            if(aNode == getRoot())
                retNodes = new Object[depth];
            else
                retNodes = getPathToRoot(hierarchy.getParent(aNode), depth);
            retNodes[retNodes.length - depth] = aNode;
        }
        return retNodes;
    }
}
