/*
 * Wraps content in a DockPanel inside a scroll pane that never scrolls sideways, gives the tab a
 * styled title that depends on the kind of dock, and can put off building its content until the
 * dock is first shown. setContentPane either replaces the wrapped child at once or, while
 * delayRender is set and nothing is wrapped, adds a listener that calls init on activation,
 * autohide showing or show once isReady holds. init then runs delayedContent or installs the
 * stored target. configureTitle derives a Type from the title, counts result docks in
 * S.docker.numResultsDocks and sets shortColor, and configure later uses that count to pick a full
 * or short tab title. kill releases the pane and wrapper and leaves both fields null.
 */
package eye.swing;

import com.jidesoft.docking.DockableFrame;
import com.jidesoft.docking.event.DockableFrameAdapter;
import com.jidesoft.docking.event.DockableFrameEvent;
import com.jidesoft.docking.event.DockableFrameListener;

import eye.service.ServiceEnv;
import eye.swing.widget.EyePanel;
import eye.util.ExceptionUtil;
import eye.util.StringUtil;
import eye.util.charactoristic.Returnable;
import eye.util.logging.Log;
import eye.util.swing.ImageUtil;
import eye.vodel.Vodel;
import eye.vodel.page.Env;
import eye.vodel.page.PageVodel;
import eye.vodel.term.TermVodel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.HierarchyEvent;
import java.awt.event.KeyEvent;
import java.io.File;
import java.util.concurrent.Callable;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.Scrollable;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;

import org.jdesktop.swingx.color.ColorUtil;

/**
 * A dock. This wraps a JPanel with some added functionality.
 */
public class EyeDock extends DockableFrame {

	/**
	 * Kind of dock, set by configureTitle from the title; Explorer and Messages titles leave the
	 * type null.
	 */
	public enum Type {
		Backtest, Results, Editor, Positions;
		/**
		 * Editor is the only kind that does not count as a result.
		 */
		public boolean isResult() {
			return this == Backtest || this == Results || this == Positions;
		}
	}

	/**
	 * Optional suppliers: screenshot gives the component to capture instead of the wrapper, and
	 * defaultFocus gives the component focusOnDefault focuses; a checked exception from either is
	 * rethrown wrapped.
	 */
	public Callable<JComponent> screenshot, defaultFocus;

	/**
	 * Holds the shown content as its child at index 0, which getContent reads; null after kill.
	 */
	private EyePanel wrapper;
	public JScrollPane pane;
	public String iconUrl;
	/**
	 * Last component passed to setContentPane, kept so init can install it later when rendering
	 * was put off.
	 */
	private JComponent target;
	public Vodel vodel;
	private Runnable delayedContent;
	public boolean supressZoom;

	private DockableFrameListener defaultListener;
	public boolean includedInExport = true, dirty;
	public Object view;
	public Type type;
	String fullTitle;

	public boolean delayRender = true;
	/**
	 * Tab background for the short title: the type's color at alpha 30. While it is null,
	 * configure never switches the title between short and full.
	 */
	Color shortColor;

	private String helpText;

	public Returnable<Boolean> runGrow;

	/**
	 * Order matters: delayRender and the wrapper must be set before the final setContentPane(c),
	 * because the override reads both.
	 */
	protected EyeDock(String title, String iconUrl, JComponent c,
			boolean delayRender) {
		super(title, getIcon(iconUrl));
		configureTitle(title);
		this.iconUrl = iconUrl;

		getContentPane().setLayout(new BorderLayout());
		this.delayRender = delayRender;
		setHidable(false);

		wrapper = new DockPanel();

		wrapper.setName(title);

		// The unit increment of 14 set just below matches DockPanel.getScrollableUnitIncrement.
		pane = new JScrollPane(wrapper);
		pane.setFocusable(false);
		pane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		setOpaque(true);

		pane.getVerticalScrollBar().setUnitIncrement(14);
		setCursor(null);

		// Calls super directly so the scroll pane becomes the frame's content itself rather than
		// being wrapped by the override.
		super.setContentPane(pane);
		AbstractAction activeNotesAction = new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent e) {
				S.docker.showHelp(EyeDock.this);
			}

			@Override
			public String toString() {
				return "My Action";
			}
		};
		activeNotesAction.putValue("icon", Styles.Images.info);
		activeNotesAction.putValue(Action.SMALL_ICON, Styles.Images.info);
		activeNotesAction.putValue(Action.SHORT_DESCRIPTION, "Help");

		addAdditionalButtonActions(activeNotesAction);
		// Goes through the override, so c is either wrapped now or put off until the dock is
		// shown.
		setContentPane(c);
		setFocusable(false);
	}

	/**
	 * Used only inside an assert in init: before the docker is ready, a dock may only initialise
	 * if the current page lists its key among its initial docks. It returns true, so only the
	 * inner asserts can fail.
	 */
	private boolean checkReady() {
		PageVodel page = Env.getPage();
		if (!S.docker.isReady()) {
			assert page != null : "Page is null";
			assert page.getInitialDocks().contains(getKey()) : " Initial docks do not contain "
					+ getKey();
		}
		return true;
	}

	/**
	 * Walks up the parent chain to the nearest enclosing EyeDock, or returns null. The test runs
	 * only on components that still have a parent.
	 */
	public static EyeDock getDockFor(Component component) {
		while (component.getParent() != null) {
			if (component instanceof EyeDock) {
				return (EyeDock) component;
			}
			component = component.getParent();
		}
		return null;

	}

	private static ImageIcon getIcon(String icon) {
		if (icon != null)
			return ImageUtil.getScaledIcon(icon, 20, 20);
		return null;
	}

	/**
	 * The screenshot file is named after the dock key in Java normal form.
	 */
	public final void callScreenshot() {
		String key = StringUtil.javaNormalForm(getKey());
		SwingRenderingService.get();
		File file = SwingRenderingService.createScreenshotFileFor(key);
		callScreenshot(file);
	}

	public void callScreenshot(File file) {
		JComponent c = getScreenshotComponent();
		SwingRenderingService.get().screenshot(file, c);
	}

	/**
	 * Chooses a full or short tab title relative to the focused dock. A Positions dock that is
	 * still lazy or deferred keeps its full title while a Backtest dock has focus. With more than
	 * six result docks, only docks of the focused type, or all docks when nothing is focused, show
	 * full titles. For example, with 7 result docks and a Results dock focused, a Backtest dock
	 * goes short. With six or fewer, every title is full.
	 */
	public void configure(EyeDock focus) {
		if (getKey().equals("Positions") && (this.target instanceof LazyPanel
				|| delayRender) && focus != null && focus.type == Type.Backtest) {
			useFullTitle(true);
		} else {

			int num = S.docker.numResultsDocks;
			if (num > 6) {
				useFullTitle(focus == null || focus.type == this.type);
			} else {
				useFullTitle(true);
			}
		}
	}

	/**
	 * Prefixes are tested in order, so "Results " with its trailing space comes before the exact
	 * "Results", and "Backtest " before the bare "Backtest". Each call that matches a result title
	 * increments numResultsDocks.
	 */
	public void configureTitle(String title) {
		final String scoreColor = ColorService.scoredOnColor;
		final String positionColor = "#58911C";

		if (title.startsWith("Results ")) {
			// For "Results by Sector", emitTitle gives a first line "Results by" in the score
			// color and a second line " Sector".
			title = emitTitle(title, "Results ", scoreColor, "Results");
			type = Type.Results;
			S.docker.numResultsDocks++;
		} else if (title.equals("Results")) {
			title = "<HTML> <font color=" + scoreColor + ">Results";
			type = Type.Results;
			shortColor = ColorUtil.setAlpha(Color.decode(scoreColor), 30);
			S.docker.numResultsDocks++;
		} else if (title.startsWith("Backtest ")) {
			title = emitTitle(title, "Backtest ",
					ColorService.filteredOnColor, "Backtest");
			type = Type.Backtest;
			S.docker.numResultsDocks++;
		} else if (title.startsWith("Backtest")) {
			title = "<HTML> "
					+ Styles.Fonts.s3("Backtest", ColorService.filteredOnColor);
			type = Type.Backtest;
			shortColor = ColorUtil.setAlpha(Color.decode(ColorService.filteredOnColor), 30);
			S.docker.numResultsDocks++;
		} else if (title.equals("Positions")) {
			title = "<HTML>" + Styles.Fonts.s2("Positions", positionColor);
			shortColor = ColorUtil.setAlpha(Color.decode(positionColor), 30);
			type = Type.Positions;
			S.docker.numResultsDocks++;
		} else if (title.startsWith("Positions")) {
			title = emitTitle(title, "Positions ", positionColor, "Positions");
			type = Type.Positions;
			shortColor = ColorUtil.setAlpha(Color.decode(positionColor), 30);
			S.docker.numResultsDocks++;
		} else if (!title.equals("Explorer") && !title.equals("Messages")) {
			type = Type.Editor;
		}
		this.fullTitle = title;

		assert StringUtil.hasContent(this.fullTitle);
		// A failure in setTabTitle is reported through ServiceEnv.adminReport instead of being
		// thrown.
		try {
			super.setTabTitle(title);
		} catch (Throwable t) {
			ServiceEnv.adminReport(t);
		}

	}

	/**
	 * The argument is ignored; the docker adjusts tabs for this dock.
	 */
	public void doMouseEnter(EyeDock eyeDock) {
		S.docker.maybeAdjustTabs(this);
	}

	/**
	 * Does nothing while S forbids focus. defaultFocus takes precedence over the frame's default
	 * focus component.
	 */
	public void focusOnDefault() {
		Log.config("Eye Dock " + this + " Focus gained with default focus: "
				+ getDefaultFocusComponent() + " is allow focus:"
				+ S.isAllowFocus(), "focus");
		if (!S.isAllowFocus()) {
			return;
		}
		if (defaultFocus != null) {
			try {
				JComponent c = defaultFocus.call();
				if (c != null) {
					c.requestFocus();
				}
			} catch (Exception e) {
				throw ExceptionUtil.wrap(e);
			}
		} else if (getDefaultFocusComponent() instanceof JComponent) {
			((JComponent) getDefaultFocusComponent()).requestFocus();
		}
	}

	public JComponent getContent() {
		if (wrapper == null || wrapper.getComponentCount() == 0) {
			return null;
		}
		return (JComponent) wrapper.getComponent(0);
	}

	public DockableFrameListener getDefaultListener() {
		return defaultListener;
	}

	public Runnable getDelayedContent() {
		return delayedContent;
	}

	/**
	 * A Positions dock counts as a Backtest result.
	 */
	public Type getResultType() {
		if (Type.Positions.equals(type)) {
			return Type.Backtest;
		}
		return type;
	}

	@Override
	public String getToolTipText() {
		return super.getToolTipText();
	}

	/**
	 * Right and Tab move forward, Left and Shift+Tab move back, and any other key does nothing.
	 * The next frame is shown only when its vodel is a TermVodel.
	 */
	public void goTo(KeyEvent e) {
		EyeDock next;
		switch (e.getKeyCode()) {
		case KeyEvent.VK_RIGHT:
			next = S.docker.getNextFrame(true);
			break;
		case KeyEvent.VK_LEFT:
			next = S.docker.getNextFrame(false);
			break;
		case KeyEvent.VK_TAB:
			next = S.docker.getNextFrame(e.isShiftDown() ? false : true);
			break;
		default:
			return;
		}
		if (next.vodel instanceof TermVodel) {
			S.docker.showFrame(next);
		}
	}

	/**
	 * Runs the put-off work once. delayRender is cleared before delayedContent runs, so a
	 * setContentPane call inside it wraps at once instead of adding another listener. The stored
	 * target is installed only if delayedContent left the wrapper empty.
	 */
	public void init() {
		assert checkReady();
		if (delayRender) {
			if (getDelayedContent() != null) {
				delayRender = false;
				getDelayedContent().run();
			}
			if (wrapper.getComponentCount() == 0 && target != null) {
				delayRender = false;
				this.setContentPane(target);
			}
		}
	}

	/**
	 * Ready once the docker as a whole is ready, or earlier if the current page lists this dock's
	 * key among its initial docks.
	 */
	public boolean isReady() {
		PageVodel page = Env.getPage();
		return S.docker.isReady()
				|| page != null && page.getInitialDocks().contains(getKey());
	}

	/**
	 * The widgets are released while their references are still held; the references are then
	 * nulled.
	 */
	public void kill() {
		SwingRenderingService.get().killWidget(pane);
		SwingRenderingService.get().killWidget(wrapper);
		screenshot = null;
		wrapper = null;
		pane = null;
		super.removeAll();
		super.dispose();
	}

	/**
	 * Makes the wrapper the frame's content in place of the scroll pane, bypassing the override.
	 */
	public void removeScroller() {
		super.setContentPane(wrapper);
		wrapper.setOpaque(true);
	}

	/**
	 * Passes focus on to the default component instead of focusing the frame.
	 */
	@Override
	public void requestFocus() {
		if (S.isAllowFocus()) {
			Log.fine(this + " request focus", "focus");
			focusOnDefault();
		}
	}

	@Override
	public void setContentPane(Container contentPane) {
		checkForSetDock(contentPane);
		// The content must be a JComponent, or this cast throws.
		this.target = (JComponent) contentPane;

		// Rendering is put off only while nothing is wrapped; once content exists, later calls
		// replace it at once.
		if (delayRender && wrapper.getComponentCount() == 0) {
			// render lazily once the dock is first shown or activated
			DockableFrameListener listener = new DockableFrameAdapter() {
				@Override
				public void dockableFrameActivated(DockableFrameEvent e) {
					// The listener removes itself only after init has run, so events that arrive
					// before isReady holds leave it in place for the next one.
					if (EyeDock.this.isReady()) {
						init();
						removeDockableFrameListener(this);
					}
				}

				@Override
				public void dockableFrameAutohideShowing(DockableFrameEvent e) {
					if (EyeDock.this.isReady()) {
						init();
						removeDockableFrameListener(this);
					}
				}

				@Override
				public void dockableFrameShown(DockableFrameEvent e) {
					if (EyeDock.this.isReady()) {
						init();
						removeDockableFrameListener(this);
					}
				}
			};

			addDockableFrameListener(listener);
		} else {

			wrapper.removeAll();
			wrapper.add(contentPane);
			wrapper.refresh();
		}

	}

	public void setDefaultListener(DockableFrameListener defaultListener) {
		// A dock may have at most one default listener.
		assert this.defaultListener == null : this + " already has default listener:" + defaultListener;
		this.defaultListener = defaultListener;
	}

	public void setDelayedContent(Runnable delayedContent) {
		this.delayedContent = delayedContent;
		// Setting delayed content arms delayRender again so that the next init runs it.
		this.delayRender = true;
	}

	public void setHelpText(String helpText) {
		this.helpText = helpText;
		setToolTipText(this.helpText);
	}

	public void setOutOfDate(boolean value) {
		if (value == this.dirty) {
			return;
		}
		dirty = value;
	}

	public void showLabeledBorder() {
		if (wrapper != null) {
			TitledBorder border = new TitledBorder(getName());
			wrapper.setBorder(border);
			if (target != null) {
				target.setBorder(new TitledBorder(getName() + "-panel"));
			}
		}
	}

	@Override
	public String toString() {
		return getKey();
	}

	protected void checkForSetDock(final Container contentPane) {
		// Links an AbstractView back to this dock and takes its vodel, which goTo checks on the
		// next dock.
		if (contentPane instanceof AbstractView) {
			AbstractView av = (AbstractView) contentPane;
			av.setDock(this);
			vodel = av.getVodel();
		}
	}

	protected JComponent getScreenshotComponent() {
		JComponent c;
		if (screenshot == null) {
			c = wrapper;
		} else {
			try {
				c = screenshot.call();
			} catch (Exception e) {
				throw ExceptionUtil.wrap(e);
			}
		}
		return c;
	}

	/**
	 * Paints only while the dock is active.
	 */
	@Override
	protected void paintComponent(Graphics g) {
		if (isActive()) {
			super.paintComponent(g);
		} else {
			Log.fine("Skip repaint of " + this, "render");
		}
	}

	/**
	 * Formulates a nice two (or fewer) line title for this dock
	 */
	private String emitTitle(String title, String key, String color,
			String actual) {
		assert title.startsWith(key);
		// For "Backtest by Momentum" with key "Backtest ", the remainder is "by Momentum". The
		// "by" moves up into the first line as "Backtest by", and " Momentum" becomes the second
		// line. shortColor is also set as a side effect.
		title = title.substring(key.length());
		if (title.startsWith("by")) {
			actual = actual + " by";
			title = title.substring("by".length());

		}
		StringBuilder sb = new StringBuilder();
		sb.append("<HTML><nobr> " + Styles.Fonts.s2(actual, color) + "</nobr><br/>");
		sb.append(title);
		String string = sb.toString();
		shortColor = ColorUtil.setAlpha(Color.decode(color), 30);
		return string;
	}

	/**
	 * Shows the full Title.
	 */
	private void useFullTitle() {
		// The title is restored only for docks that have a shortColor; the tooltip goes back to
		// the help text in every case.
		if (shortColor != null) {
			super.setTabTitle(fullTitle);
			setTabBackground(null);
		}
		setToolTipText(this.helpText);
	}

	/**
	 * Shows the full Title, unless the flag can be super shortened.
	 */
	private void useFullTitle(boolean yes) {
		if (shortColor == null) {
			return;
		}
		if (yes) {
			useFullTitle();
		} else {
			useShortTitle();
		}
	}

	/**
	 * Shows only the short title
	 */
	private void useShortTitle() {
		if (shortColor != null) {
			// Two-line titles also drop the frame icon. The tab shows only its colored background,
			// and the full title moves to the tooltip.
			if (fullTitle.contains("<br")) {
				setFrameIcon(null);

			}
			super.setTabTitle("");
			setTabBackground(shortColor);
			setToolTipText(fullTitle);
		}
	}


	/**
	 * The content of a dock, as wide as the dock while it shows, as its pane never scrolls sideways,
	 * and as high as its content or the dock.
	 */
	static class DockPanel extends EyePanel implements Scrollable {
		DockPanel() {
			super(new BorderLayout());
			// laid out again at the dock's width when its tab comes to the front
			addHierarchyListener(e -> {
				if ((e.getChangeFlags() & HierarchyEvent.SHOWING_CHANGED) != 0 && isShowing()) {
					revalidate();
				}
			});
		}

		@Override
		public Dimension getPreferredScrollableViewportSize() {
			return getPreferredSize();
		}

		@Override
		public int getScrollableUnitIncrement(Rectangle visible, int orientation, int direction) {
			return 14;
		}

		@Override
		public int getScrollableBlockIncrement(Rectangle visible, int orientation, int direction) {
			// A block scroll moves by one full visible page.
			return orientation == SwingConstants.VERTICAL ? visible.height : visible.width;
		}

		@Override
		public boolean getScrollableTracksViewportWidth() {
			// Tracks the viewport width only while showing; together with the hidden horizontal
			// scrollbar, this wraps content to the dock's width.
			return isShowing();
		}

		@Override
		public boolean getScrollableTracksViewportHeight() {
			// Stretches to the viewport only when the viewport is taller than the content, so
			// short content fills the dock and tall content scrolls.
			return getParent().getHeight() > getPreferredSize().height;
		}
	}
}
