/*
 * Form for entering a stock order: ticker, share count, price and date. display lays out the
 * fields, defaults the date to now, chains tab order, and hooks ticker changes so they refresh the
 * price and show a warning for delisted companies. updatePrice fetches a real-time quote in an
 * EyeWorker and writes it only into an empty price field.
 */
package eye.swing.stock;

import eye.swing.CCUtil;
import eye.page.stock.OrderVodel;
import eye.service.stock.TickerService;
import eye.swing.AbstractView;
import eye.swing.EyeWorker;
import eye.swing.FieldView;
import eye.swing.Styles;
import eye.swing.common.CashBoxView;
import eye.swing.common.DateBoxView;
import eye.swing.widget.MigPanel;
import eye.util.swing.EyeLabel;
import eye.util.swing.EyeTitledBorder;
import eye.vodel.event.ValueChangeEvent;

import java.util.Date;

import net.miginfocom.layout.CC;
import net.miginfocom.layout.LC;
import net.miginfocom.swing.MigLayout;

public class OrderView extends AbstractView<OrderVodel> {
	public FieldView ticker;
	public DateBoxView date;

	@Override
	public void display() {

		// 600 by 200 layout; each field takes half the width, two per row.
		setLayout(new MigLayout(new LC().width("600").height("200")));

		ticker = (FieldView) renderChild(vodel.ticker);
		add(ticker, new CC().width("50%"));

		FieldView shares = (FieldView) renderChild(vodel.shares);
		add(shares, new CC().width("50%"));
		MigPanel boughtGroup = new MigPanel();
		boughtGroup.setBorder(new EyeTitledBorder("Bought"));

		// Defaults the date only when it is empty, before the date view is rendered, so the view
		// starts with it.
		if (vodel.date.getValue() == null) {
			vodel.date.setValue(new Date(), false);
		}

		CashBoxView price = (CashBoxView) renderChild(vodel.price);
		date = (DateBoxView) renderChild(vodel.date);
		CC cc = new CC().width("50%");
		// Price starts the second row using a copy of cc with newline added; date reuses cc
		// itself.
		add(price, CCUtil.copy(cc).newline());
		add(date, cc);

		// auto tab
		ticker.next(shares).next(price).next(date);

		// instructions
		EyeLabel instructions = new EyeLabel(
				"*Use negative shares to indicate a sale/short sale",
				Styles.Fonts.instructions);
		add(instructions, new CC().dockSouth().alignX("center"));

		vodel.ticker.addValueChangeHandler(new ValueChangeEvent.ValueChangeHandler() {

			@Override
			public void onVodelChange(ValueChangeEvent event) {
				updatePrice();
				// A delisted ticker gets a red warning in its instructions; otherwise the default
				// prompt is restored.
				if (vodel.ticker.getTicker() != null && vodel.ticker.getTicker().isDelisted()) {
					vodel.ticker
							.setInstructions("<HTML> <font color=red> WARNING! This company is delisted</font>");
					ticker.updateInstructions();
				} else if (vodel.ticker.getInstructions() != "Enter Ticker or Company Name") {
					vodel.ticker
							.setInstructions("Enter Ticker or Company Name");
					ticker.updateInstructions();
				}
			}

		});
		// Runs once at display so a ticker that is already set gets a price.
		updatePrice();
	}

	public void updatePrice() {
		final TickerService.Ticker t = vodel.ticker.getTicker();
		if (t != null) {
			new EyeWorker() {
				double price;

				@Override
				protected void doInBackground() {
					price = TickerService.get().getRealTimePrice(t);
				}

				@Override
				protected void done() {
					// A quote of zero or less counts as none. The price is filled only while still
					// empty, so if the user typed 12.5 before changing the ticker, 12.5 stays.
					if (price > 0) {
						assert (vodel != null);
						assert (vodel.price != null);
						if (vodel.price.getValue() == null) {
							vodel.price.setValue(price, false);
						}
					}
				}
			}.execute();
		}
	}
}
