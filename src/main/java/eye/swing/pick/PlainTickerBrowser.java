/*
 * Shows a ticker's HTML label at once, then fetches its real time price on an EyeWorker. When the
 * fetch is done, it appends the price in the real-time price colour and runs priceAdjusted.
 */
package eye.swing.pick;

import eye.service.stock.TickerService;
import eye.swing.ColorService;
import eye.swing.EyeWorker;
import eye.swing.Styles;
import eye.util.NumberUtil;

import java.awt.BorderLayout;

import javax.swing.JComponent;
import javax.swing.JLabel;

/**
 * Shows a ticker with its real time price, which is fetched in the background.
 */
@SuppressWarnings("serial")
public class PlainTickerBrowser extends JComponent {

	/**
	 * Runs once the real time price is shown.
	 */
	public Runnable priceAdjusted;
	private final JLabel label = new JLabel();

	public PlainTickerBrowser() {
		setLayout(new BorderLayout());
		label.setFont(Styles.Fonts.input);
		add(label, BorderLayout.CENTER);
	}

	public void setTicker(final TickerService.Ticker ticker) {
		// A null ticker clears the label and starts no fetch.
		if (ticker == null) {
			label.setText(null);
			return;
		}
		label.setText("<HTML>" + ticker.getHtmlLabel());
		EyeWorker worker = new EyeWorker() {
			// Written in doInBackground and read in done.
			double price;

			@Override
			protected void doInBackground() {
				price = TickerService.get().getRealTimePrice(ticker);
			}

			@Override
			protected void done() {
				// A price of zero or less leaves the plain label, but priceAdjusted still runs.
				if (price > 0) {
					label.setText("<HTML>" + ticker.getHtmlLabel() + " "
							+ Styles.Fonts.s3(NumberUtil.formatCash(price),
									ColorService.getHTML(ColorService.realTimePrice)));
				}
				if (priceAdjusted != null) {
					priceAdjusted.run();
				}
			}
		};
		worker.registerAsWorker = false;
		worker.execute();
	}
}
