package com.jidesoft.docking;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jidesoft.docking.event.DockableFrameAdapter;
import com.jidesoft.docking.event.DockableFrameEvent;
import com.jidesoft.docking.event.DockableFrameListener;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

class DockingManagerTest {

	private final List<String> events = new ArrayList<>();
	private final JPanel window = new JPanel();
	private final DockingManager mgr = new DockingManager(window);

	private DockableFrame frame(String key, String side, int index) {
		DockableFrame f = new DockableFrame(key, null);
		f.setInitIndex(index);
		mgr.addFrame(f, side);
		return f;
	}

	@Test
	void framesAreLaidOutByPlaceAndTabbedWhereTheyShareOne() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			DockableFrame explorer = frame("Explorer", BorderLayout.WEST, 0);
			DockableFrame editor = frame("Editor", BorderLayout.CENTER, 0);
			DockableFrame results = frame("Results", BorderLayout.SOUTH, 2);
			DockableFrame backtest = frame("Backtest", BorderLayout.SOUTH, 1);

			// west | (center / south)
			JSplitPane all = (JSplitPane) window.getComponent(0);
			assertSame(explorer, ((JTabbedPane) all.getLeftComponent()).getComponentAt(0));
			JSplitPane middle = (JSplitPane) all.getRightComponent();
			assertEquals(JSplitPane.VERTICAL_SPLIT, middle.getOrientation());
			assertSame(editor, ((JTabbedPane) middle.getTopComponent()).getComponentAt(0));
			// the two south frames are tabs, in the order of their init index
			JTabbedPane south = (JTabbedPane) middle.getBottomComponent();
			assertEquals(2, south.getTabCount());
			assertSame(backtest, south.getComponentAt(0));
			assertSame(results, south.getComponentAt(1));
			assertEquals(List.of("Explorer", "Editor", "Results", "Backtest"), mgr.getAllFrameNames());
			assertSame(results, mgr.getFrame("Results"));

			// an unavailable frame leaves the layout until made available again
			explorer.setAvailable(false);
			assertEquals(JSplitPane.VERTICAL_SPLIT, ((JSplitPane) window.getComponent(0)).getOrientation());
			assertFalse(explorer.isDocked());
			mgr.setFrameAvailable("Explorer");
			assertTrue(explorer.isDocked());
		});
	}

	@Test
	void activatingHidingAndRemovingTellTheFrameAndTheManagersListeners() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			DockableFrame a = frame("A", BorderLayout.CENTER, 0);
			DockableFrame b = frame("B", BorderLayout.CENTER, 1);
			DockableFrameListener log = new DockableFrameAdapter() {
				@Override
				public void dockableFrameActivated(DockableFrameEvent e) {
					events.add("activated " + e.getDockableFrame().getKey());
				}

				@Override
				public void dockableFrameDeactivated(DockableFrameEvent e) {
					events.add("deactivated " + e.getDockableFrame().getKey());
				}

				@Override
				public void dockableFrameTabHidden(DockableFrameEvent e) {
					events.add("tab hidden " + e.getDockableFrame().getKey());
				}

				@Override
				public void dockableFrameHidden(DockableFrameEvent e) {
					events.add("hidden " + e.getDockableFrame().getKey());
				}

				@Override
				public void dockableFrameRemoved(DockableFrameEvent e) {
					events.add("removed " + e.getDockableFrame().getKey());
				}
			};
			mgr.addDockableFrameListener(log);
			// a frame's own listener may remove itself while told
			b.addDockableFrameListener(new DockableFrameAdapter() {
				@Override
				public void dockableFrameActivated(DockableFrameEvent e) {
					events.add("own " + e.getDockableFrame().getKey());
					b.removeDockableFrameListener(this);
				}
			});

			mgr.activateFrame("A");
			assertTrue(a.isActive());
			// the user clicks B's tab
			JTabbedPane tabs = (JTabbedPane) window.getComponent(0);
			tabs.setSelectedIndex(1);
			assertEquals("B", mgr.getActiveFrameKey());
			mgr.activateFrame("A");
			mgr.activateFrame("B");
			mgr.hideFrame("B");
			assertEquals(1, tabs.getTabCount());
			mgr.showFrame("B");
			mgr.removeFrame("A");
			assertNull(mgr.getFrame("A"));
			assertEquals(List.of("B"), mgr.getAllFrames());
		});
		assertEquals(List.of("activated A",
				"tab hidden A", "deactivated A", "own B", "activated B",
				"tab hidden B", "deactivated B", "activated A",
				"tab hidden A", "deactivated A", "activated B",
				// hiding the active frame makes the frame now in front active
				"deactivated B", "activated A", "hidden B",
				"tab hidden A", "deactivated A", "activated B",
				"removed A"), events);
	}
}
