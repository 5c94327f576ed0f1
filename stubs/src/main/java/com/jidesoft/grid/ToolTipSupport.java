// Stands in for JIDE Grids' ToolTipSupport (commercial, not served): a table model that gives a
// tooltip per column, shown by SortableTable's header.
package com.jidesoft.grid;

public interface ToolTipSupport {

	String getToolTipText(int column);
}
