package eye.swing;

import com.jidesoft.docking.DockableFrame;
import com.jidesoft.docking.DockingManager;
import com.jidesoft.docking.event.DockableFrameAdapter;
import com.jidesoft.docking.event.DockableFrameEvent;
import com.jidesoft.swing.JideTabbedPane;

import eye.swing.menu.EyePopupMenu;
import eye.swing.widget.EyePanel;
import eye.util.StringUtil;
import eye.util.logging.Log;
import eye.util.swing.BrowserUtil;
import eye.vodel.page.Env;
import eye.vodel.page.PageVodel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import javax.swing.JComponent;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

/**
 * The docking of the main window, held in its docking manager: docks sit as tabs west (Explorer,
 * Messages), north (editors; center docks go here too) and south (results). Showing a dock makes it
 * the active dock; a dock renders its content the first time it is shown once the docker is ready.
 */
public class Docker {

	private static final String WEST_KEY = "docker-west";
	/**
	 * The west area's share of the width when no share is saved: 22%.
	 */
	private static final double WEST_DEFAULT = .22;

	public final DockingManager mgr;
	public AlertPanel alertPanel;
	/**
	 * The dock last shown or clicked in.
	 */
	public EyeDock current;
	/**
	 * True while docks are being taken down, so they skip updates.
	 */
	public boolean clearing;
	/**
	 * More than six turns on short result titles in maybeAdjustTabs; removeFrame lowers it for
	 * each result dock it removes.
	 */
	public int numResultsDocks;

	/**
	 * The component holding all areas, placed in the page view.
	 */
	final JComponent container = new EyePanel(new BorderLayout());
	/**
	 * Init indexes: west docks go before the docks there, the others after.
	 */
	private int first, last;
	/**
	 * Set once by setReady and never cleared; isReady also needs a live page.
	 */
	private boolean ready;
	private EyeDock mousedOver;
	private final MouseAdapter tabPopup = new MouseAdapter() {
		// The popup trigger comes on the press on some platforms and on the release on others, so
		// both are checked.
		@Override
		public void mousePressed(MouseEvent e) {
			showPopup(e);
		}

		@Override
		public void mouseReleased(MouseEvent e) {
			showPopup(e);
		}
	};

	/**
	 * Becomes the docker of the window (S.docker) and docks the message panel.
	 */
	public Docker() {
		S.docker = this;
		mgr = new DockingManager(container);
		mgr.addDockableFrameListener(new DockableFrameAdapter() {
			@Override
			public void dockableFrameActivated(DockableFrameEvent e) {
				// The docker records the active dock before the dock's own listener hears of it.
				activated((EyeDock) e.getDockableFrame());
				tellDefault(e);
			}

			@Override
			public void dockableFrameDeactivated(DockableFrameEvent e) {
				tellDefault(e);
			}

			@Override
			public void dockableFrameShown(DockableFrameEvent e) {
				tellDefault(e);
			}

			@Override
			public void dockableFrameTabHidden(DockableFrameEvent e) {
				tellDefault(e);
			}
		});
		alertPanel = new AlertPanel();
		alertPanel.show(this);
	}

	public EyeDock center(String title, String icon, JComponent content) {
		// A center dock is a north dock that is brought to the front at once.
		EyeDock dock = north(title, icon, content);
		showFrame(dock);
		return dock;
	}

	/**
	 * Removes and kills the dock of the given key, if any.
	 */
	public void destroy(String key) {
		EyeDock frame = (EyeDock) mgr.getFrame(key);
		if (frame != null) {
			removeFrame(frame, true);
		}
	}

	public void focusOnNext(boolean forward) {
		EyeDock next = getNextFrame(forward);
		if (next != null) {
			showFrame(next);
		}
	}

	public EyeDock getActiveFrame() {
		return current;
	}

	/**
	 * The dock after (or before) the active one in its area, wrapping around.
	 */
	public EyeDock getNextFrame(boolean forward) {
		JTabbedPane tabs = current == null ? null : tabsOf(current);
		if (tabs == null) {
			return null;
		}
		int n = tabs.getTabCount();
		int i = tabs.indexOfComponent(current);
		// Adding n - 1 steps back without a negative index: with 3 tabs, back from 0 gives 2 and
		// forward from 2 gives 0.
		return (EyeDock) tabs.getComponentAt((i + (forward ? 1 : n - 1)) % n);
	}

	public void hideAlert() {
		if (alertPanel != null) {
			alertPanel.hideAlert();
		}
	}

	/**
	 * The docking manager auto hides no dock, so there is nothing to hide.
	 */
	public void hideAutohideFrame() {
	}

	/**
	 * Ready until the page is killed: while it is, a dock brought to the front renders nothing.
	 */
	public boolean isReady() {
		PageVodel page = Env.getPage();
		return ready && (page == null || page.isLive());
	}

	/**
	 * Whether a dock of the given result type is on screen.
	 */
	public boolean isShowing(EyeDock.Type type) {
		for (EyeDock frame : docks()) {
			if (frame.getResultType() == type && frame.isShowing()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Many result docks get short titles, except those of the type of the dock in focus.
	 */
	public void maybeAdjustTabs(EyeDock focus) {
		// Up to six result docks keep their full titles.
		if (numResultsDocks > 6) {
			for (EyeDock frame : docks()) {
				if (frame.type != null && frame.type.isResult()) {
					frame.configure(focus);
				}
			}
		}
	}

	/**
	 * Puts the dock's tab last in its area.
	 */
	public void moveToEnd(EyeDock frame) {
		boolean active = frame == current;
		// ++last gives an index above every dock added so far, so the dock sorts last when shown
		// again.
		frame.setInitIndex(++last);
		// Hiding and showing again puts the dock at the place of its new index.
		mgr.hideFrame(frame.getKey());
		mgr.showFrame(frame.getKey());
		// Showing the dock activates it, so the dock active before is activated again.
		if (!active && current != null) {
			mgr.activateFrame(current.getKey());
		}
	}

	public EyeDock north(String title, String icon) {
		return north(title, icon, null);
	}

	public EyeDock north(String title, String icon, JComponent content) {
		return add(BorderLayout.NORTH, title, icon, content, ++last);
	}

	/**
	 * Takes the dock out of the window; a killed dock also drops its content.
	 */
	public void removeFrame(EyeDock frame, boolean kill) {
		// Only the dock registered under its key is removed, not another that has taken the key
		// since.
		if (mgr.getFrame(frame.getKey()) == frame) {
			mgr.removeFrame(frame.getKey());
		}
		if (current == frame) {
			current = null;
		}
		if (frame.type != null && frame.type.isResult()) {
			numResultsDocks--;
		}
		if (kill) {
			frame.kill();
		}
	}

	/**
	 * Shows every available dock again in its area, with the default width of the west area: in
	 * front the first west dock and the page's initial docks, the first editor if there are none.
	 * Docks already in their area are not activated, so only the docks in front render.
	 */
	public void resetToDefault() {
		EyeDock west = null, editor = null;
		for (EyeDock frame : docks()) {
			if (frame.isAvailable()) {
				if (!frame.isDocked()) {
					mgr.showFrame(frame.getKey());
				}
				// West docks have negative indexes, the lowest going first; editors and south
				// docks have positive ones, and the first of these in the manager's order is kept.
				if (frame.getInitIndex() < 0 && (west == null || frame.getInitIndex() < west.getInitIndex())) {
					west = frame;
				} else if (frame.getInitIndex() > 0 && editor == null) {
					editor = frame;
				}
			}
		}
		JSplitPane split = westSplit();
		if (split != null) {
			setWestWidth(split, WEST_DEFAULT);
		}
		if (west != null) {
			showFrame(west);
		}
		PageVodel page = Env.getPage();
		// The initial docks are keys separated by spaces; keys with no dock are skipped.
		for (String key : page == null ? new String[0] : page.getInitialDocks().split(" ")) {
			if (mgr.getFrame(key) != null) {
				// Any initial dock that exists replaces the fallback editor.
				editor = null;
				showFrame(key);
			}
		}
		if (editor != null) {
			showFrame(editor);
		}
	}

	public void revalidate() {
		container.revalidate();
		container.repaint();
	}

	/**
	 * Keeps the width of the west area for the next windows.
	 */
	public void save() {
		JSplitPane split = westSplit();
		// Saved only once the split is laid out, since a zero width gives no share; a divider at
		// 220 of 1000 pixels is saved as 0.22.
		if (split != null && split.getWidth() > 0) {
			SwingRenderingService.get().setSystemKey(WEST_KEY,
					"" + (float) split.getDividerLocation() / split.getWidth());
		}
	}

	public void setMousedOver(EyeDock dock) {
		if (dock != mousedOver) {
			mousedOver = dock;
			// Only a change of dock is passed on, so moving within one dock tells it once.
			dock.doMouseEnter(dock);
		}
	}

	/**
	 * Places the component at the trailing end of the editors' tabs.
	 */
	public void setTrailing(Callable<JComponent> trailing) {
		for (EyeDock frame : docks()) {
			// The first editor dock found in a Jide tab area takes the component, and the search
			// stops there even if making it fails.
			if (frame.getInitIndex() > 0 && tabsOf(frame) instanceof JideTabbedPane) {
				try {
					((JideTabbedPane) tabsOf(frame)).setTabTrailingComponent(trailing.call());
				} catch (Exception e) {
					// A failing supplier is reported, not thrown.
					SwingRenderingService.get().report(e);
				}
				return;
			}
		}
	}

	public void showFrame(String key) {
		EyeDock frame = (EyeDock) mgr.getFrame(key);
		if (frame == null) {
			Log.warning("No frame " + key);
			return;
		}
		showFrame(frame);
	}

	/**
	 * Brings the dock's tab to the front and makes it the active dock.
	 */
	public void showFrame(EyeDock frame) {
		mgr.showFrame(frame.getKey());
	}

	public void showHelp() {
		BrowserUtil.launchWiki("Help");
	}

	/**
	 * Shows the help text of the dock, or the wiki page named after it.
	 */
	public void showHelp(EyeDock frame) {
		if (frame == null) {
			showHelp();
		} else if (StringUtil.hasContent(frame.getToolTipText())) {
			SwingRenderingService.get().report("<HTML>" + frame.getToolTipText());
		} else {
			BrowserUtil.launchWiki(StringUtil.javaNormalForm(frame.getKey()));
		}
	}

	/**
	 * Shows the page in the browser dock.
	 */
	public void showUrl(String url) {
		EyeDock frame = (EyeDock) mgr.getFrame("Browser");
		// A Browser dock with other content is replaced: add kills the old dock of that key.
		if (frame == null || !(frame.getContent() instanceof HelpBrowser)) {
			frame = south("Browser", null, new HelpBrowser(url));
		} else {
			((HelpBrowser) frame.getContent()).setUrl(url);
		}
		showFrame(frame);
	}

	public EyeDock south(String title, String icon) {
		return south(title, icon, (JComponent) null);
	}

	public EyeDock south(String title, String icon, JComponent content) {
		return add(BorderLayout.SOUTH, title, icon, content, ++last);
	}

	/**
	 * The content is made by the runnable the first time the dock is shown.
	 */
	public EyeDock south(String title, String icon, Runnable delayedContent) {
		EyeDock dock = south(title, icon, (JComponent) null);
		dock.setDelayedContent(delayedContent);
		return dock;
	}

	/**
	 * A west dock goes before the others there. It is not made the active dock: until the docker
	 * is ready only the page's initial docks may render.
	 *
	 * @param size the largest width of the west area
	 */
	public EyeDock west(String title, String icon, JComponent content, int size) {
		EyeDock dock = add(BorderLayout.WEST, title, icon, content, --first);
		// The width is capped at a quarter of the page width.
		dock.setDockedWidth(Math.min(size, Sizes.PAGE_WIDTH / 4));
		return dock;
	}

	/**
	 * Kills every dock; the page is going away.
	 */
	void clear() {
		// Docks skip updates while being taken down; finally resets the flag even if a kill fails.
		clearing = true;
		try {
			// docks() builds a new list, so removing frames during the loop does not disturb it.
			for (EyeDock frame : docks()) {
				removeFrame(frame, true);
			}
		} finally {
			clearing = false;
		}
	}

	/**
	 * From now on every dock renders its content when shown; the docks in front do so now, an upper
	 * area takes the height its docks ask for (up to half) and the saved width of the west area is
	 * applied.
	 */
	void setReady() {
		ready = true;
		JSplitPane split = westSplit();
		Float saved = SwingRenderingService.get().getSystemFloat(WEST_KEY);
		// A saved share outside (0, 1), or none, falls back to the default.
		double p = saved == null || saved <= 0 || saved >= 1 ? WEST_DEFAULT : saved;
		for (EyeDock frame : docks()) {
			JTabbedPane tabs = tabsOf(frame);
			// Only the dock selected in each tab area renders now; the others wait until shown.
			if (tabs != null && tabs.getSelectedComponent() == frame) {
				frame.init();
			}
		}
		// With no active dock yet, the default layout decides which docks are in front.
		if (current == null) {
			resetToDefault();
		}
		// the window is laid out only once shown
		SwingUtilities.invokeLater(() -> {
			fitHeights(container.getComponentCount() == 0 ? null : container.getComponent(0));
			if (split != null) {
				setWestWidth(split, p);
			}
		});
	}

	private void fitHeights(Component c) {
		if (c instanceof JSplitPane) {
			JSplitPane split = (JSplitPane) c;
			if (split.getOrientation() == JSplitPane.VERTICAL_SPLIT) {
				// The upper part gets its preferred height, up to half: preferred 300 in a split
				// 500 high gives 250.
				split.setDividerLocation(Math.min(split.getLeftComponent().getPreferredSize().height,
						split.getHeight() / 2));
			}
			// Nested splits are fitted too, each to its own height.
			fitHeights(split.getLeftComponent());
			fitHeights(split.getRightComponent());
		}
	}

	private void activated(EyeDock frame) {
		EyeDock old = current;
		current = frame;
		// A dock that is not ready still becomes current but renders nothing.
		if (frame.isReady()) {
			frame.init();
			// a lazy content (a slave's) builds itself on its first paint: it renders now, as it is shown
			if (frame.getContent() instanceof LazyPanel) {
				((LazyPanel) frame.getContent()).initialize();
			}
		}
		maybeAdjustTabs(frame);
		if (S.root != null) {
			// The root hears of the switch with the dock that was active before, which may be
			// null.
			S.root.onTabSwitch(old, frame);
		}
		// a dock that renders nothing (its page killed, its terms gone) takes no focus
		if (frame.isReady()) {
			frame.focusOnDefault();
		}
	}

	private EyeDock add(String side, String title, String icon, JComponent content, int index) {
		// Docks are keyed by title, so a second dock of the same title kills the first.
		EyeDock old = (EyeDock) mgr.getFrame(title);
		if (old != null) {
			Log.warning("Replacing frame " + title);
			removeFrame(old, true);
		}
		EyeDock dock = new EyeDock(title, icon, content, true);
		dock.setInitIndex(index);
		mgr.addFrame(dock, side);
		JTabbedPane tabs = tabsOf(dock);
		// Docks share tab areas, so the popup listener is added once per area.
		if (tabs != null && !List.of(tabs.getMouseListeners()).contains(tabPopup)) {
			tabs.addMouseListener(tabPopup);
		}
		return dock;
	}

	private List<EyeDock> docks() {
		List<EyeDock> docks = new ArrayList<EyeDock>();
		// Only EyeDock frames are listed.
		for (String key : mgr.getAllFrameNames()) {
			DockableFrame frame = mgr.getFrame(key);
			if (frame instanceof EyeDock) {
				docks.add((EyeDock) frame);
			}
		}
		return docks;
	}

	private void showPopup(MouseEvent e) {
		JTabbedPane tabs = (JTabbedPane) e.getSource();
		int i = tabs.indexAtLocation(e.getX(), e.getY());
		// Only a popup trigger on a tab shows the menu; presses elsewhere in the tab area are
		// ignored.
		if (!e.isPopupTrigger() || S.root == null || i < 0) {
			return;
		}
		EyePopupMenu menu = new EyePopupMenu();
		S.root.customizePopupMenu(menu, (EyeDock) tabs.getComponentAt(i));
		if (menu.getComponentCount() > 0) {
			menu.show(tabs, e.getX(), e.getY());
		}
	}

	private JTabbedPane tabsOf(EyeDock frame) {
		// The nearest tab pane above the dock; null when it is in none.
		return (JTabbedPane) SwingUtilities.getAncestorOfClass(JTabbedPane.class, frame);
	}

	private void tellDefault(DockableFrameEvent e) {
		if (((EyeDock) e.getDockableFrame()).getDefaultListener() != null) {
			// The event goes on to the dock's own listener, if it has one.
			e.dispatch(((EyeDock) e.getDockableFrame()).getDefaultListener());
		}
	}

	/**
	 * The west area takes the share p of the width, but no less than its docks' content needs
	 * (the Explorer shows its tool panel beside its tree).
	 */
	private void setWestWidth(JSplitPane split, double p) {
		// The divider's width is left out of the share: 0.22 of a split 1010 wide with a divider
		// of 10 gives 220, unless the west content needs more.
		split.setDividerLocation(Math.max((int) (p * (split.getWidth() - split.getDividerSize())),
				split.getLeftComponent().getMinimumSize().width));
	}

	/**
	 * The split between the west area and the others, once the west area has docks.
	 */
	private JSplitPane westSplit() {
		Component c = container.getComponentCount() == 0 ? null : container.getComponent(0);
		// no dock goes east, so a split side by side has the west area on its left
		return c instanceof JSplitPane && ((JSplitPane) c).getOrientation() == JSplitPane.HORIZONTAL_SPLIT
				? (JSplitPane) c : null;
	}
}
