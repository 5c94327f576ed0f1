/*
 * Folio report with the standard options, custom fields in one column and SPY as its only default
 * benchmark.
 */
package eye.page.folio;

import eye.service.stock.TickerService;

import java.util.ArrayList;

public class CourseReportVodel extends FolioReportVodel {

	public CourseReportVodel() {
		super.addStandard();
		customFields.numColumns=1;
	}
	@Override
	protected ArrayList<TickerService.Ticker> createDefaultBenchmarkList() {
		ArrayList<TickerService.Ticker> benchmarks = new ArrayList<>();
		benchmarks.add(TickerService.get().getTickerById("s-SPY-fund"));
		return benchmarks;
	};

}
