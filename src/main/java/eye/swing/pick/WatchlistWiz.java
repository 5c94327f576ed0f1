/*
 * Runs the guided setup for a watchlist page. The static follow and importStocks methods create a
 * WatchlistPage with a wizard mode and navigate to it. activate later dispatches on that mode to
 * one of three flows. Each flow chains RefListDialogs through Runnables, so finishing one dialog
 * opens the next, and it ends with view.afterWizard(); cancelling any dialog cancels the wizard.
 * inFilters and outFilters are cached from the view's vodel in activate and must be set before
 * setupFlags or segment run.
 */
package eye.swing.pick;

import eye.page.stock.AbstractWiz;
import eye.page.stock.EqWizard;
import eye.page.stock.EyeRef;
import eye.page.stock.FilterSummaryVodel;
import eye.page.stock.LoadTreeVodel;
import eye.page.stock.NavService;
import eye.page.stock.RefListVodel;
import eye.page.stock.TickerListVodel;
import eye.page.stock.WatchlistPage;
import eye.service.ServiceEnv;
import eye.swing.EyeAction;
import eye.swing.S;
import eye.swing.SwingRenderingService;
import eye.swing.common.RefListDialog;
import eye.swing.stock.EditorView;
import eye.swing.stock.TickerListView;
import eye.transfer.EyeType;
import eye.util.ExceptionUtil;
import eye.vodel.page.Env;

import java.util.ArrayList;

/**
 * Wizard for watchlist pages.
 * 
 * The page's EqWizard tells this class how to behave:
 * 
 * Follow - EqWizard.Finder: pick a stock screener to follow.
 * 
 * Monitor - EqWizard.Monitor: import stocks into a manual list.
 * 
 * Segment - EqWizard.Segment: pick market segments and criteria.
 */
public class WatchlistWiz extends AbstractWiz<WatchlistView> {
	private static final String IMPORTED_STOCK_LABEL = "Imported:Manual Imports";
	private RefListVodel inFilters;
	private RefListVodel outFilters;

	public static void follow() {
		WatchlistPage page = new WatchlistPage();
		page.wizard = EqWizard.Finder;
		NavService.get().goForward(page);
	}

	/**
	 * Reuses an existing imported-stocks watchlist if one exists. If no node matches, the page
	 * stays a new record, so monitor takes its new-record branch.
	 */
	public static void importStocks() {
		// find existing imported stocks page
		LoadTreeVodel.LoadNode myNode = NavService.get().getMyNode(IMPORTED_STOCK_LABEL,
				EyeType.watchlist);
		if (myNode == null) {
			// Falls back to a node labelled "Imported Stocks" and renames it, so later lookups by
			// IMPORTED_STOCK_LABEL find it.
			myNode = NavService.get().getMyNode("Imported Stocks",
					EyeType.watchlist);
			if (myNode != null) {
				myNode.setLabel(IMPORTED_STOCK_LABEL);
			}
		}
		WatchlistPage page = new WatchlistPage();
		if (myNode != null) {
			page.setRecord(myNode.createRef());
		}
		page.wizard = EqWizard.Monitor;
		NavService.get().goForward(page);
	}

	@Override
	protected void activate() {
		// The flows and setupFlags read these cached lists, so they must be assigned before the
		// switch.
		inFilters = view.vodel.inFilters;
		outFilters = view.vodel.outFilters;
		switch (wiz) {
		case Finder:
			followScreener();
			break;
		case Segment:
			segment();
			break;
		case Monitor:
			monitor();
			break;
		default:
			// Any wizard mode other than these three is rejected with an exception.
			throw ExceptionUtil.throwUnsupported(wiz);
		}
	}

	/** set the target filter for the wizard */
	protected void setupFlags() {
		inFilters.search = "Green Flag|Segment";
		outFilters.search = "Red Flag";
	}

	private void callSetup() {
		view.afterWizard();
	}

	/**
	 * Shows a reference list dialog; on completion runs next, or refreshes the
	 * page when there is no next step.
	 */
	private void dialog(String title, final RefListVodel vodel, String tags,
			String heading, final Runnable next, boolean singleton) {
		RefListDialog dialog = new RefListDialog(vodel, "Next...", tags,
				heading) {
			@Override
			public void callCancel() {
				super.callCancel();
				// Cancelling at any step abandons the whole wizard, not just this dialog.
				cancelWizard();
			}

			@Override
			protected boolean onLoad(LoadTreeVodel.LoadNode parent) {
				boolean b = super.onLoad(parent);
				return b;
			}

			@Override
			protected boolean run() {
				if (!super.run()) {
					// When the base run fails validation, next is not called and the wizard stays
					// on this step.
					return false; // allow validation to halt.
				}
				if (next == null) {
					cleanup();
					S.root.updatePage(false);
				} else {
					// The current dialog is cleaned up before the next step runs, so the next
					// dialog opens on its own.
					cleanup();
					next.run();
				}
				return true;
			}
		};
		dialog.inInit = true;
		dialog.singleton = singleton;
		dialog.setTitle(title);
		dialog.display();
	}

	private void followScreener() {
		dialog("Chose a stock screener", view.vodel.inFilters,
				"Featured|Popular", "<HTML><h2> Chose a stock screener to follow.",
				new Runnable() {
					@Override
					public void run() {
						// Picking nothing is reported, but afterWizard still runs so the page is
						// set up anyway.
						if (view.vodel.inFilters.size() == 0) {
							ServiceEnv.report("You did not pick a stock screener");
						} else {
							// Builds the page label from the first pick; choosing "Value Picks"
							// gives "My Value Picks". The summary label and description are set
							// with false, the same flag passed everywhere in this file.
							String label = "My "
									+ view.vodel.inFilters.getValue(0)
											.getLabel();
							WatchlistPage page = (WatchlistPage) Env.getPage();
							page.setLabel(label);
							((FilterSummaryVodel) page.summary).labelBox
									.setValue(label, false);
							((FilterSummaryVodel) page.summary).description
									.setValue(((EyeRef) view.vodel.inFilters.getValue(0)).recordDescription, false);
							// Clearing wizard marks this page as no longer in wizard mode.
							page.wizard = null;
						}
						callSetup();
					}
				}, true);
		// Runs right after the dialog is displayed, not inside the dialog's completion step.
		setupFlags();
	}

	private void monitor() {
		final WatchlistPage page = (WatchlistPage) Env.getPage();
		((FilterSummaryVodel) page.summary).labelBox.setValue(
				IMPORTED_STOCK_LABEL, false);
		if (page.isNewRecord()) {
			page.setLabel(IMPORTED_STOCK_LABEL);
			// A new record opens the "whitelist" ticker editor so stocks can be entered before the
			// first save.
			TickerListVodel vodel = (TickerListVodel) Env.require("whitelist");
			TickerListView tickerView = (TickerListView) SwingRenderingService
					.get().renderVodel(vodel);
			tickerView.onCleanup = new EyeAction() {
				@Override
				public void act() {
					// Only saves when at least one ticker was entered, so an empty import leaves
					// the record unsaved.
					if (((ArrayList) page.whitelist.getValue()).size() > 0) {
						((EditorView) S.root).savePage();
					}
					callSetup();
				}
			};
			// Makes the cleanup action run once rather than on every later cleanup of the ticker
			// view.
			tickerView.onCleanup.removeAfterUse = true;
			tickerView.showDialog();
		} else {
			callSetup();
		}
	};

	private void segment() {
		String heading = "<HTML><h2> Pick your segment(s)</h2><br/>Chose the market segment you wish to focus on";
		// Relabels the filter list only while the first dialog is being built; the old label is
		// restored below.
		String old = inFilters.refLabel;
		inFilters.refLabel = "Market Segments";
		// Three steps follow one another: market segments, then "Green Flag" criteria into
		// inFilters, then "Red Flag" or "Yellow Flag" criteria into outFilters, after which
		// afterWizard runs.
		dialog("Pick a market segment", inFilters, "Segment", heading, new Runnable() {
					@Override
					public void run() {
						dialog("Add More Criteria", inFilters, "Green Flag",
								"Now add selection criteria", new Runnable() {

									@Override
									public void run() {
										dialog("Avoidence Criteria",
												outFilters,
												"Red Flag|Yellow Flag",
												"Now add criteria to avoid",
												() -> { callSetup(); }
                ,
												false);
									}
								}, false);
					}
				}, false);
		// With exactly one filter, the default name is its text plus " Research"; a filter
		// printing as "Tech" gives "Tech Research".
		if (inFilters.size() == 1) {
			((WatchlistView) view).defaultName = inFilters.getValue(0)
					+ " Research";
		}
		inFilters.refLabel = old;
		setupFlags();
	}

}
