// Stands in for JIDE Docking's AutoHideContainer (commercial, not served): the strip along a side of
// the window that holds one button per autohidden frame. The stand-in's DockingManager autohides no
// frame, so it makes none of these strips.
package com.jidesoft.docking;

import com.jidesoft.swing.SidePaneItem;

import java.awt.FlowLayout;
import java.awt.Point;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JPanel;

public class AutoHideContainer extends JPanel {

	private final List<SidePaneItem> items = new ArrayList<>();

	public AutoHideContainer() {
		super(new FlowLayout(FlowLayout.LEFT, 2, 0));
	}

	public void addItem(SidePaneItem item) {
		items.add(item);
		JButton b = new JButton(item.getTitle(), item.getIcon());
		b.setFocusable(false);
		add(b);
		revalidate();
	}

	/** The index of the item whose button is at the point (in this strip's coordinates), else -1. */
	public int getSelectedItemIndex(Point p) {
		for (int i = 0; i < getComponentCount(); i++) {
			if (getComponent(i).getBounds().contains(p)) {
				return i;
			}
		}
		return -1;
	}

	public SidePaneItem getItemForIndex(int index) {
		return items.get(index);
	}
}
