// Stands in for JIDE Docking's DockableFrame (commercial, not served): a panel with a key, a tab title
// and icon, a content pane and a row of extra title-bar buttons, which a DockingManager places in the
// main window.
package com.jidesoft.docking;

import com.jidesoft.docking.event.DockableFrameEvent;
import com.jidesoft.docking.event.DockableFrameListener;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JPanel;

public class DockableFrame extends JPanel {

	private final String key;
	private String tabTitle;
	private Icon frameIcon;
	private Color tabBackground;
	private Container contentPane = new JPanel();
	private final JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT, 2, 0));
	private Component defaultFocusComponent;
	private final List<DockableFrameListener> listeners = new ArrayList<>();
	private boolean hidable = true, isTransient, available = true;
	private int initIndex, dockedHeight, dockedWidth;

	/** Set by the manager while the frame belongs to it. */
	DockingManager manager;
	/** The place (a BorderLayout constraint) the manager puts this frame in. */
	String side;
	/** True once hideFrame took the frame out of its place. */
	boolean hidden;

	public DockableFrame(String key, Icon icon) {
		super(new BorderLayout());
		this.key = key;
		this.tabTitle = key;
		this.frameIcon = icon;
		buttons.setOpaque(false);
		buttons.setVisible(false);
		add(buttons, BorderLayout.NORTH);
		add(contentPane, BorderLayout.CENTER);
	}

	public String getKey() {
		return key;
	}

	public Container getContentPane() {
		return contentPane;
	}

	public void setContentPane(Container contentPane) {
		remove(this.contentPane);
		this.contentPane = contentPane;
		add(contentPane, BorderLayout.CENTER);
		revalidate();
		repaint();
	}

	/** A tab title left empty (a shortened tab, EyeDock.useShortTitle) shows the frame's key. */
	public String getTabTitle() {
		return tabTitle == null || tabTitle.trim().isEmpty() ? key : tabTitle;
	}

	public void setTabTitle(String tabTitle) {
		this.tabTitle = tabTitle;
		updateTab();
	}

	public Color getTabBackground() {
		return tabBackground;
	}

	public void setTabBackground(Color tabBackground) {
		this.tabBackground = tabBackground;
		updateTab();
	}

	public Icon getFrameIcon() {
		return frameIcon;
	}

	public void setFrameIcon(Icon frameIcon) {
		this.frameIcon = frameIcon;
		updateTab();
	}

	/** Whether the user may hide the frame; the manager's own hideFrame is not bound by it. */
	public boolean isHidable() {
		return hidable;
	}

	public void setHidable(boolean hidable) {
		this.hidable = hidable;
	}

	/** A transient frame is one made for the moment, not part of a saved layout. */
	public boolean isTransient() {
		return isTransient;
	}

	public void setTransient(boolean isTransient) {
		this.isTransient = isTransient;
	}

	public boolean isAvailable() {
		return available;
	}

	/** An unavailable frame keeps its place in the manager but is not shown until made available. */
	public void setAvailable(boolean available) {
		this.available = available;
		if (manager != null) {
			manager.update(this);
		}
	}

	public int getInitIndex() {
		return initIndex;
	}

	/** Frames in one place are tabbed in the order of their init index. */
	public void setInitIndex(int initIndex) {
		this.initIndex = initIndex;
	}

	/** The height the frame asks for when docked north or south (0: its content's height). */
	public void setDockedHeight(int dockedHeight) {
		this.dockedHeight = dockedHeight;
	}

	/** The width the frame asks for when docked west or east (0: its content's width). */
	public void setDockedWidth(int dockedWidth) {
		this.dockedWidth = dockedWidth;
	}

	@Override
	public Dimension getPreferredSize() {
		Dimension d = super.getPreferredSize();
		if (dockedHeight > 0) {
			d.height = dockedHeight;
		}
		if (dockedWidth > 0) {
			d.width = dockedWidth;
		}
		return d;
	}

	public Component getDefaultFocusComponent() {
		return defaultFocusComponent;
	}

	public void setDefaultFocusComponent(Component c) {
		this.defaultFocusComponent = c;
	}

	/** Adds a small button for the action to the frame's title bar. */
	public void addAdditionalButtonActions(Action action) {
		JButton b = new JButton(action);
		b.setHideActionText(b.getIcon() != null);
		b.setFocusable(false);
		b.setBorderPainted(false);
		b.setContentAreaFilled(false);
		buttons.add(b);
		buttons.setVisible(true);
	}

	public void addDockableFrameListener(DockableFrameListener l) {
		listeners.add(l);
	}

	public void removeDockableFrameListener(DockableFrameListener l) {
		listeners.remove(l);
	}

	public boolean isActive() {
		return manager != null && manager.active == this;
	}

	/** The stand-in's manager docks every frame it shows; none is autohidden. */
	public boolean isAutohide() {
		return false;
	}

	/**
	 * Always false in this stub; in JIDE Docking it is true while an autohidden frame is slid out
	 * over the window.
	 */
	public boolean isAutohideShowing() {
		return false;
	}

	/** True while the frame is shown in its place in the main window. */
	public boolean isDocked() {
		return manager != null && available && !hidden;
	}

	/** Takes the frame out of its manager and drops its listeners. */
	public void dispose() {
		if (manager != null) {
			manager.removeFrame(key);
		}
		listeners.clear();
	}

	/** Tells the frame's listeners, then the manager's. */
	void fire(DockableFrameEvent.Kind kind) {
		DockableFrameEvent e = new DockableFrameEvent(this, kind);
		// copies, since a listener may remove itself while being told
		for (DockableFrameListener l : new ArrayList<>(listeners)) {
			e.dispatch(l);
		}
		if (manager != null) {
			for (DockableFrameListener l : new ArrayList<>(manager.listeners)) {
				e.dispatch(l);
			}
		}
	}

	private void updateTab() {
		if (manager != null) {
			manager.updateTab(this);
		}
	}
}
