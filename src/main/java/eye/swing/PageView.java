package eye.swing;

import eye.client.service.stock.EqClientAuthService;
import eye.swing.common.screen.controltree.ConciergeView;
import eye.swing.menu.EqMenuBar;
import eye.swing.menu.EyeMenuItem;
import eye.swing.menu.EyeWindowMenu;
import eye.swing.strack.EyeToolBar;
import eye.util.logging.Log;
import eye.util.swing.ImageUtil;
import eye.vodel.page.Env;
import eye.vodel.page.PageVodel;
import eye.vodel.service.DataService;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPopupMenu;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import net.miginfocom.layout.CC;
import net.miginfocom.layout.LC;

/**
 * The content of the main window for a page: menu bar, tool bar (with the bread crumbs) and the
 * docks. display builds the frame and calls createScaffold, the wizard of a new record and
 * doRenderBeforeData; once the data the page waits for is ready (waitingFor, isAllDataReady) come
 * doRenderWithData, doAfterRender and the wizard of a loaded record.
 *
 * @param <P> the page shown
 */
@SuppressWarnings("serial")
public abstract class PageView<P extends PageVodel> extends AbstractView<P> {

	public EqMenuBar bar;
	public EyeToolBar toolBar;
	public Docker docker;
	/**
	 * The Explorer dock.
	 */
	public EyeDock home;
	public ConciergeView concierge;
	/**
	 * When the current update started.
	 */
	public long lastUpdateTime;
	/**
	 * Workers running for this page; they are cancelled with it.
	 */
	public List<EyeWorker> workers = new ArrayList<EyeWorker>();
	/**
	 * True while a server worker runs.
	 */
	public boolean waiting;

	/**
	 * preparingUpdate allows one update at a time, dead is set only by doKill and stops any later
	 * rendering, and wizardFirst records that the wizard already ran in display.
	 */
	private boolean preparingUpdate, dead, wizardFirst;

	/**
	 * The page's view is the root (S.root) and fills the docker made for it (S.docker).
	 */
	@Override
	public void display() {
		// S.root is set before anything is rendered, so children made while building this view can
		// reach it.
		S.root = this;
		docker = S.docker;
		setLayout(new BorderLayout());
		// the menu bar needs the user's account; pages without one (the visuals pages) go without
		if (Env.get().getService(EqClientAuthService.class) != null) {
			bar = new EqMenuBar(this);
			addMenuBarItems(bar);
			bar.add(new EyeWindowMenu(this));
		}
		// the tool bar's buttons ask for what the scaffold renders (a screener's backtest)
		createScaffold();
		addToolBar(new EyeToolBar(new LC().fillX().insets("0 5 0 5")));
		add(docker.container, BorderLayout.CENTER);
		setTitle(null);
		String icon = getIcon();
		if (icon != null && S.frame != null) {
			S.frame.setIconImage(ImageUtil.getIcon(icon).getImage());
		}
		// a new record's wizard (naming it, creating a course) comes before anything of it is shown
		if (vodel.isNewRecord()) {
			wizardFirst = true;
			doWizard();
			// The wizard can kill the page (doKill sets dead), and then nothing more is rendered.
			if (dead) {
				return;
			}
		}
		doRenderBeforeData();
	}

	/**
	 * Runs after a wizard has set the page up.
	 */
	public void afterWizard() {
		maybeUpdate();
	}

	/**
	 * Puts the tool bar at the top, the bread crumbs first; the tool bar is the page header's
	 * widget.
	 */
	public void addToolBar(EyeToolBar toolBar) {
		this.toolBar = toolBar;
		if (vodel.crumbs != null) {
			toolBar.add(render(vodel.crumbs), new CC().cell(0, 0).growX());
		}
		if (vodel.header != null) {
			vodel.header.setWidget(toolBar);
		}
		add(toolBar, BorderLayout.NORTH);
	}

	public JComponent createLoadingLabel() {
		JLabel label = new JLabel("Loading...");
		label.setIcon(ImageUtil.getIcon("loading.gif"));
		label.setHorizontalAlignment(SwingConstants.CENTER);
		return label;
	}

	/**
	 * Adds the items of the right click menu of a dock.
	 */
	public void customizePopupMenu(JPopupMenu menu, final EyeDock frame) {
		menu.add(new EyeMenuItem("Help") {
			@Override
			public void actionPerformed(ActionEvent e) {
				docker.showHelp(frame);
			}
		});
		menu.add(new EyeMenuItem("Screenshot Tab") {
			@Override
			public void actionPerformed(ActionEvent e) {
				frame.callScreenshot();
			}
		});
	}

	/**
	 * Ends the view for good: workers are cancelled and the docks killed.
	 */
	public void doKill() {
		dead = true;
		// Iterates a copy, so the loop still works if cancelling a worker changes the list.
		for (EyeWorker worker : new ArrayList<EyeWorker>(workers)) {
			worker.cancel();
		}
		workers.clear();
		if (docker != null) {
			docker.clear();
		}
		doNullifyFields();
	}

	/**
	 * Shows the view again after its page comes back. The Explorer's and the Tools' trees are one
	 * for all pages, so they are taken back from the page shown before.
	 */
	public void doRestorePage() {
		setTitle(null);
		// The Explorer content is built again only if it was dropped and a builder for it is still
		// kept.
		if (home != null && home.getContent() == null && home.getDelayedContent() != null) {
			home.getDelayedContent().run();
		}
		if (concierge != null && concierge.content != null) {
			concierge.restore();
		}
		revalidate();
		repaint();
	}

	/**
	 * Runs the worker, showing the wait cursor until it is done.
	 */
	public void doWaitingForServer(ServerWorker worker) {
		// waiting, the wait cursor and preparingUpdate are reset in ServerWorker.doCleanup, not
		// here.
		waiting = true;
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		worker.execute();
	}

	public String getIcon() {
		return null;
	}

	/**
	 * The view of the current page; this one until the page has its widget.
	 */
	public PageView getPageView() {
		PageVodel page = Env.getPage();
		PageView view = page == null ? null : (PageView) page.getWidget();
		// Falls back to this view while there is no current page or the page has no widget yet.
		return view == null ? this : view;
	}

	public SwingRenderingService getService() {
		return SwingRenderingService.get();
	}

	public boolean isDead() {
		return dead;
	}

	public boolean isPreparingUpdate() {
		return preparingUpdate;
	}

	public void launch(String ref) {
		report("Cannot open " + ref + " here");
	}

	/**
	 * Updates the page if it is out of date.
	 */
	public void maybeUpdate() {
		if (vodel.isOutOfDate()) {
			updatePage(false);
		}
	}

	/**
	 * Called when another dock becomes the active one.
	 */
	public void onTabSwitch(EyeDock oldDock, EyeDock newDock) {
		if (oldDock != newDock) {
			S.closeTip();
		}
	}

	public void reload(boolean all) {
		vodel.reload(all);
	}

	public void setPreparingUpdate(boolean preparing) {
		preparingUpdate = preparing;
		if (preparing) {
			// lastUpdateTime is set only when an update starts and is never cleared when it ends.
			lastUpdateTime = System.currentTimeMillis();
		}
	}

	/**
	 * Shows the page label in the window title, followed by the given text if any.
	 */
	public void setTitle(String title) {
		if (S.frame == null) {
			return;
		}
		String label = vodel.getLabel();
		String text = "Market Studio" + (label == null ? "" : " - " + label);
		S.frame.setTitle(title == null ? text : text + " - " + title);
	}

	/**
	 * Whether an update may start now; if so, the update counts as being prepared. Only one runs
	 * at a time.
	 */
	public boolean shouldStart(boolean force) {
		// The force flag does not bypass this check: a killed page, or one already preparing an
		// update, never starts another.
		if (dead || preparingUpdate) {
			Log.config("Not starting update, one is already running", "server.update");
			return false;
		}
		// The flag is set before the worker runs, so a second call in between is refused.
		setPreparingUpdate(true);
		return true;
	}

	/**
	 * Asks the data service to update the page.
	 */
	public void updatePage(boolean force) {
		if (shouldStart(force)) {
			doWaitingForServer(new ServerWorker() {
				@Override
				protected void doInBackground() {
					DataService.get().update();
				}
			});
		}
	}

	protected void addMenuBarItems(EqMenuBar bar) {
	}

	/**
	 * Renders what must exist before the rest of the page.
	 */
	protected void createScaffold() {
	}

	protected void doAfterRender() {
	}

	/**
	 * Drops the view's references to widgets of the killed page.
	 */
	protected void doNullifyFields() {
		home = null;
		concierge = null;
	}

	protected abstract void doRenderBeforeData();

	protected abstract void doRenderWithData();

	/**
	 * Sets up a new page with the user; pages without a wizard have nothing to do.
	 */
	protected void doWizard() {
	}

	protected boolean isAllDataReady() {
		DataService data = Env.getDataService();
		// A page without a data service counts as ready.
		return data == null || data.isReady();
	}

	/**
	 * A function key pressed in the window.
	 */
	protected void onActionKey(int key) {
	}

	/**
	 * Starts what the page waits for before its data can be shown.
	 */
	protected void waitingFor() {
		DataService data = Env.getDataService();
		if (data != null) {
			data.ready();
		}
	}

	/**
	 * Waits off the event thread for the page's data, then renders it.
	 */
	void renderData() {
		EyeWorker worker = new EyeWorker() {
			@Override
			protected void doInBackground() {
				waitingFor();
				// The loop polls every 50 ms until the data is ready or the worker is cancelled.
				// On the event thread it never waits, so the UI is not blocked.
				while (!isAllDataReady() && !SwingUtilities.isEventDispatchThread() && !canceled) {
					try {
						Thread.sleep(50);
					} catch (InterruptedException e) {
						// An interrupt ends the wait early, and done still runs and renders with
						// whatever data is there.
						return;
					}
				}
			}

			@Override
			protected void done() {
				// A page killed while its data loaded is not rendered.
				if (dead) {
					return;
				}
				// The in-render flag is cleared in finally even when rendering throws; the steps
				// after the try are then skipped.
				S.setInRender(true);
				try {
					// the label is known once the record is in
					setTitle(null);
					doRenderWithData();
					if (bar != null) {
						bar.doRenderWithData();
					}
				} finally {
					S.setInRender(false);
				}
				docker.setReady();
				revalidate();
				doAfterRender();
				// For a loaded record the wizard runs only after its data is rendered.
				if (!wizardFirst) {
					doWizard();
				}
			}
		};
		worker.execute();
	}
}
