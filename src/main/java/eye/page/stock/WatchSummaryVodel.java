package eye.page.stock;

import eye.vodel.common.CashBoxVodel;
import eye.vodel.common.CheckBoxVodel;

/**
 * Summary of a watchlist, with the settings for following the list's signals in the simulator.
 */
public class WatchSummaryVodel extends FilterSummaryVodel {

	public CheckBoxVodel followWithSim = add(new CheckBoxVodel("meta-follow-with-sim",
			"Follow with simulator?"));

	/**
	 * Each stock that the simulator buys for this list is given 10000.0 unless the user changes
	 * it.
	 */
	public CashBoxVodel posSize = add(new CashBoxVodel(10000.0, "Position size", "meta-position-size"));

	public WatchSummaryVodel() {
		// This description is shown until the user writes one.
		super("<HTML>Add a description of your watchlist <b>here</b>.");
		followWithSim.setToolTip("<HTML>Buy and sell the stocks of this watchlist in the simulator when it signals");
		posSize.setToolTip("How much to spend on each stock bought in the simulator");
	}
}
