/*
 * Runs a stock backtest from the editor and shows its results in docked chart and positions views.
 * startBacktest cancels any running job, records the start time and opens a BacktestDialog.
 * callBacktest sends the request on a ServerWorker, keeps the request and response in fields, and
 * its done() hands the response to populateBacktest, which builds or reuses the docks before
 * filling fields from the result. Two expected server messages turn the failure into either an
 * offer to run in the background (screener pages) or a report, and runInBackground reuses the
 * stored request to queue a labelled task with ClientBacktestService.
 */
package eye.swing.stock;

import com.jidesoft.dialog.ButtonPanel;

import eye.client.yaml.HasAccountDataService;
import eye.page.stock.BackChartView;
import eye.page.stock.BacktestVodel;
import eye.page.stock.FilterPage;
import eye.page.stock.PickFilterPage;
import eye.swing.AbstractView;
import eye.swing.EyeButton;
import eye.swing.EyeDialog;
import eye.swing.EyeDock;
import eye.swing.LazyAction;
import eye.swing.S;
import eye.swing.ServerWorker;
import eye.swing.Styles;
import eye.swing.SwingRenderingService;
import eye.swing.menu.EyeMenuItem;
import eye.swing.menu.EyePopupMenu;
import eye.swing.treemap.BackMapView;
import eye.swing.widget.MigPanel;
import eye.transfer.EyeRecord;
import eye.util.DateUtil;
import eye.util.FileUtil;
import eye.util.Interupt;
import eye.util.swing.ImageUtil;
import eye.vodel.backtest.ClientBacktestService;
import eye.vodel.page.Env;
import eye.vodel.school.HomeworkFilterPage;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.util.Date;

import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import net.miginfocom.layout.CC;

@SuppressWarnings("serial")
public class BacktestView extends AbstractView<BacktestVodel> {

	/**
	 * Set once createBacktestWidgets has run; isPresent reads it, so setOutOfDate leaves chart and
	 * map alone until then.
	 */
	public EyeDock chartDock;

	public BackChartView chart; 
	private BackMapView map;

	protected EyeButton button;
	BacktestDialog dialog;

	private ServerWorker worker;

	/**
	 * Stamped by startBacktest; the background dialog asserts it is set, shows it, and copies it
	 * into the request as "date-started".
	 */
	Date lastStarted;
	EyeDock positionsDock;

	private EyeDialog options;

	/**
	 * Set by display(): true on a PickFilterPage unless it is also a HomeworkFilterPage. The error
	 * handling in callBacktest reads it to choose between the background-run dialog and a plain
	 * report.
	 */
	public boolean isScreener;

	/**
	 * Both fields are cleared at the start of each callBacktest, so they only ever hold the
	 * current run; the response stays null if the request throws.
	 */
	EyeRecord backtestRequest;

	EyeRecord backtestResponse;

	/**
	 * Queues an automatic backtest (autoRun true) through a LazyAction instead of starting it in
	 * the caller.
	 */
	public void backtestUpdate() {
		new LazyAction() {
			@Override
			public void run() {
				startBacktest(true);
			}
		};

	}

	public void callBacktest() {
		// Marks the old chart as stale while the new request is under way.
		if (chart != null)
			chart.setOutOfDate(true);
		backtestRequest = null;
		backtestResponse = null;
		worker = new ServerWorker() {

			@Override
			public void doCleanup() {
				// Closes the progress dialog as part of the worker's cleanup.
				super.doCleanup();
				clearDialog();
			}

			@Override
			protected void doInBackground() {
				try {
					// Requires the current data service to implement HasAccountDataService; any
					// other service fails this cast.
					HasAccountDataService service = (HasAccountDataService) Env.getDataService();

					backtestRequest = service.createBacktestUpdateRecord();
					backtestResponse = service.requestBacktest(backtestRequest);

				} catch (RuntimeException e) {
					// unwrap to the innermost runtime cause
					while (e.getCause() instanceof RuntimeException)
						e = (RuntimeException) e.getCause();
					// A null message matches neither expected case and falls through to the
					// rethrow.
					if (e.getMessage() != null) {
						final String message = e.getMessage();
						// Matched by substring; the full message is appended to the text shown.
						// Interupt is thrown in place of the original exception once the follow-up
						// is queued.
						if (message.contains("eq_ask_again")) {
							new LazyAction() {
								@Override
								public void run() {
									if (isScreener)
										runInBackground("<HTML>Each panel takes an average of 30 seconds.   Would you like to run your screener in the background?"
												+ message);
									else
										Env.report("Your backtest was taking too long, so it's now being prepared for on our server. Try again in a few minutes"
												+ message);

								}
							};
							throw new Interupt();
						}
						// Matched by exact equality, so any other wording of this server message
						// is rethrown as an ordinary error.
						if ("Your query is now being run in the background. Try back in 10 minutes to see if it is finished."
								.equals(e.getMessage())) {
							new LazyAction() {
								@Override
								public void run() {
									if (isScreener)
										runInBackground("<html>Your backtest is taking a while to run. Would you like to run it in the background?");
									else
										Env.report("Your backtest was taking too long, so it's now being prepared for on our server. Try again in a few minutes");

								}
							};
							throw new Interupt();
						}

					}
					/**
					 * did not find the exceptions we are expecting
					 */
					throw e;
				}
			}

			@Override
			protected void done() {
				populateBacktest(backtestResponse);
			}
		};
		// Hands the worker to the root view, which runs it while the UI waits for the server.
		S.root.doWaitingForServer(worker);

	}

	/**
	 * Cancels both on the server and locally; called first by startBacktest and by runInBackground
	 * when a request already exists.
	 */
	public void cancel() {
		((HasAccountDataService) Env.getDataService()).cancelBacktest();
		if (worker != null)
			worker.cancel();
	}

	// BACKTEST
	public EyeButton createBacktestButton() {

		// A plain click runs with autoRun true; the "Update Options" pulldown item below passes
		// false.
		button = new EyeButton() {
			@Override
			public void actionPerformed(ActionEvent ev) {
				startBacktest(true);
			}
		};
		ImageIcon scaledIcon = ImageUtil.getScaledIcon("backtest.png", 20, 20);
		button.setIcon(scaledIcon);
		button.setToolTipText("Backtest");
		EyePopupMenu menu = new EyePopupMenu();
		new EyeMenuItem("Update Options", menu) {
			@Override
			public void actionPerformed(ActionEvent e) {
				startBacktest(false);
			}
		};
		button.setPulldown(menu);
		return button;
	}

	public void createBacktestWidgets() {

		// Assumes the current page is a FilterPage; its backtest chart vodel is rendered once and
		// linked back to this view.
		FilterPage page = (FilterPage) Env.getPage();

		chart = (BackChartView) SwingRenderingService.get().renderVodel(page.backtest.chart);
		chart.backtest = this;
		chartDock = S.docker.south("Backtest", "backtest.png", chart);
		assert chart.getDock() != null;
		new LazyAction() {
			@Override
			public void run() {
				// The Positions dock gets its content from a callback, so map stays null until
				// that runs; setOutOfDate checks for that.
				positionsDock = S.docker.south("Positions", "table-heatmap-icon", () -> {
					map = (BackMapView) render(vodel.map);
					positionsDock.setContentPane(map);
				});

			}
		};
	}

	@Override
	public void display() {

		isScreener = Env.getPage() instanceof PickFilterPage && !(Env.getPage() instanceof HomeworkFilterPage);

	}

	public void displayBacktest() {

		try {
			clearDialog();
			assert SwingUtilities.isEventDispatchThread();

			// The first call builds the widgets; later calls reuse the page's existing chart
			// widget, relink it, mark it stale and make the three frames available again.
			if (chart == null)
				createBacktestWidgets();
			else {
				chart = (BackChartView) ((FilterPage) Env.getPage()).backtest.chart.getWidget();
				chart.backtest = this;
				chart.setOutOfDate(true);
				S.docker.mgr.setFrameAvailable("Backtest");
				S.docker.mgr.setFrameAvailable("Backtest Table");
				S.docker.mgr.setFrameAvailable("Positions");
			}

			// Clears the stale state set just above and restores the default cursor.
			setOutOfDate(false);

			new LazyAction() {
				@Override
				public void run() {
					if (!S.docker.isShowing(EyeDock.Type.Backtest))
						S.docker.showFrame("Backtest");

				}
			};

			onBacktaskFinish();
		} finally {
			// Runs even if building the widgets throws, so the button never stays pressed.
			if (button != null)
				button.setSelected(false);
		}
	}


	public boolean isPresent() {
		return chartDock != null;
	}

	/**
	 * Must run on the event thread. The docks are shown first, then the service fills fields from
	 * results, which can be null if the request failed.
	 */
	public void populateBacktest(EyeRecord results) {
		assert
		SwingUtilities.isEventDispatchThread();
		displayBacktest();

		HasAccountDataService service = (HasAccountDataService) Env.getDataService();

		service.populateFields(results);

	}

	/**
	 * With no stored request a fresh one is created; otherwise the running job is cancelled so it
	 * can be queued as a background task instead.
	 */
	public void runInBackground(final String message) {
		if (backtestRequest == null)
			backtestRequest = ((HasAccountDataService) Env.getDataService()).createBacktestUpdateRecord();
		else
			cancel();
		options = new EyeDialog() {

			JTextField backtestLabel;

			JCheckBox sendEmail;

			@Override
			protected void addMoreButtons(ButtonPanel bottom) {

				// "Keep Waiting" closes this dialog and sends the backtest again in the
				// foreground.
				bottom.add(new EyeButton("Keep Waiting") {
					
					{
						this.asRaised();;
					}

					@Override
					public void actionPerformed(ActionEvent e) {
						options.callCancel();
						callBacktest();
					}
				});
			}

			@Override
			protected JComponent createContent() {
				setTitle("Background Backtest");
				MigPanel body = new MigPanel();
				JLabel stillWorking = new JLabel(message);
				stillWorking.setFont(Styles.Fonts.h3);
				body.addLine(stillWorking);
				assert lastStarted != null;
				body.addLine(new JLabel("Started at " + DateUtil.taskFormat.format(lastStarted)));
				// Defaults to the page label sanitized as a file name and pre-selected for easy
				// replacement.
				backtestLabel = body.addTextField("Backtest label",
						FileUtil.sanitizeFilename(Env.getPage().getSimpleLabel()),
						"<HTML>You may only have one running backtest for each label. <br>" + "Change the label if you don't want to replace a previous backtest.");
				backtestLabel.selectAll();

				sendEmail = new JCheckBox("Send Email when complete?");
				body.add(sendEmail, new CC().newline());
				return body;
			}

			@Override
			protected boolean run() {
				// Copies label, start time and email choice into the stored request before queuing
				// it; returning true lets the dialog close.
				backtestRequest.setLabel(backtestLabel.getText());
				backtestRequest.set("date-started", lastStarted);
				backtestRequest.set("ui-backtest-email", sendEmail.isSelected());
				ClientBacktestService.get().addTask(backtestRequest);
				return true;
			}
		};
		options.display();
	}

	/**
	 * false also restores the default cursor, even when no chart exists yet.
	 */
	public void setOutOfDate(boolean outOfDate) {
		if (isPresent()) {
			chart.setOutOfDate(outOfDate);
			if (map != null)
				map.setOutOfDate(outOfDate);
		}
		if (!outOfDate)
			S.root.setCursor(Cursor.getDefaultCursor());

	}

	protected void clearDialog() {

		assert SwingUtilities.isEventDispatchThread();

		// The dialog is checked again inside the deferred action because it may have been cleaned
		// up and nulled before that runs.
		if (dialog != null)

			new LazyAction() {
				@Override
				public void run() {
					if (dialog != null) {
						dialog.cleanup();
						dialog = null;
					}
				}
			};
	}

	/**
	 * Hook called at the end of displayBacktest; subclasses may replace the report.
	 */
	protected void onBacktaskFinish() {
		report("Backtest finished");
	}

	/**
	 * Empty hook called before each dialog opens.
	 */
	protected void onShowDialog() {
	}

	/**
	 * Order matters: the previous run is cancelled before lastStarted is reset and a new dialog
	 * replaces the old one.
	 */
	protected final void startBacktest(boolean auto) {
		cancel();
		lastStarted = new Date();
		onShowDialog();
		dialog = new BacktestDialog(this);
		dialog.autoRun = auto;
		dialog.display();

	}

}
