// Stands in for JIDE Grids' TableColumnChooserPopupMenuCustomizer (commercial, not served): puts a
// check box per column in the header menu, which hides or shows the column again.
package com.jidesoft.grid;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class TableColumnChooserPopupMenuCustomizer {

	private final List<TableColumn> hidden = new ArrayList<>();

	public void customizePopupMenu(JTableHeader header, JPopupMenu menu, int clickedColumn) {
		TableColumnModel cm = header.getColumnModel();
		for (int i = 0; i < cm.getColumnCount(); i++) {
			add(menu, cm, cm.getColumn(i), true);
		}
		for (TableColumn c : hidden) {
			add(menu, cm, c, false);
		}
	}

	private void add(JPopupMenu menu, TableColumnModel cm, TableColumn column, boolean shown) {
		JCheckBoxMenuItem item = new JCheckBoxMenuItem(String.valueOf(column.getHeaderValue()), shown);
		item.addActionListener(e -> {
			if (!shown) {
				hidden.remove(column);
				cm.addColumn(column);
			} else if (cm.getColumnCount() > 1) {
				// the last column stays, so the header can still be clicked
				cm.removeColumn(column);
				hidden.add(column);
			}
		});
		menu.add(item);
	}
}
