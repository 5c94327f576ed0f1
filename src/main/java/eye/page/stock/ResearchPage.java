package eye.page.stock;

/**
 * The "Chart Stock" page: one ticker's chart and data, shown with the stock pick page's default
 * buy and hold model. It is opened from the welcome page rather than from a screener's results, so
 * it has no rows to move through.
 */
public class ResearchPage extends StockPickPage {

	@Override
	public String getTitle() {
		// A ticker named X gives the title "X Research".
		return summary.sec.tickerName.getValue() + " Research";
	}
}
