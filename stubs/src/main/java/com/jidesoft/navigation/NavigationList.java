// Stands in for JIDE Grids' NavigationList (commercial, not served): a list that keeps track of the
// row under the mouse.
package com.jidesoft.navigation;

import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JList;
import javax.swing.ListModel;

@SuppressWarnings({ "rawtypes", "unchecked" })
public class NavigationList extends JList {

	private int rolloverRow = -1;

	public NavigationList(ListModel model) {
		super(model);
		MouseAdapter tracker = new MouseAdapter() {
			@Override
			public void mouseMoved(MouseEvent e) {
				int row = locationToIndex(e.getPoint());
				Rectangle cell = row < 0 ? null : getCellBounds(row, row);
				setRollover(cell != null && cell.contains(e.getPoint()) ? row : -1);
			}

			@Override
			public void mouseExited(MouseEvent e) {
				setRollover(-1);
			}
		};
		addMouseListener(tracker);
		addMouseMotionListener(tracker);
	}

	/** The row under the mouse, or -1. */
	public int getNavigationRolloverRow() {
		return rolloverRow;
	}

	private void setRollover(int row) {
		if (row != rolloverRow) {
			rolloverRow = row;
			repaint();
		}
	}
}
