package eye.swing;

import com.jidesoft.docking.DockableFrame;
import com.jidesoft.docking.DockingManager;
import com.jidesoft.docking.event.DockableFrameAdapter;
import com.jidesoft.docking.event.DockableFrameListener;
import com.jidesoft.swing.JideTabbedPane;

import eye.swing.menu.EyePopupMenu;
import eye.swing.widget.EyePanel;
import eye.util.StringUtil;
import eye.util.logging.Log;
import eye.util.swing.BrowserUtil;
import eye.util.swing.ImageUtil;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JSplitPane;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * The docking of the main window. Docks sit as tabs in three areas: west (Explorer, Messages),
 * north (editors; center docks go here too) and south (results). Showing a dock selects its tab,
 * makes it the active dock and fires the dock's listeners; a dock renders its content the first
 * time it is shown once the docker is ready.
 */
public class Docker {

	private enum Area {
		west, north, south
	}

	/**
	 * The docking manager of the main window, seen by callers as the JIDE DockingManager.
	 */
	private class Manager implements DockingManager {

		@Override
		public void addDockableFrameListener(DockableFrameAdapter listener) {
			listeners.add(listener);
		}

		@Override
		public Iterable<String> getAllFrames() {
			return new ArrayList<String>(frames.keySet());
		}

		@Override
		public List<String> getAllFrameNames() {
			return new ArrayList<String>(frames.keySet());
		}

		/**
		 * Docks are never auto hidden here.
		 */
		@Override
		public String getAutohideShowingFrame() {
			return null;
		}

		@Override
		public DockableFrame getFrame(String key) {
			return frames.get(key);
		}

		@Override
		public void removeFrame(String key) {
			EyeDock frame = frames.get(key);
			if (frame != null) {
				Docker.this.removeFrame(frame, false);
			}
		}

		/**
		 * Puts a dock that was taken out of its area back.
		 */
		@Override
		public void setFrameAvailable(String key) {
			EyeDock frame = frames.get(key);
			if (frame != null && frame.getParent() == null) {
				tabsOf(areas.get(frame)).addTab(frame.getTabTitle(), icon(frame), frame);
			}
		}
	}

	private static final String WEST_KEY = "docker-west", SOUTH_KEY = "docker-south";
	private static final double WEST_DEFAULT = .22, SOUTH_DEFAULT = .55;

	public final DockingManager mgr = new Manager();
	public AlertPanel alertPanel;
	/**
	 * The dock last shown or clicked in.
	 */
	public EyeDock current;
	/**
	 * True while docks are being taken down, so they skip updates.
	 */
	public boolean clearing;
	public int numResultsDocks;

	/**
	 * The component holding all areas, placed in the page view.
	 */
	final JComponent container;
	private final JideTabbedPane westTabs = createTabs(), northTabs = createTabs(),
			southTabs = createTabs();
	private final JSplitPane main, right;
	private final Map<String, EyeDock> frames = new LinkedHashMap<String, EyeDock>();
	private final Map<EyeDock, Area> areas = new LinkedHashMap<EyeDock, Area>();
	private final List<DockableFrameAdapter> listeners = new ArrayList<DockableFrameAdapter>();
	private boolean ready, switching;
	private EyeDock mousedOver;

	/**
	 * Becomes the docker of the window (S.docker) and docks the message panel.
	 */
	public Docker() {
		S.docker = this;
		right = new JSplitPane(JSplitPane.VERTICAL_SPLIT, true, northTabs, southTabs);
		right.setResizeWeight(SOUTH_DEFAULT);
		right.setBorder(null);
		main = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, true, westTabs, right);
		main.setResizeWeight(0);
		main.setBorder(null);
		container = new EyePanel(new BorderLayout());
		container.add(main, BorderLayout.CENTER);
		updateAreas();
		alertPanel = new AlertPanel();
		alertPanel.show(this);
	}

	public EyeDock center(String title, String icon, JComponent content) {
		EyeDock dock = add(Area.north, title, icon, content);
		northTabs.setSelectedComponent(dock);
		return dock;
	}

	/**
	 * Removes and kills the dock of the given key, if any.
	 */
	public void destroy(String key) {
		EyeDock frame = frames.get(key);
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
		if (current == null || !areas.containsKey(current)) {
			return first(northTabs);
		}
		JideTabbedPane tabs = tabsOf(areas.get(current));
		int n = tabs.getTabCount();
		int i = tabs.indexOfComponent(current);
		if (n == 0 || i < 0) {
			return null;
		}
		return (EyeDock) tabs.getComponentAt((i + (forward ? 1 : n - 1)) % n);
	}

	public void hideAlert() {
		if (alertPanel != null) {
			alertPanel.hideAlert();
		}
	}

	/**
	 * Docks are never auto hidden here, so there is nothing to hide.
	 */
	public void hideAutohideFrame() {
	}

	public boolean isReady() {
		return ready;
	}

	/**
	 * Whether a dock of the given result type is on screen.
	 */
	public boolean isShowing(EyeDock.Type type) {
		for (EyeDock frame : areas.keySet()) {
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
		if (numResultsDocks > 6) {
			for (EyeDock frame : areas.keySet()) {
				if (frame.type != null && frame.type.isResult()) {
					frame.configure(focus);
					updateTab(frame);
				}
			}
		}
	}

	public void moveToEnd(EyeDock frame) {
		Area area = areas.get(frame);
		if (area == null) {
			return;
		}
		JideTabbedPane tabs = tabsOf(area);
		boolean selected = tabs.getSelectedComponent() == frame;
		switching = true;
		try {
			tabs.remove(frame);
			tabs.addTab(frame.getTabTitle(), icon(frame), frame);
			if (selected) {
				tabs.setSelectedComponent(frame);
			}
		} finally {
			switching = false;
		}
		updateTab(frame);
	}

	public EyeDock north(String title, String icon) {
		return north(title, icon, null);
	}

	public EyeDock north(String title, String icon, JComponent content) {
		return add(Area.north, title, icon, content);
	}

	/**
	 * Takes the dock out of the window; a killed dock also drops its content.
	 */
	public void removeFrame(EyeDock frame, boolean kill) {
		Area area = areas.remove(frame);
		frames.remove(frame.getKey());
		if (area != null) {
			switching = true;
			try {
				tabsOf(area).remove(frame);
			} finally {
				switching = false;
			}
			updateAreas();
		}
		if (current == frame) {
			current = null;
		}
		if (frame.type != null && frame.type.isResult()) {
			numResultsDocks--;
		}
		fire(frame, "removed");
		if (kill) {
			frame.kill();
		}
	}

	/**
	 * Puts every dock back in its area in the order it was added, first docks selected, with the
	 * default sizes.
	 */
	public void resetToDefault() {
		switching = true;
		try {
			for (Area area : Area.values()) {
				tabsOf(area).removeAll();
			}
			for (Map.Entry<EyeDock, Area> e : areas.entrySet()) {
				tabsOf(e.getValue()).addTab(e.getKey().getTabTitle(), icon(e.getKey()),
						e.getKey());
				updateTab(e.getKey());
			}
		} finally {
			switching = false;
		}
		updateAreas();
		main.setDividerLocation(WEST_DEFAULT);
		right.setDividerLocation(SOUTH_DEFAULT);
		EyeDock first = first(northTabs);
		if (first != null) {
			showFrame(first);
		}
	}

	public void revalidate() {
		container.revalidate();
		container.repaint();
	}

	/**
	 * Keeps the sizes of the areas for the next windows.
	 */
	public void save() {
		SwingRenderingService service = SwingRenderingService.get();
		if (westTabs.getTabCount() > 0 && main.getWidth() > 0) {
			service.setSystemKey(WEST_KEY, "" + (float) main.getDividerLocation() / main.getWidth());
		}
		if (southTabs.getTabCount() > 0 && right.getHeight() > 0) {
			service.setSystemKey(SOUTH_KEY,
					"" + (float) right.getDividerLocation() / right.getHeight());
		}
	}

	public void setMousedOver(EyeDock dock) {
		if (dock != mousedOver) {
			mousedOver = dock;
			dock.doMouseEnter(dock);
		}
	}

	/**
	 * Places the component at the trailing end of the tabs of the north area.
	 */
	public void setTrailing(Callable<JComponent> trailing) {
		try {
			northTabs.setTabTrailingComponent(trailing.call());
		} catch (Exception e) {
			SwingRenderingService.get().report(e);
		}
	}

	public void showFrame(String key) {
		EyeDock frame = frames.get(key);
		if (frame == null) {
			Log.warning("No frame " + key);
			return;
		}
		showFrame(frame);
	}

	/**
	 * Selects the dock's tab and makes it the active dock; its content is rendered now if the
	 * docker is ready or it is one of the page's first docks.
	 */
	public void showFrame(EyeDock frame) {
		Area area = areas.get(frame);
		if (area == null) {
			Log.warning(frame + " is not docked");
			return;
		}
		JideTabbedPane tabs = tabsOf(area);
		EyeDock hidden = (EyeDock) tabs.getSelectedComponent();
		if (hidden != frame) {
			switching = true;
			try {
				tabs.setSelectedComponent(frame);
			} finally {
				switching = false;
			}
			if (hidden != null) {
				fire(hidden, "tabHidden");
			}
			fire(frame, "shown");
		}
		activate(frame);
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
		EyeDock frame = frames.get("Browser");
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
		return add(Area.south, title, icon, content);
	}

	/**
	 * The content is made by the runnable the first time the dock is shown.
	 */
	public EyeDock south(String title, String icon, Runnable delayedContent) {
		EyeDock dock = add(Area.south, title, icon, null);
		dock.setDelayedContent(delayedContent);
		return dock;
	}

	/**
	 * A west dock goes before the others there and is selected.
	 * 
	 * @param size the largest width of the west area
	 */
	public EyeDock west(String title, String icon, JComponent content, int size) {
		EyeDock dock = add(Area.west, title, icon, content);
		switching = true;
		try {
			westTabs.remove(dock);
			westTabs.insertTab(dock.getTabTitle(), icon(dock), dock, null, 0);
			westTabs.setSelectedIndex(0);
		} finally {
			switching = false;
		}
		updateTab(dock);
		westTabs.setPreferredSize(new Dimension(Math.min(size, Sizes.PAGE_WIDTH / 4),
				Sizes.PAGE_HEIGHT));
		return dock;
	}

	/**
	 * Kills every dock; the page is going away.
	 */
	void clear() {
		clearing = true;
		try {
			for (EyeDock frame : new ArrayList<EyeDock>(areas.keySet())) {
				removeFrame(frame, true);
			}
		} finally {
			clearing = false;
		}
	}

	/**
	 * From now on every dock renders its content when shown; the docks on screen do so now, and
	 * the saved sizes are applied.
	 */
	void setReady() {
		ready = true;
		applySize(main, WEST_KEY, WEST_DEFAULT);
		applySize(right, SOUTH_KEY, SOUTH_DEFAULT);
		for (JideTabbedPane tabs : new JideTabbedPane[] { westTabs, northTabs, southTabs }) {
			if (tabs.getSelectedComponent() instanceof EyeDock) {
				((EyeDock) tabs.getSelectedComponent()).init();
			}
		}
		if (current == null) {
			current = first(northTabs);
		}
	}

	private void activate(EyeDock frame) {
		EyeDock old = current;
		if (old != frame && old != null && areas.containsKey(old)) {
			fire(old, "deactivated");
		}
		current = frame;
		if (frame.isReady()) {
			frame.init();
		}
		if (old != frame) {
			fire(frame, "activated");
		}
		maybeAdjustTabs(frame);
		if (S.root != null) {
			S.root.onTabSwitch(old, frame);
		}
		frame.focusOnDefault();
	}

	private EyeDock add(Area area, String title, String icon, JComponent content) {
		EyeDock old = frames.get(title);
		if (old != null) {
			Log.warning("Replacing frame " + title);
			removeFrame(old, true);
		}
		EyeDock dock = new EyeDock(title, icon, content, true);
		frames.put(dock.getKey(), dock);
		areas.put(dock, area);
		switching = true;
		try {
			tabsOf(area).addTab(dock.getTabTitle(), icon(dock), dock);
		} finally {
			switching = false;
		}
		updateTab(dock);
		updateAreas();
		return dock;
	}

	private void applySize(JSplitPane split, String key, double dflt) {
		Float saved = SwingRenderingService.get().getSystemFloat(key);
		double p = saved == null || saved <= 0 || saved >= 1 ? dflt : saved;
		// the window is laid out only once shown
		SwingUtilities.invokeLater(() -> split.setDividerLocation(p));
	}

	private JideTabbedPane createTabs() {
		final JideTabbedPane tabs = new JideTabbedPane(JideTabbedPane.TOP);
		tabs.setBoldActiveTab(true);
		tabs.setShowCloseButton(false);
		tabs.setFocusable(false);
		tabs.addChangeListener(new ChangeListener() {
			@Override
			public void stateChanged(ChangeEvent e) {
				// tabs picked by the user; the docker's own changes are handled where made
				if (!switching && tabs.getSelectedComponent() instanceof EyeDock) {
					EyeDock frame = (EyeDock) tabs.getSelectedComponent();
					fire(frame, "shown");
					activate(frame);
				}
			}
		});
		tabs.addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				showPopup(tabs, e);
			}

			@Override
			public void mouseReleased(MouseEvent e) {
				showPopup(tabs, e);
			}
		});
		return tabs;
	}

	private EyeDock first(JideTabbedPane tabs) {
		return tabs.getTabCount() == 0 ? null : (EyeDock) tabs.getComponentAt(0);
	}

	/**
	 * Tells the dock's listeners, its default listener and the manager's listeners.
	 */
	private void fire(EyeDock frame, String event) {
		List<DockableFrameListener> all = new ArrayList<DockableFrameListener>();
		for (DockableFrameListener l : frame.getListeners(DockableFrameListener.class)) {
			all.add(l);
		}
		if (frame.getDefaultListener() != null) {
			all.add(frame.getDefaultListener());
		}
		all.addAll(listeners);
		for (DockableFrameListener l : all) {
			if (!(l instanceof DockableFrameAdapter)) {
				continue;
			}
			DockableFrameAdapter a = (DockableFrameAdapter) l;
			try {
				switch (event) {
				case "shown":
					a.dockableFrameShown(null);
					break;
				case "activated":
					a.dockableFrameActivated(null);
					break;
				case "deactivated":
					a.dockableFrameDeactivated(null);
					break;
				case "tabHidden":
					a.dockableFrameTabHidden(null);
					break;
				default:
					a.dockableFrameRemoved(null);
				}
			} catch (Throwable t) {
				SwingRenderingService.get().report(t);
			}
		}
	}

	private Icon icon(EyeDock frame) {
		return frame.iconUrl == null ? null : ImageUtil.getScaledIcon(frame.iconUrl, 20, 20);
	}

	private void showPopup(JideTabbedPane tabs, MouseEvent e) {
		if (!e.isPopupTrigger() || S.root == null) {
			return;
		}
		int i = tabs.indexAtLocation(e.getX(), e.getY());
		if (i < 0) {
			return;
		}
		EyePopupMenu menu = new EyePopupMenu();
		S.root.customizePopupMenu(menu, (EyeDock) tabs.getComponentAt(i));
		if (menu.getComponentCount() > 0) {
			menu.show(tabs, e.getX(), e.getY());
		}
	}

	private JideTabbedPane tabsOf(Area area) {
		switch (area) {
		case west:
			return westTabs;
		case south:
			return southTabs;
		default:
			return northTabs;
		}
	}

	/**
	 * Hides the areas without docks.
	 */
	private void updateAreas() {
		westTabs.setVisible(westTabs.getTabCount() > 0);
		southTabs.setVisible(southTabs.getTabCount() > 0);
		northTabs.setVisible(northTabs.getTabCount() > 0 || southTabs.getTabCount() == 0);
		container.revalidate();
	}

	/**
	 * Copies the dock's title, tooltip and (for a short title) colour to its tab.
	 */
	private void updateTab(EyeDock frame) {
		Area area = areas.get(frame);
		if (area == null) {
			return;
		}
		JideTabbedPane tabs = tabsOf(area);
		int i = tabs.indexOfComponent(frame);
		if (i < 0) {
			return;
		}
		String title = frame.getTabTitle();
		tabs.setTitleAt(i, title);
		tabs.setToolTipTextAt(i, frame.getToolTipText());
		tabs.setBackgroundAt(i, StringUtil.hasContent(title) ? null : frame.shortColor);
	}
}
