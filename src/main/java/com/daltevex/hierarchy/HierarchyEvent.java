package com.daltevex.hierarchy;

public interface HierarchyEvent<T> {

    /**
     * The parent of the node the event concerns.
     */
    T getParent();

    /**
     * Index of the child within its parent.
     */
    int getIndex();

    T getChild();
}
