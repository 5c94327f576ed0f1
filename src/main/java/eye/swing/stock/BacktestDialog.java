/*
 * Confirms and starts a backtest for the current filter page, first showing a summary of its
 * trading rules and a warning about run time. If the chart is already rendered and autoRun is on,
 * the backtest starts as soon as the content is built; otherwise a date range editor and a Run
 * button are shown and run starts it on click. The started flag lets run start a backtest at most
 * once per dialog. Cancelling also cancels the view's backtest and clears the root's
 * preparing-update flag.
 */
package eye.swing.stock;

import com.jidesoft.dialog.ButtonPanel;

import eye.client.service.wizard.TipRotatorPanel;
import eye.page.stock.BacktestVodel;
import eye.page.stock.EyeRef;
import eye.page.stock.FilterPage;
import eye.page.stock.RefVodel;
import eye.page.stock.TradingRulesVodel;
import eye.service.ServiceEnv;
import eye.swing.ColorService;
import eye.swing.EyeButton;
import eye.swing.EyeDialog;
import eye.swing.LazyAction;
import eye.swing.S;
import eye.swing.SwingRenderingService;
import eye.swing.common.DateRangeView;
import eye.swing.widget.EyePanel;
import eye.swing.widget.MigPanel;
import eye.util.NumberUtil;
import eye.util.swing.EyeLabel;
import eye.util.swing.EyeTitledBorder;
import eye.util.swing.ImageUtil;
import eye.vodel.common.DateRangeVodel;
import eye.vodel.page.Env;

import java.awt.Cursor;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;

import javax.swing.JComponent;
import javax.swing.JLabel;

import net.miginfocom.layout.CC;

public class BacktestDialog extends EyeDialog {

	public BacktestView view;
	/**
	 * Set by the first run; later calls only report that a backtest is already running.
	 */
	boolean started;
	JLabel loading;
	DateRangeVodel dateRange;
	public boolean autoRun = true;
	TipRotatorPanel tips;

	public BacktestDialog(BacktestView view) {
		this.view = view;
	}
	
	@Override
	public void callCancel() {
		// Stops the view's backtest and clears the root's preparing-update state before the dialog
		// closes.
		view.cancel();
		S.root.setPreparingUpdate(false);
		super.callCancel();
	}
	
	@Override
	public void cleanup() {
		super.cleanup();
	}

	public void updateRunButton() {
		okButton.setVisible(false);
	}

	@Override
	protected void addMoreButtons(ButtonPanel buttons) {
		if (view.isScreener) {
			// Offered only for screeners; it closes the dialog through callCancel, then schedules
			// a background run of the backtest.
			buttons.addButton(new EyeButton("Run in Background") {
				@Override
				public void actionPerformed(ActionEvent e) {
					BacktestDialog.this.callCancel();
					new LazyAction() {
						@Override
						public void run() {
							view.runInBackground("Run Backtest in background");
						}
					};
				}
			}.asRaised(), "HELP");
		}
	}

	@Override
	protected JComponent createContent() {
		setTitle("Backtest");
		loading = new JLabel(ImageUtil.getIcon("lib/images/loading.gif"));
		MigPanel cur = new MigPanel();
		MigPanel panel = new MigPanel(MigPanel.layoutLC().height("400px").width("700px").fill());
		this.cur = panel;
		panel.setUI(ColorService.editorUI.copy());
		panel.north(loading);

		if (view.isScreener) {
			panel.north(new EyeLabel().text("<HTML> <b> WARNING: </b> Backtesting can be slow. Use the <b>Run in background </b> option if you want to continue working while waiting for your backtest."));
		} else {
			panel.north(new EyeLabel().text("<HTML> <b> WARNING: </b> Backtesting can be slow. Feel free to open another copy of Marketbench,  check your mail, chat with friends, browse the web while you wait. <br/> <br/> P.S. because this is a homework, we saved your work in progress."));
		}

		addReport(panel);

		BacktestVodel vodel = view.vodel;
		
		// If the root refuses to start, the page's validation message is reported when there is
		// one, otherwise a concurrent-start message, and no content is returned.
		if (!S.root.shouldStart(true)) {
			String f = Env.getPage().validate();
			if (f!=null) {
				ServiceEnv.report(f);
			} else {
				ServiceEnv.report("two backtests/updates started at once, try again");
			}
			cleanup();
			return null;
		}

	
		// In the auto-run path, run is called before tips exists; tips is created afterward and
		// shown at once because started is already true.
		if (vodel.chart.isRendered() && this.autoRun) {
			updateRunButton();
			run();
		} else {
			dateRange = ((BacktestVodel) view.vodel).chart.range;
			DateRangeView dateRangeView = (DateRangeView) SwingRenderingService.get().ensureWidget(dateRange);
			panel.add(new EyePanel(dateRangeView, dateRange.getLabel()),
					new CC().dockSouth());
			okButton.setText("Run");
			loading.setVisible(false);
		}
		this.tips = new TipRotatorPanel();
		tips.setVisible(started);
		panel.add(tips, new CC().growX().gapBefore("2").gapAfter("2"));
		return panel;
	}

	@Override
	protected boolean run() {
		S.setEditor(null);
		if (!started) {
			loading.setVisible(true);
			// Pending edits in the date range editor are applied before the backtest reads the
			// range.
			if (dateRange!=null && dateRange.isDirty()) {
				dateRange.replaceDataRange();
			}
			setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			view.callBacktest();
			started = true;
			updateRunButton();
			// Tips appear after a short delay, and only if the dialog is still showing.
			new LazyAction(100) {
				@Override
				public void run() {
					if (BacktestDialog.this.isShowing()) {
						tips.setVisible(true);
					}
				}
			};
			// Returns false when the backtest has just been started, and true when one was already
			// running.
			return false;
		}
		Env.report("You already have a backtest running. Try again soon");
		return true;
		
	}
	
	


	private void addReport(MigPanel north) {
		// Three-by-two grid: four rule boxes, then max holdings and trading costs; an empty label
		// fills the fifth cell when max holdings is null or not positive.
		EyePanel rules = new EyePanel(new GridLayout(3, 2));
		rules.setBorder(new EyeTitledBorder("Trading Rules"));
		north.addLine(rules);
		TradingRulesVodel r = ((FilterPage) Env.getPage()).trading;
		emitBox(r.rebalance, "Custom Rebalance", rules);
		emitBox(r.stopLoss, "No Stop Loss", rules);
		emitBox(r.tradingModel, "No Trading Model", rules);
		emitBox(r.stopGain, "No Stop Gain", rules);
		if (r.maxHoldings.getValue()!=null && r.maxHoldings.getValue()>0) {
			rules.add(new JLabel("Max Holdings:" + r.maxHoldings.getValue()));
		} else {
			rules.add(new JLabel());
		}
		JLabel label = new JLabel();
		Double cost = r.tradingCost.getValue();
		// A null or zero cost shows "No Trading Costs"; any other value is formatted as a percent.
		if (cost!=null && cost!=0) {
			label.setText("Trading costs:" + NumberUtil.formatAsPercent(cost));
		} else {
			label.setText("No Trading Costs");
		}
		rules.add(label);
	}

	/**
	 * An empty rule shows the default label with the vodel's instructions as its tooltip; a set
	 * rule shows its own label with its description as an HTML tooltip.
	 */
	private void emitBox(RefVodel rulesValue, String defaultLabel, EyePanel rules) {
		EyeRef value = rulesValue.getValue();
		String label, desc;
		if (rulesValue.isEmpty()) {
			label = defaultLabel;
			desc = rulesValue.getInstructions();
		} else {
			label = value.getLabel();
			desc = "<HTML>" + value.getPrettyDescription();
		}
		JLabel restopLabel = new JLabel(label);
		restopLabel.setToolTipText(desc);
		rules.add(restopLabel);
	}

	

}
