/*
 * Lays out the stock-pick summary: trading rules in the trading dock, the security header, and a
 * tear sheet. It also lets the user step through the rows of the parent screener's ticker table.
 * rowIndex holds the current row, or -1 when there is none. navRow moves by reading a row's
 * TickerId column, writing it into vodel.sec.tickerId, updating the buttons and tear sheet, and
 * restarting the update timer. display must render the sec view before createNavButtons and create
 * the sheet before refreshRow, since both are used there.
 */
package eye.swing.strack;

import eye.page.stock.EditorDataService;
import eye.page.stock.EyeRef;
import eye.page.stock.FilterPage;
import eye.page.stock.NavService;
import eye.page.stock.ResearchPage;
import eye.page.stock.StockPickPage;
import eye.page.stock.StockPickSummaryVodel;
import eye.page.stock.TradingModelPage;
import eye.swing.ColorService;
import eye.swing.EyeButton;
import eye.swing.LazyAction;
import eye.swing.S;
import eye.swing.Sizes;
import eye.swing.common.graph.StockPickTearSheet;
import eye.swing.menu.EyeMenuItem;
import eye.swing.widget.EyePanel;
import eye.swing.widget.MigPanel;
import eye.util.logging.Log;
import eye.util.swing.ImageUtil;
import eye.vodel.common.TickerMapVodel;
import eye.vodel.event.ValueChangeEvent;
import eye.vodel.page.Env;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;

import javax.swing.JLabel;
import javax.swing.SwingConstants;

import net.miginfocom.layout.CC;
import net.miginfocom.layout.LC;

/**
 * Shows the stock pick information along with tickerName and Trading Rule
 */
public class StockPickSummaryView extends
		AbstractStrackSummaryView<StockPickSummaryVodel> {
	public JLabel title;

	private EyeButton prevButton;
	private EyeButton nextButton;
	private EyeMenuItem prevMenu;
	private EyeMenuItem nextMenu;
	private int rowIndex;
	public EyeRef filterTearSheet;
	StockPickTearSheet sheet;

	/**
	 * Casts the parent to FilterPage and expects the buttons to exist. A null neighbor row
	 * disables the matching button and menu item, so at index 0 both "previous" controls are
	 * disabled.
	 */
	public void adjustNavButtons() {
		FilterPage page = (FilterPage) NavService.get().getParentPage();

		Object[] next = page.getPrimaryTickers().getRow(getRowIndex() + 1);
		Object[] prev = page.getPrimaryTickers().getRow(getRowIndex() - 1);

		prevButton.setEnabled(prev != null);
		prevMenu.setEnabled(prev != null);
		nextButton.setEnabled(next != null);
		nextMenu.setEnabled(next != null);

	}

	/**
	 * Stops with no buttons (and index -1) when the parent is no screener or has no ticker table, or when the current
	 * pick is not found in it (index -1). The panel argument is unused.
	 */
	public void createNavButtons(EyePanel panel, final StockPickSecView sec) {
		// a parent that is no screener (a trading model, an account page) has no ticker table either
		final FilterPage page = NavService.get().getParentPage() instanceof FilterPage
				? (FilterPage) NavService.get().getParentPage() : null;
		// without the parent's ticker table the index is -1: the page has no row to move through
		setRowIndex(page == null ? -1 : calcIndex(page));
		if (page == null || page.getPrimaryTickers() == null) {
			return;
		}
		assert page.getPrimaryTickers() != null;
		assert page.isLive();

		if (getRowIndex() == -1) {
			return;
		}

		// The buttons and the shift-arrow menu items share one path: each calls navRow with the
		// current index minus or plus one.
		prevButton = new EyeButton("<< Previous") {
			@Override
			public void actionPerformed(ActionEvent e) {
				navRow(getRowIndex() - 1);
			}

		};
		prevButton.setButtonStyle(3);
		prevButton.setIcon(ImageUtil.getScaledIcon("stockPick", 20, 20));
		prevButton.setHorizontalTextPosition(SwingConstants.LEFT);

		prevButton.setToolTipText("Go to previous stock pick    shift left");
		nextButton = new EyeButton("Next >>") {
			@Override
			public void actionPerformed(ActionEvent e) {
				navRow(getRowIndex() + 1);
			}

		};
		nextButton.setIcon(ImageUtil.getScaledIcon("stockPick", 20, 20));
		nextButton.setButtonStyle(3);

		nextButton.setToolTipText("Go to  next stock pick   shift right");

		StockPickView root = (StockPickView) S.root;
		prevMenu = new EyeMenuItem("Previous Stock Pick", "shift left",
				root.fileMenu) {
			@Override
			public void actionPerformed(ActionEvent arg0) {
				navRow(getRowIndex() - 1);
			}
		};
		nextMenu = new EyeMenuItem("Next Stock Pick", "shift right",
				root.fileMenu) {
			@Override
			public void actionPerformed(ActionEvent arg0) {
				navRow(getRowIndex() + 1);
			}
		};
		// The sec view rebuilds its layout to place these buttons around the ticker or company
		// label.
		sec.addNavButtons(prevButton, nextButton);

	}

	@Override
	public void display() {
		vodel.clearWidget();
		this.setLayout(new BorderLayout());
		final MigPanel panel = new MigPanel(new LC().fillX().flowX()
				.alignX("center"));

		panel.setUI(ColorService.editorUI.copy());
		createTradingRules();
		StockPickSecView sec = (StockPickSecView) this
				.render(vodel.sec);
		createNavButtons(panel, sec);
		sheet = new StockPickTearSheet(this);

		// Frames under 1200 scaled pixels wide stack the tear sheet below the security; wider
		// frames place them side by side. For example, a 1400px frame at scale 1.0 goes side by
		// side, but at scale 1.25 it gives 1120 and stacks.
		if (S.frame.getWidth() / Sizes.getScale() < 1200) {
			panel.add(sec, new CC().cell(0, 0).alignX("left").alignY("top")
					.width("650:50%"));
			panel.add(sheet,
					new CC().cell(0, 1).growY().spanY().width("45%"));
		} else {
			panel.add(sec, new CC().cell(0, 0).alignX("left").alignY("top")
					.width("650"));
			panel.add(sheet, new CC().cell(1, 0).growY().spanY().width("50%")
					.alignX("right"));
		}

		// Only pages whose ticker may change listen for security changes and re-run the current
		// row.
		if (!((StockPickPage) Env.getPage()).readOnlyTicker) {
			vodel.sec.addValueChangeHandler(new ValueChangeEvent.ValueChangeHandler() {

				@Override
				public void onVodelChange(ValueChangeEvent event) {
					// run as if we click next button.
					refreshRow();
				}
			});
		}

		this.add(panel);

		refreshRow();
		return;

	}

	public void gotoNextRow() {
		navRow(getRowIndex() + 1);

	}

	/**
	 * Assumes a FilterPage parent that has a ticker table.
	 */
	public boolean hasNextRow() {
		return ((FilterPage) NavService.get().getParentPage())
				.getPrimaryTickers().getRow(getRowIndex() + 1) != null;

	}

	/**
	 * Uses a delay of 400 while the root is preparing an update or the update timer is running,
	 * otherwise 0; the delay is passed on to the timer restart.
	 */
	public void navRow(final int index) {
		if (S.root.isPreparingUpdate() || S.updateTimer.isRunning()) {

			navRow(index, 400);
		} else {
			navRow(index, 0);
		}
	}

	/**
	 * Pages that are not stock picks do nothing, and a ResearchPage only restarts the timer
	 * without moving. With no parent ticker table, it schedules NavService.emergencyReset as a
	 * LazyAction and stops the timer.
	 */
	public void navRow(final int index, int delay) {
		if (!(Env.getPage() instanceof StockPickPage)) {
			return;
		}
		if (Env.getPage() instanceof ResearchPage) {
			S.updateTimer.start(delay);
			return;
		}
		FilterPage page = (FilterPage) NavService.get().getParentPage();

		final TickerMapVodel v = page.getPrimaryTickers();
		if (page.getPrimaryTickers() == null) {
			new LazyAction() {

				@Override
				public void run() {
					NavService.emergencyReset();

				}
			};
			S.updateTimer.stop();

			return;
		}
		// Stopped before the ticker changes and started again with the delay at the end, so one
		// update follows the move.
		S.updateTimer.stop();

		Object[] row = v.getRow(index);
		assert row != null : "row for " + index + " does not exist";
		String ticker = (String) row[v.findColumn("TickerId")];

		assert vodel != null : "should not have a null vodel";
		assert vodel.sec != null : "Should not have null security";
		assert vodel.sec.tickerId != null : " Should not have null ticker id";
		vodel.sec.tickerId.setValue(ticker, true);
		// Updated before adjustNavButtons and the sheet, which both read the new index.
		setRowIndex(index);
		filterTearSheet = page.tearSheet.getValue();
		adjustNavButtons();
		sheet.display(ticker, v.getTable(), getRowIndex());
		S.updateTimer.start(delay);

	}

	public void refreshRow() {

		// With a table row, this repeats navRow on it. Without one, it updates the page directly
		// if editor data is not yet updated, or else restarts the timer at once, and shows the
		// sheet with no table and index -1.
		if (getRowIndex() != -1) {
			navRow(getRowIndex(), 0);
		} else {
			if (!EditorDataService.get().isUpdated()) {
				Log.config("Direct update", "server.update");
				S.root.updatePage(false);

			} else {

				S.updateTimer.restart(0);

			}
			sheet.display(vodel.sec.tickerId.getValue(), null, -1);
		}
	}

	/**
	 * Returns -1 on a ResearchPage, for a missing or empty table, or with no selection. When the
	 * page has a ticker, rows are matched on their first column and the selection is ignored, e.g.
	 * a ticker found in row 3 returns 3. A ticker that is not found logs a warning and returns -1.
	 */
	protected int calcIndex(final FilterPage filterPage) {

		if (Env.getPage() instanceof ResearchPage) {
			return -1;
		}

		if (filterPage.getPrimaryTickers() == null
				|| filterPage.getPrimaryTickers().getSource() == null
				|| filterPage.getPrimaryTickers().getSource().getRowCount() == 0) {
			return -1;
		}
		int index = filterPage.getPrimaryTickers().getSelectedIndex();
		if (index == -1) {
			return -1;
		}

		// match the page's ticker id against the rows of the parent page
		StockPickPage page = (StockPickPage) Env.getPage();
		if (page.getTicker() != null) {
			String ticker = page.getTicker();
			for (int i = 0; i < filterPage.getPrimaryTickers().getRowCount(); i++) {

				Object row0 = getParentRow(filterPage, i)[0];
				if ((row0 instanceof String) && ((String) row0).equals(ticker)) {
					return i;
				}
			}
			Log.warning("Could not found " + page.getTicker());
			return -1;

		}

		return index;
	}

	/**
	 * Puts the trading reference, filtered to "Featured", in column 0, and the alternative and
	 * benchmarks in column 1. Its create action opens a TradingModelPage seeded with the current
	 * page's ticker.
	 */
	protected void createTradingRules() {
		final MigPanel panel = new MigPanel();
		panel.setUI(ColorService.editorUI.copy());
		final RefView tradingRef = (RefView) this
				.render(vodel.tradingRef);

		tradingRef.setFilter("Featured");
		tradingRef.createNew = new Runnable() {

			@Override
			public void run() {
				TradingModelPage page = new TradingModelPage();
				StockPickPage stockPick = (StockPickPage) Env.getPage();
				page.setTicker(stockPick.getTicker());

				Env.getPage().crumbs.goForwardTo(page);
			}
		};

		panel.add(tradingRef, new CC().maxWidth("600px").alignX("center")
				.cell(0, 0));

		panel.add(render(vodel.alternative), new CC().alignX("left").cell(1, 0));
		panel.add(createBenchmarks(), new CC().alignX("left").width("400px::600")
				.wrap().cell(1, 1));

		((StockPickView) S.root).tradingDock
				.setContentPane(panel);

	}

	/**
	 * Overridable hook through which calcIndex reads each parent row.
	 */
	protected Object[] getParentRow(final FilterPage filterPage, int i) {
		return filterPage.getPrimaryTickers().getRow(i);
	}

	private int getRowIndex() {
		return rowIndex;
	}

	private void setRowIndex(int rowIndex) {
		this.rowIndex = rowIndex;
	}

}
