// Stands in for JIDE Grids' StyleModel (commercial, not served): gives a style per table cell.
package com.jidesoft.grid;

public interface StyleModel {

	boolean isCellStyleOn();

	CellStyle getCellStyleAt(int row, int column);
}
