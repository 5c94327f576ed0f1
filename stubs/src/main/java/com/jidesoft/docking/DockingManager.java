// Stands in for JIDE Docking's DockingManager (commercial, not served): lays out the frames of a
// window north, south, west, east and center (BorderLayout constraints), several frames in one place
// as tabs, shows, hides, activates and removes them and tells the frames' listeners.
package com.jidesoft.docking;

import com.jidesoft.docking.event.DockableFrameEvent.Kind;
import com.jidesoft.docking.event.DockableFrameListener;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.jidesoft.swing.JideTabbedPane;

import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;

/**
 * A class in this stub, built on the container it lays out; in JIDE Docking, DockingManager is an
 * interface, which DefaultDockingManager implements.
 */
public class DockingManager {

	private static final String[] SIDES = { BorderLayout.NORTH, BorderLayout.SOUTH, BorderLayout.WEST,
			BorderLayout.EAST, BorderLayout.CENTER };

	private final Container host;
	private final Map<String, DockableFrame> frames = new LinkedHashMap<>();
	private final Map<String, JTabbedPane> places = new HashMap<>();
	private final Map<JTabbedPane, Component> selected = new HashMap<>();
	private final JSplitPane[] splits = new JSplitPane[4];
	final List<DockableFrameListener> listeners = new ArrayList<>();
	DockableFrame active;
	/** Set while the manager itself changes tabs, so the change is not taken as a user's click. */
	private boolean adjusting;

	/** Lays the frames out in the given container (the content pane of the main window). */
	public DockingManager(Container host) {
		this.host = host;
		host.setLayout(new BorderLayout());
		for (String side : SIDES) {
			JTabbedPane tabs = new JideTabbedPane(side.equals(BorderLayout.SOUTH) ? JTabbedPane.BOTTOM : JTabbedPane.TOP);
			tabs.addChangeListener(e -> tabChanged(tabs));
			// a press on the tab in front activates its frame too (going back to it from another place)
			tabs.addMouseListener(new MouseAdapter() {
				@Override
				public void mousePressed(MouseEvent e) {
					int i = tabs.indexAtLocation(e.getX(), e.getY());
					if (i >= 0 && i == tabs.getSelectedIndex()) {
						activateFrame(((DockableFrame) tabs.getComponentAt(i)).getKey());
					}
				}
			});
			places.put(side, tabs);
		}
	}

	/** Adds the frame in a place (BorderLayout.NORTH ... CENTER), replacing a frame of the same key. */
	public void addFrame(DockableFrame f, String side) {
		removeFrame(f.getKey());
		f.manager = this;
		f.side = side;
		f.hidden = false;
		frames.put(f.getKey(), f);
		update(f);
	}

	public DockableFrame getFrame(String key) {
		return frames.get(key);
	}

	/** The keys of all frames, in the order they were added. */
	public List<String> getAllFrames() {
		return new ArrayList<>(frames.keySet());
	}

	public List<String> getAllFrameNames() {
		return new ArrayList<>(frames.keySet());
	}

	public String getActiveFrameKey() {
		return active == null ? null : active.getKey();
	}

	/** No frame is ever autohidden by this manager. */
	public String getAutohideShowingFrame() {
		return null;
	}

	public void addDockableFrameListener(DockableFrameListener l) {
		listeners.add(l);
	}

	public void setFrameAvailable(String key) {
		DockableFrame f = frames.get(key);
		if (f != null) {
			f.setAvailable(true);
		}
	}

	/** Puts a hidden frame back in its place and activates it; an unavailable frame stays out. */
	public void showFrame(String key) {
		DockableFrame f = frames.get(key);
		if (f == null) {
			return;
		}
		f.hidden = false;
		update(f);
		activateFrame(key);
	}

	public void hideFrame(String key) {
		DockableFrame f = frames.get(key);
		if (f != null) {
			f.hidden = true;
			update(f);
		}
	}

	/** Brings the frame's tab to the front and makes it the active frame. */
	public void activateFrame(String key) {
		DockableFrame f = frames.get(key);
		if (f == null || !f.isDocked()) {
			return;
		}
		adjusting = true;
		try {
			places.get(f.side).setSelectedComponent(f);
		} finally {
			adjusting = false;
		}
		if (active == f) {
			return;
		}
		DockableFrame before = active;
		active = f;
		if (before != null) {
			before.fire(Kind.Deactivated);
		}
		f.fire(Kind.Activated);
		if (f.getDefaultFocusComponent() != null) {
			f.getDefaultFocusComponent().requestFocusInWindow();
		}
	}

	public void removeFrame(String key) {
		DockableFrame f = frames.remove(key);
		if (f == null) {
			return;
		}
		place(f);
		left(f);
		f.fire(Kind.Removed);
		f.manager = null;
	}

	/** Shows or takes out the frame as its state asks, and tells its listeners of a change. */
	void update(DockableFrame f) {
		if (!place(f)) {
			return;
		}
		if (f.isDocked()) {
			f.fire(Kind.Shown);
		} else {
			left(f);
			f.fire(Kind.Hidden);
		}
	}

	void updateTab(DockableFrame f) {
		JTabbedPane tabs = places.get(f.side);
		int i = tabs == null ? -1 : tabs.indexOfComponent(f);
		if (i >= 0) {
			tabs.setTitleAt(i, f.getTabTitle());
			tabs.setIconAt(i, f.getFrameIcon());
			tabs.setBackgroundAt(i, f.getTabBackground());
		}
	}

	/** Inserts or removes the frame's tab; true when that changed anything. */
	private boolean place(DockableFrame f) {
		JTabbedPane tabs = places.get(f.side);
		int at = tabs.indexOfComponent(f);
		boolean show = f.isDocked() && frames.get(f.getKey()) == f;
		if (show == at >= 0) {
			return false;
		}
		adjusting = true;
		try {
			if (show) {
				int i = 0;
				while (i < tabs.getTabCount()
						&& ((DockableFrame) tabs.getComponentAt(i)).getInitIndex() <= f.getInitIndex()) {
					i++;
				}
				tabs.insertTab(f.getTabTitle(), f.getFrameIcon(), f, null, i);
				tabs.setBackgroundAt(i, f.getTabBackground());
			} else {
				tabs.removeTabAt(at);
			}
		} finally {
			adjusting = false;
		}
		layoutPlaces();
		return true;
	}

	/** The frame left the window: when it was active, the frame now in front in its place is. */
	private void left(DockableFrame f) {
		if (active != f) {
			return;
		}
		active = null;
		f.fire(Kind.Deactivated);
		Component next = places.get(f.side).getSelectedComponent();
		if (next != null) {
			activateFrame(((DockableFrame) next).getKey());
		}
	}

	private void tabChanged(JTabbedPane tabs) {
		Component now = tabs.getSelectedComponent();
		Component before = selected.put(tabs, now);
		if (before != null && before != now && tabs.indexOfComponent(before) >= 0) {
			((DockableFrame) before).fire(Kind.TabHidden);
		}
		if (!adjusting && now != null) {
			activateFrame(((DockableFrame) now).getKey());
		}
	}

	/**
	 * West | (north / center / south) | east, leaving out empty places. The split panes are kept,
	 * so their dividers stay where they were put when frames come and go.
	 */
	private void layoutPlaces() {
		Component middle = split(0, JSplitPane.VERTICAL_SPLIT, part(BorderLayout.NORTH),
				split(1, JSplitPane.VERTICAL_SPLIT, part(BorderLayout.CENTER), part(BorderLayout.SOUTH), 1), 0);
		Component all = split(2, JSplitPane.HORIZONTAL_SPLIT, part(BorderLayout.WEST),
				split(3, JSplitPane.HORIZONTAL_SPLIT, middle, part(BorderLayout.EAST), 1), 0);
		host.removeAll();
		if (all != null) {
			host.add(all, BorderLayout.CENTER);
		}
		host.revalidate();
		host.repaint();
	}

	private Component part(String side) {
		JTabbedPane tabs = places.get(side);
		return tabs.getTabCount() == 0 ? null : tabs;
	}

	/**
	 * Splits a and b in the split pane of that number, the extra space going to b when weight is 0
	 * and to a when it is 1.
	 */
	private Component split(int number, int orientation, Component a, Component b, double weight) {
		if (a == null) {
			return b;
		}
		if (b == null) {
			return a;
		}
		JSplitPane pane = splits[number];
		if (pane == null) {
			pane = splits[number] = new JSplitPane(orientation, true);
			pane.setResizeWeight(weight);
			pane.setBorder(null);
		}
		if (pane.getLeftComponent() != a) {
			pane.setLeftComponent(a);
		}
		if (pane.getRightComponent() != b) {
			pane.setRightComponent(b);
		}
		return pane;
	}
}
