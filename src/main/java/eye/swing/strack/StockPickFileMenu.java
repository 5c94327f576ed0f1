/*
 * Adds a "New" item to the stock-pick file menu that opens a dialog holding a ticker search field.
 * Choosing a ticker stores its id and submits right away through callRun. run() rejects an empty
 * or unknown id, which keeps the dialog open. Otherwise it clears the current StockPickPage
 * record, sets the summary security's ticker id and switches to the Overview frame.
 */
package eye.swing.strack;

import eye.page.stock.StockPickPage;
import eye.page.stock.StrackSummaryVodel;
import eye.service.stock.TickerService;
import eye.swing.EyeDialog;
import eye.swing.S;
import eye.swing.SwingRenderingService;
import eye.swing.common.TickerField;
import eye.swing.menu.EyeMenuItem;
import eye.swing.stock.EyeFileMenu;
import eye.swing.widget.EyePanel;
import eye.transfer.EyeType;
import eye.util.StringUtil;
import eye.vodel.page.Env;

import java.awt.event.ActionEvent;

import javax.swing.JComponent;

import org.jdesktop.swingx.VerticalLayout;

public class StockPickFileMenu extends EyeFileMenu {

	public StockPickFileMenu(StockPickView root) {
		super(root, EyeType.stockPick);
	}

	@Override
	protected void createNew() {
		new EyeMenuItem("New ", this) {

			@Override
			public void actionPerformed(ActionEvent e) {
				new EyeDialog() {
					String ticker;

					@Override
					protected JComponent createContent() {
						this.setTitle("Enter new ticker");
						cur = new EyePanel(new VerticalLayout());
						addSep("Select a new security");
						// One pick in the search field both records the id and submits, so the
						// user never presses a separate OK.
						final TickerField field = new TickerField(this) {

							@Override
							public void addTicker(TickerService.Ticker tickerInfo) {
								ticker = tickerInfo.getId();
								callRun();
							}
						};
						cur.add(field);
						return cur;
					}

					@Override
					protected boolean run() {
						// The stored value is a ticker id, so it is checked with an id lookup.
						// Rejecting it keeps the dialog open.
						String newTicker = ticker;
						if (StringUtil.isEmpty(newTicker)) {
							SwingRenderingService.get().report(
									"You must provide a new security");
							return false;
						}

						if (TickerService.get().getTickerById(
								newTicker) == null) {
							SwingRenderingService.get().report(
									newTicker + " is not a known ticker");
							return false;
						}
						// Assumes the active page is a StockPickPage; the record is cleared before
						// the new ticker id is written so that the new ticker does not inherit the
						// old pick's data.
						StockPickPage page = (StockPickPage) Env.getPage();
						page.clearRecord();
						((StrackSummaryVodel) page.summary).sec.tickerId
								.setValue(newTicker, true);
						S.docker.showFrame("Overview");
						return true;
					}
				}.display();

			}
		};

	}

}
