// Stands in for JIDE Grids' TableHeaderPopupMenuInstaller (commercial, not served): a right click on
// the table's header opens a menu that its customizers fill.
package com.jidesoft.grid;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.table.JTableHeader;

public class TableHeaderPopupMenuInstaller {

	private final List<TableColumnChooserPopupMenuCustomizer> customizers = new ArrayList<>();

	public TableHeaderPopupMenuInstaller(JTable table) {
		final JTableHeader header = table.getTableHeader();
		header.addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				show(e);
			}

			@Override
			public void mouseReleased(MouseEvent e) {
				show(e);
			}

			private void show(MouseEvent e) {
				if (!e.isPopupTrigger()) {
					return;
				}
				JPopupMenu menu = new JPopupMenu();
				for (TableColumnChooserPopupMenuCustomizer c : customizers) {
					c.customizePopupMenu(header, menu, header.columnAtPoint(e.getPoint()));
				}
				if (menu.getComponentCount() > 0) {
					menu.show(header, e.getX(), e.getY());
				}
			}
		});
	}

	/**
	 * Takes only the column chooser customizer in this stub, while JIDE's installer accepts any
	 * TableHeaderPopupMenuCustomizer.
	 */
	public void addTableHeaderPopupMenuCustomizer(TableColumnChooserPopupMenuCustomizer customizer) {
		customizers.add(customizer);
	}
}
