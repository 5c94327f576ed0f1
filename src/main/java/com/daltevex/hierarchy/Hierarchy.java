package com.daltevex.hierarchy;

/**
 * A tree of nodes T.
 */
public interface Hierarchy<T> {

    T getRoot();

    T getChild(T parent, int index);

    int getChildCount(T parent);

    /**
     * The place of the child among its parent's children, as getChild counts them.
     */
    int getIndexOfChild(T parent, T child);

    /**
     * Null for the root.
     */
    T getParent(T child);

    void addHierarchyListener(HierarchyListener<T> listener);
}
