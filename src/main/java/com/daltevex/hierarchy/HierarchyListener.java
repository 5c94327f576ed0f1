/*
 * Told when a Hierarchy's nodes are inserted, changed or removed, and when its structure changes
 * more widely.
 */
package com.daltevex.hierarchy;

public interface HierarchyListener<T> {

    void hierarchyNodeInserted(HierarchyEvent<T> event);

    void hierarchyNodeChanged(HierarchyEvent<T> event);

    void hierarchyNodeRemoved(HierarchyEvent<T> event);

    void hierarchyStructureChanged(HierarchyEvent<T> event);
}
