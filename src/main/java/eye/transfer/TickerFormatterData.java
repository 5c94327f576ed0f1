package eye.transfer;

import eye.service.stock.TickerService;

/**
 * What a ticker formatter looks tickers up in.
 */
public class TickerFormatterData {
	/**
	 * The service as given: every lookup a formatter makes goes through this one instance.
	 */
	public final TickerService tickerService;

	public TickerFormatterData(TickerService tickerService) {
		this.tickerService = tickerService;
	}
}
