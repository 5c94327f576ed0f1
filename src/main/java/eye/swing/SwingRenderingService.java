package eye.swing;

import com.google.common.util.concurrent.Uninterruptibles;

import eye.EyeConstants;
import eye.client.batch.capture.CaptureSummaryTableView;
import eye.page.stock.BackChartView;
import eye.service.ServiceEnv;
import eye.service.integration.TradeKingLoginView;
import eye.swing.common.ButtonView;
import eye.swing.common.CashBoxView;
import eye.swing.common.ComboBoxView;
import eye.swing.common.DateBoxView;
import eye.swing.common.DateRangeView;
import eye.swing.common.NumberView;
import eye.swing.common.RefListView;
import eye.swing.common.TextAreaView;
import eye.swing.common.TextBoxView;
import eye.swing.common.graph.StockChartView;
import eye.swing.common.graph.TimeChartView;
import eye.swing.common.screen.BreadCrumbsView;
import eye.swing.common.screen.SectionView;
import eye.swing.common.screen.controltree.ControlTreeCellRenderer;
import eye.swing.common.screen.controltree.ControlTreeView;
import eye.swing.common.screen.controltree.CuzTreeView;
import eye.swing.common.screen.controltree.CuzView;
import eye.swing.common.screen.controltree.LoadTreeView;
import eye.swing.common.screen.controltree.TableReportCompareView;
import eye.swing.common.screen.controltree.ToolTreeView;
import eye.swing.common.table.TableView;
import eye.swing.folio.OrderTableView;
import eye.swing.folio.PortfolioSummaryView;
import eye.swing.folio.PortfolioView;
import eye.swing.pick.HoldingView;
import eye.swing.pick.PickFilterSummaryView;
import eye.swing.pick.PickFilterView;
import eye.swing.pick.PickMapView;
import eye.swing.pick.WatchSummaryView;
import eye.swing.pick.WatchlistView;
import eye.swing.school.CourseSummaryView;
import eye.swing.school.CourseView;
import eye.swing.school.HomeReqView;
import eye.swing.school.HomeworkBacktestView;
import eye.swing.school.HomeworkFilterView;
import eye.swing.school.HomeworkSummaryView;
import eye.swing.stock.AccountSummaryView;
import eye.swing.stock.AccountView;
import eye.swing.stock.AdminView;
import eye.swing.stock.BacktestView;
import eye.swing.stock.FormulaView;
import eye.swing.stock.NavTreeView;
import eye.swing.stock.OrderView;
import eye.swing.stock.TickerListView;
import eye.swing.stock.UpdateOrderView;
import eye.swing.strack.FakeTickersView;
import eye.swing.strack.PageSummaryView;
import eye.swing.strack.RefView;
import eye.swing.strack.SecView;
import eye.swing.strack.StockPickSecView;
import eye.swing.strack.StockPickSummaryView;
import eye.swing.strack.StockPickView;
import eye.swing.strack.StrackSummaryView;
import eye.swing.strack.StrackView;
import eye.swing.strack.TradingModelView;
import eye.swing.strack.TradingRefView;
import eye.swing.strack.TradingRulesView;
import eye.swing.term.StrategyJ;
import eye.swing.treemap.BackMapView;
import eye.swing.treemap.HoldingMapView;
import eye.swing.treemap.WatchMapView;
import eye.util.ClassMap;
import eye.util.ExceptionUtil;
import eye.util.Interupt;
import eye.util.StringUtil;
import eye.util.TypedMap;
import eye.util.UserException;
import eye.util.logging.Log;
import eye.util.swing.ScreenshotUtil;
import eye.vodel.Vodel;
import eye.vodel.event.VodelRefreshEvent;
import eye.vodel.page.Env;
import eye.vodel.page.PageVodel;
import eye.vodel.service.RenderingService;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

import javax.imageio.ImageIO;
import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

/**
 * Renders pages with Swing into the main window. Each vodel is rendered by the renderer of its
 * type (suffix J), most by VodelJ, which makes the view named after the vodel's type (suffix
 * View).
 */
public class SwingRenderingService extends RenderingService {

	public enum LookAndFeel {
		synthetica
	}

	/**
	 * The look and feel in use; null for the default one.
	 */
	public static LookAndFeel LOOK;

	/**
	 * The global colours the look was built with; a reload of everything (Env.clear) makes new ones.
	 */
	private static ColorService styled;

	/**
	 * The view classes by vodel type.
	 */
	public ClassMap<AbstractView> views;
	public ControlTreeCellRenderer cellRenderer;
	/**
	 * The size screenshots are saved at; null for the size on screen.
	 */
	public ScreenshotUtil.Options screenshotOptions;

	private TypedMap<SwingRenderer> renderers;
	private boolean supressAutoAdjust;

	public static void antiAlias(Graphics g) {
		((Graphics2D) g).setRenderingHint(RenderingHints.KEY_ANTIALIASING,
				RenderingHints.VALUE_ANTIALIAS_ON);
		((Graphics2D) g).setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
				RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
	}

	/**
	 * A read only html pane for instructions, with working links.
	 */
	public static JEditorPane createInstructionPane(Object text) {
		// A null text gives an empty pane.
		JEditorPane pane = new JEditorPane("text/html", text == null ? "" : text.toString());
		pane.setEditable(false);
		pane.setFont(Styles.Fonts.instructions);
		// Makes the HTML use the pane's font rather than the HTML defaults.
		pane.putClientProperty(JEditorPane.HONOR_DISPLAY_PROPERTIES, true);
		pane.addHyperlinkListener(new EyeHyperlinkListener());
		ColorService.makeTransparent(pane);
		return pane;
	}

	public static File createScreenshotFileFor(String key) {
		// For example, the key "myPage" gives the file myPage.png in the screenshots folder of the
		// eq directory.
		return new File(EyeConstants.getEqDir() + File.separator + "screenshots", key + ".png");
	}

	public static SwingRenderingService get() {
		return (SwingRenderingService) Env.getRenderingService();
	}

	/**
	 * Runs the task on the event thread with the caller's environment; when waiting, returns
	 * only once it ran, otherwise it runs later.
	 */
	public static void runOnEventThread(Runnable task, boolean wait) {
		// The caller's ServiceEnv goes with the task, because the event thread may have none set.
		Runnable run = withEnv(task);
		if (!wait) {
			SwingUtilities.invokeLater(run);
		} else if (SwingUtilities.isEventDispatchThread()) {
			run.run();
		} else {
			try {
				SwingUtilities.invokeAndWait(run);
			} catch (Exception e) {
				// Interruption and exceptions thrown by the task arrive as checked exceptions;
				// they are rethrown wrapped.
				throw ExceptionUtil.wrap(e);
			}
		}
	}

	/**
	 * Runs the task on the event thread after the given milliseconds, unless its page is no longer
	 * the one shown.
	 */
	public static void runOnEventThread(Runnable task, int lag) {
		final ServiceEnv env = ServiceEnv.get();
		final Runnable run = withEnv(task);
		// a delayed task of a page that is no longer shown (killed or mothballed) is dropped, not
		// run in the page shown
		Timer timer = new Timer(lag, (ActionEvent e) -> {
			// A caller without an environment always runs the task. Otherwise it runs only if the
			// same environment is still current and not closed.
			if (env == null || env == ServiceEnv.get() && !env.isClosed()) {
				run.run();
			}
		});
		// The timer fires once, on the event thread.
		timer.setRepeats(false);
		timer.start();
	}

	private static Runnable withEnv(final Runnable task) {
		final ServiceEnv env = ServiceEnv.get();
		return () -> {
			// The environment is set only when the thread has none; another current one is kept.
			// It is not unset after the task.
			if (ServiceEnv.get() == null && env != null && !env.isClosed()) {
				ServiceEnv.setEnv(env);
			}
			task.run();
		};
	}

	/**
	 * Asks the user with a yes/no dialog (on the event thread) and waits for the answer.
	 */
	@Override
	public boolean ask(String notice) {
		// A one-element array carries the answer out of the lambda. Waiting guarantees it is set
		// before the return.
		boolean[] yes = new boolean[1];
		runOnEventThread(() -> yes[0] = confirmDialog("Question", notice), true);
		return yes[0];
	}

	public boolean confirmDialog(String title, String message) {
		return JOptionPane.showConfirmDialog(S.frame, message, title,
				JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION;
	}

	/**
	 * Saves a screenshot of the whole window.
	 */
	public void createPageScreenshot() {
		PageVodel page = Env.getPage();
		// A page without a label is saved as "page".
		String name = page == null || page.getLabel() == null ? "page" : page.getLabel();
		screenshot(createScreenshotFileFor(StringUtil.javaNormalForm(name)),
				S.frame.getRootPane());
	}

	/**
	 * Closes the page's view, then the page's environment.
	 */
	@Override
	public void doKillPage() {
		final Env env = Env.get();
		final PageVodel page = Env.getPage();
		// A FutureTask lets the caller wait for the kill and receive its exception.
		FutureTask<Object> kill = new FutureTask<Object>(withEnv(() -> {
			S.hideDialogs();
			S.closeTip();
			if (S.updateTimer != null) {
				S.updateTimer.stop();
			}
			// the page's own view only: a page that failed before it had one leaves the view of the
			// page shown before it (mothballed, to come back) as it is
			if (S.root != null && (page == null || S.root.vodel == page)) {
				S.root.doKill();
				killWidget(S.root);
				S.root = null;
				S.docker = null;
			}
			if (env != null && !env.isClosed()) {
				env.close();
			}
		}), null);
		// On the event thread the kill runs directly; invokeLater followed by waiting there would
		// never finish.
		if (SwingUtilities.isEventDispatchThread()) {
			kill.run();
		} else {
			SwingUtilities.invokeLater(kill);
		}
		try {
			// the kill cancels the page's workers, the one that asks for it too (a move to another
			// page): that one waits for the kill to end and goes on with the move
			Uninterruptibles.getUninterruptibly(kill);
			Thread.interrupted();
		} catch (ExecutionException e) {
			throw ExceptionUtil.wrap(e.getCause());
		}
	}

	/**
	 * Stops the work of the page's view, which is kept for when the page comes back.
	 */
	@Override
	public void doMothballPage() {
		runOnEventThread(() -> {
			S.hideDialogs();
			S.closeTip();
			if (S.updateTimer != null) {
				S.updateTimer.stop();
			}
			if (S.root != null) {
				// The view's workers are cancelled but the view is kept; its docks are not
				// cleared, unlike doKill.
				for (EyeWorker worker : new java.util.ArrayList<EyeWorker>(S.root.workers)) {
					worker.cancel();
				}
			}
		}, true);
	}

	/**
	 * Shows the kept view of the page that came back.
	 */
	@Override
	public void doRestorePage() {
		runOnEventThread(() -> {
			// The page coming back must already have a PageView widget from an earlier render.
			PageView view = (PageView) Env.getPage().getWidget();
			S.resetConstants();
			S.root = view;
			S.docker = view.docker;
			S.frame.setJMenuBar(view.bar);
			S.frame.setContentPane(view);
			view.doRestorePage();
			S.frame.validate();
			S.frame.repaint();
		}, true);
	}

	public JComponent ensureWidget(Vodel vodel) {
		if (vodel.getWidget() != null) {
			return (JComponent) vodel.getWidget();
		}
		return renderVodel(vodel);
	}

	public Float getSystemFloat(String key) {
		String value = getSystemKey(key);
		if (value == null) {
			return null;
		}
		try {
			return Float.valueOf(value);
		} catch (NumberFormatException e) {
			Log.warning(key + " is not a number: " + value);
			return null;
		}
	}

	public boolean isSupressAutoAdjust() {
		return supressAutoAdjust;
	}

	/**
	 * Takes the component out of its parent and empties it.
	 */
	public void killWidget(JComponent widget) {
		if (widget == null) {
			return;
		}
		if (widget.getParent() != null) {
			widget.getParent().remove(widget);
		}
		widget.removeAll();
	}

	@Override
	public void lazyReport(final Throwable t) {
		runOnEventThread(() -> report(t), false);
	}

	/**
	 * Refresh events reach the views on the event thread.
	 */
	@Override
	public void refresh(VodelRefreshEvent event) {
		if (SwingUtilities.isEventDispatchThread()) {
			event.run();
		} else {
			runOnEventThread(event, false);
		}
	}

	/**
	 * Renders the page into the main window, which is made and shown the first time.
	 */
	@Override
	public void renderPage() {
		runOnEventThread(() -> {
			ensureLook();
			S.resetConstants();
			if (S.frame == null) {
				S.frame = new DockerFrame();
			}
			PageVodel page = Env.getPage();
			PageView view;
			S.setInRender(true);
			try {
				// The docker is made before the page view, whose display takes S.docker.
				new Docker();
				try {
					view = (PageView) renderVodel(page);
				} catch (Interupt e) {
					// An Interupt from a live page is an error and is rethrown. Otherwise the
					// wizard left the page and nothing is shown.
					if (page.isLive()) {
						throw e;
					}
					// its wizard left the page
					return;
				}
				S.frame.setJMenuBar(view.bar);
				S.frame.setContentPane(view);
				if (S.frame.isVisible()) {
					S.frame.validate();
					S.frame.repaint();
				} else {
					S.frame.showFrame();
				}
			} finally {
				S.setInRender(false);
			}
			// Data rendering starts after the frame is shown and the in-render flag is cleared; it
			// waits off the event thread.
			view.renderData();
		}, true);
	}

	/**
	 * Renders the vodel with the renderer of its type and returns its widget.
	 */
	public JComponent renderVodel(Vodel vodel) {
		assert SwingUtilities.isEventDispatchThread() : vodel + " must be rendered on the event thread";
		ensureRenderers();
		// Each render uses its own copy of the renderer.
		SwingRenderer renderer = renderers.require(vodel).copy();
		JComponent component;
		try {
			component = renderer.renderWidget(vodel, this);
		} catch (Exception e) {
			throw ExceptionUtil.wrap(e);
		}
		// A renderer may return null after setting the vodel's widget itself; that widget is
		// returned.
		if (component == null && vodel.getWidget() instanceof JComponent) {
			component = vodel.getWidget();
		}
		return component;
	}

	@Override
	public void report(CharSequence message) {
		if (message != null) {
			report(new UserException(message.toString(), true));
		}
	}

	/**
	 * Shows the error in the messages of the window. An Interupt is only a signal that the work
	 * stopped, so only its cause is shown.
	 */
	@Override
	public Interupt report(Throwable t) {
		Throwable shown = t;
		// Unwraps nested Interupts down to the first other cause. For example,
		// Interupt(Interupt(IOException)) shows the IOException.
		while (shown instanceof Interupt && shown.getCause() != null) {
			shown = shown.getCause();
		}
		if (shown instanceof Interupt) {
			Log.config("Interupted: " + shown.getMessage(), "control.flow");
		} else {
			if (shown instanceof UserException && ((UserException) shown).expected) {
				Log.config("report: " + shown.getMessage(), "render");
			} else {
				Log.warning(shown);
			}
			final Throwable alert = shown;
			Runnable show = () -> {
				// Before the window or its alert panel exists, the error only goes to the log.
				if (S.docker != null && S.docker.alertPanel != null) {
					S.docker.alertPanel.addAlert(alert);
				} else {
					Log.warning("No window to show " + alert.getMessage());
				}
			};
			if (SwingUtilities.isEventDispatchThread()) {
				show.run();
			} else {
				runOnEventThread(show, false);
			}
		}
		// The caller gets an Interupt to throw: the given one, or a new one wrapping t.
		return t instanceof Interupt ? (Interupt) t : new Interupt(t);
	}

	@Override
	public void runOnRenderingThread(Runnable task, boolean wait) {
		runOnEventThread(task, wait);
	}

	/**
	 * Saves a picture of the component, at the width of the screenshot options if set.
	 */
	public void screenshot(File file, JComponent component) {
		int w = component.getWidth(), h = component.getHeight();
		// A component not yet laid out has size zero, and an image cannot be made at that size.
		if (w <= 0 || h <= 0) {
			report("Nothing to take a screenshot of");
			return;
		}
		BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		component.printAll(g);
		g.dispose();
		if (screenshotOptions != null) {
			// The widths are 900, 600 or 400. The height keeps the ratio, so 1200×800 at medium
			// becomes 600×400; the minimum of 1 covers very flat components.
			int width = screenshotOptions == ScreenshotUtil.Options.blog ? 900
					: screenshotOptions == ScreenshotUtil.Options.medium ? 600 : 400;
			int height = Math.max(1, h * width / w);
			BufferedImage scaled = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
			g = scaled.createGraphics();
			g.setRenderingHint(RenderingHints.KEY_INTERPOLATION,
					RenderingHints.VALUE_INTERPOLATION_BILINEAR);
			g.drawImage(image, 0, 0, width, height, null);
			g.dispose();
			image = scaled;
		}
		String name = file.getName();
		// Without a dot the whole name is taken as the format. Any format but jpg is written as
		// PNG.
		String format = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
		try {
			file.getAbsoluteFile().getParentFile().mkdirs();
			ImageIO.write(image, format.equals("jpg") ? "jpg" : "png", file);
		} catch (IOException e) {
			throw new UserException("Could not save " + file, e);
		}
		report("<HTML>Saved screenshot to <a href='" + file.toURI() + "'>" + file.getAbsolutePath()
				+ "</a>");
	}

	@Override
	public void updatePage(final boolean force) {
		runOnEventThread(() -> {
			if (S.root != null) {
				S.root.updatePage(force);
			}
		}, false);
	}

	/**
	 * Shows a warning the user has to close.
	 */
	public void userWarning(final String warning) {
		runOnEventThread(() -> JOptionPane.showMessageDialog(S.frame, warning, "Warning",
				JOptionPane.WARNING_MESSAGE), false);
	}

	/**
	 * Binds each view class to the vodel type its name starts with.
	 */
	protected void addViews() {
		for (Class c : new Class[] { AccountSummaryView.class, AccountView.class, AdminView.class,
				BackChartView.class, BackMapView.class, BacktestView.class, BreadCrumbsView.class,
				ButtonView.class, CaptureSummaryTableView.class, CashBoxView.class,
				CheckBoxView.class, ComboBoxView.class, ControlTreeView.class, CourseSummaryView.class, CourseView.class,
				CuzTreeView.class, CuzView.class, DateBoxView.class, DateRangeView.class,
				FakeTickersView.class, FormulaView.class, HoldingMapView.class, HoldingView.class,
				HomeReqView.class, HomeworkBacktestView.class, HomeworkFilterView.class,
				HomeworkSummaryView.class, LoadTreeView.class, LoginView.class, NavTreeView.class,
				NumberView.class, OrderTableView.class, OrderView.class, PageSummaryView.class,
				PickFilterSummaryView.class, PickFilterView.class, PickMapView.class,
				PortfolioSummaryView.class, PortfolioView.class, RefListView.class, RefView.class,
				SectionView.class, SecView.class, StockChartView.class, StockPickSecView.class,
				StockPickSummaryView.class, StockPickView.class, StrackSummaryView.class,
				StrackView.class, TableReportCompareView.class, TableView.class,
				TextAreaView.class, TextBoxView.class, TickerListView.class, TimeChartView.class,
				ToolTreeView.class, TradeKingLoginView.class, TradingModelView.class,
				TradingRefView.class, TradingRulesView.class, UpdateOrderView.class,
				VisualsView.class, WatchlistView.class, WatchMapView.class,
				WatchSummaryView.class }) {
			// views was made with the suffix "View", the part the class names share.
			views.put(c);
		}
		// the portfolio page's chart (PortfolioPage) is its backtest chart, whose data come with the page
		views.put("PortfolioChart", BackChartView.class);
	}

	/**
	 * Runs before the page's vodels are made (PageVodel.run), as some of them read the sizes.
	 */
	@Override
	protected void init() {
		ensureLook();
		ensureRenderers();
	}

	/**
	 * Synchronized because init and renderVodel can run on different threads. renderers is set
	 * only after views is filled, so a non-null renderers means views is complete.
	 */
	private synchronized void ensureRenderers() {
		if (renderers == null) {
			views = new ClassMap<AbstractView>("View");
			addViews();
			renderers = new TypedMap<SwingRenderer>();
			renderers.put(new VodelJ());
			renderers.put(new StrategyJ());
		}
	}

	/**
	 * Sets up sizes, fonts and global event handling before the first window; sizes and fonts again
	 * after a reload of everything (Window > Font + and Font - reload so, with the new scale).
	 */
	private void ensureLook() {
		// Compared by identity: after Env.clear there is a new ColorService, and styles are built
		// again with it.
		if (styled != ColorService.get()) {
			boolean first = styled == null;
			styled = ColorService.get();
			try {
				Styles.init();
			} catch (Exception e) {
				throw ExceptionUtil.wrap(e);
			}
			// Global event handling is installed only once, even when styles are rebuilt.
			if (first) {
				EyeGlobalEventListener.init();
			}
		}
		if (cellRenderer == null) {
			cellRenderer = new ControlTreeCellRenderer();
		}
	}
}
