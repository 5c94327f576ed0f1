/*
 * Results menu with a Refresh item. On watchlist, pick filter and strack pages it adds Backwards
 * and Forward items that shift a range by one interval. moveRange picks the range from the page
 * type and what is showing. A watchlist page uses its backtest chart, and only if a backtest is
 * present. A pick filter page uses its backtest chart when that dock is showing and its ticker map
 * otherwise. Any other page gets a report that range navigation is not supported.
 */
package eye.swing.stock;

import eye.page.stock.PickFilterPage;
import eye.page.stock.PickMapVodel;
import eye.page.stock.StrackPage;
import eye.page.stock.WatchlistPage;
import eye.swing.EyeDock;
import eye.swing.S;
import eye.swing.SwingRenderingService;
import eye.swing.menu.EyeMenuItem;
import eye.swing.pick.WatchlistView;
import eye.transfer.EyeType;
import eye.vodel.page.Env;
import eye.vodel.page.PageVodel;

import java.awt.event.ActionEvent;

public class ResultsMenu extends HasAccountMenu {

	public ResultsMenu(HasAccountView view, EyeType type) {
		super("Results");

		createRefresh();
		// Runs after Refresh is added, so items a subclass adds come after it; the hook is empty
		// here.
		customize();

		final PageVodel page = Env.getPage();


		if (page instanceof WatchlistPage || page instanceof PickFilterPage
				|| page instanceof StrackPage) {
			hookupRange();
		}
	}

	public void hookupRange() {
		addSeparator();

		// F3 steps the range back one interval and F4 forward one.
		new EyeMenuItem("< Backwards", "F3", this) {
			@Override
			public void actionPerformed(ActionEvent e) {
				moveRange(-1);
			}
		};
		new EyeMenuItem("Forward >", "F4", this) {
			@Override
			public void actionPerformed(ActionEvent e) {
				moveRange(1);

			}
		};

	}

	/*
	 * Adds the menu item that refreshes the page results
	 */
	protected void createRefresh() {
		new EyeMenuItem("Refresh (GO)", "control R", this) {
			@Override
			public void actionPerformed(ActionEvent e) {
				getPageView().refreshResults();
			}
		};
	}

	protected void customize() {
	}

	private void moveRange(int i) {
		if (Env.getPage() instanceof StrackPage) {
			((StrackPage) Env.getPage()).viewGraph.range.moveInterval(i);
		} else if (Env.getPage() instanceof WatchlistPage) {
			WatchlistPage page = (WatchlistPage) Env.getPage();
			if (((WatchlistView) S.root).backtest.isPresent()) {
				page.backtest.chart.range.moveInterval(i);
			} else {
				SwingRenderingService.get().report(
						"Must have a backtest to navigate through time");
			}
		} else if (Env.getPage() instanceof PickFilterPage) {
			PickFilterPage page = (PickFilterPage) Env.getPage();
			if (S.docker.isShowing(EyeDock.Type.Backtest)) {
				page.backtest.chart.range.moveInterval(i);
			} else {
				((PickMapVodel) page.tickers).range.moveInterval(i);
			}
		} else {
			SwingRenderingService.get().report(
					"Range Navigation not supported for " + Env.getPage());
		}

	}
}
