/*
 * Sets up the "fake-tickers" ref list, filtered by pickFilter, with an empty-state label and a
 * tooltip that invites importing other screeners' backtests.
 */
package eye.page.stock;

import eye.swing.Sizes;
import eye.transfer.EyeType;

public class FakeTickersVodel extends RefListVodel {
	public FakeTickersVodel() {
	    super("fake-tickers", EyeType.pickFilter);
	    emptyText = "Import Stock Screeners";
	    setToolTip(Sizes.getScaledHTMLHeader(400) + "Import backtests of other Stock Screeners here, so you can compare their performance against your current Stock Screener.");
    }
}
