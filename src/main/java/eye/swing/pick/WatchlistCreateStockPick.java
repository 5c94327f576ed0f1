/*
 * Runnable that opens a dialog to start a new stock pick from the current watchlist. The user
 * chooses a trading model from a tree and types a ticker. An unsaved watchlist is refused with a
 * message. onLoad checks the ticker, builds a fresh StockPickPage with the chosen model and
 * ticker, and navigates forward to it.
 */
package eye.swing.pick;

import eye.page.stock.LoadTreeVodel;
import eye.page.stock.StockPickPage;
import eye.page.stock.WatchlistPage;
import eye.service.stock.TickerService;
import eye.swing.ColorService;
import eye.swing.common.screen.controltree.ControlTreeView;
import eye.swing.stock.PageLoadDialog;
import eye.swing.widget.EyeBorderPanel;
import eye.swing.widget.EyePanel;
import eye.transfer.EyeType;
import eye.util.StringUtil;
import eye.vodel.page.Env;

import java.awt.BorderLayout;

import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

public final class WatchlistCreateStockPick implements Runnable {



	@Override
	public void run() {

		if (((WatchlistPage) Env.getPage()).isNewRecord()) {
			Env.getRenderingService().report(
					"You must save your watchlist before you can add stock picks.");
		} else {
			new PageLoadDialog(EyeType.tradingModel, "Create new stock pick") {

				JTextField ticker;
				@Override
				protected EyeBorderPanel createContent() {
					EyeBorderPanel sdp = super.createContent();
					// The dialog's tree becomes the centre model chooser, with the ticker field
					// placed above it and focused first.
					ControlTreeView ctv = (ControlTreeView) loadTree.getWidget();

					ctv.searchBox.setHintText("Search");

					ctv.setBorder(new TitledBorder("Select Trading Model"));
					sdp.center(ctv);

					cur = new EyePanel(new BorderLayout());
					cur.setBackground(ColorService.controlBody);
					cur.setBorder(new TitledBorder("Select Ticker"));
					sdp.north(cur);
					ticker = new JTextField();
					cur.add(ticker, BorderLayout.WEST);
					ticker.setColumns(40);
					setInitFocusedComponent(ticker);
					return sdp;
				}

				@Override
				protected boolean onLoad(LoadTreeVodel.LoadNode selectedValue) {
					// An empty field or an unknown symbol is reported beside the field and returns
					// false, keeping the dialog open. Input is upper-cased first, so "abc" is
					// looked up as "ABC".
					String t = ticker.getText();
					if (StringUtil.isEmpty(t)) {
						report("You must provide a ticker for your new stock pick", ticker);
						return false;
					} else {
						t = t.toUpperCase();
						TickerService.Ticker tick = TickerService.get().getTickerBySymbol(t);

						if (tick == null) {
							report("Sorry, our system does not think  " + t
									+ " is a ticker",ticker);
							return false;
						}
						WatchlistPage p = (WatchlistPage) Env.getPage();
						StockPickPage pick = new StockPickPage();
						// The record is cleared before the model and ticker are set, so the new
						// pick starts blank apart from those two values.
						pick.clearRecord();

						selectedValue.update(pick.tradingModel);
						
						pick.setTicker(tick.getId());
						p.crumbs.goForwardTo(pick);
						return true;
					}
				}


			}.display();
		}
	}

}
