// Stands in for JIDE Docking's DockableHolder (commercial, not served): a window that holds a docking
// manager.
package com.jidesoft.docking;

public interface DockableHolder {

	DockingManager getDockingManager();
}
