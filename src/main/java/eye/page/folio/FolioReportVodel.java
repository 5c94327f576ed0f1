/*
 * Form model for building a portfolio report: a date range, benchmark tickers, portfolio and
 * custom-field pickers, and a set of checkbox options. The constructor builds the fixed parts.
 * Callers choose the checkboxes with setupIndividual or addStandard. Each box is made by addOption
 * or addReturn, which both add it as a child and collect it in folioOptions. Subclasses can change
 * the default benchmarks by overriding createDefaultBenchmarkList.
 */
package eye.page.folio;

import eye.page.stock.RefListVodel;
import eye.page.stock.TickerListVodel;
import eye.service.stock.TickerService;
import eye.transfer.EyeTable;
import eye.transfer.EyeType;
import eye.util.DateUtil;
import eye.vodel.Vodel;
import eye.vodel.common.CheckBoxVodel;
import eye.vodel.common.DateRangeVodel;
import eye.vodel.term.TermVodel;

import java.util.ArrayList;
import java.util.List;

/**
 * Use to make a new report about the folio
 *
 */
public class FolioReportVodel extends Vodel {
	public DateRangeVodel range = new DateRangeVodel();
	public List<CheckBoxVodel> folioOptions = new ArrayList<CheckBoxVodel>();
	public TickerListVodel benchmarks = add(new TickerListVodel(
			"meta-report-tickers"));
	public RefListVodel folios;
	public EyeTable reportMetadata;
	public RefListVodel customFields;

	public FolioReportVodel() {
		benchmarks.isVertical = true;
		// This overridable call runs during construction, so an override must not depend on its
		// own class's instance fields being set yet.
		ArrayList<TickerService.Ticker> tickers = createDefaultBenchmarkList();
		benchmarks.setValue(tickers, false);
		benchmarks.setLabel("Select Benchmarks");
		// The default range runs from three years before today's date-only value up to today.
		range = add(new DateRangeVodel("report-date", DateUtil.addYears(
				DateUtil.getPureDate(), -3), DateUtil.getPureDate()));
		range.high.setToolTip("<HTML>The range includes all data up to, but not including, the end date."
				+ " <BR>  To select Dec select Dec 1 to Jan 1st."
				+ " <br> To select 2018, put 2018 to 2019."
				+ " <br>To select Dec 11 to 12, put  Dec 11 to Dec 13");
		folios = add( new RefListVodel("folios", EyeType.portfolio));
		customFields = add(new RefListVodel("ref-report-custom-fields",
				EyeType.macro));
		customFields.numColumns = 2;
		customFields.filter = "Portfolio Report";
		customFields.setLabel("Custom Portfolio Fields");
		customFields.emptyText = "No custom fields.";
	}

	public CheckBoxVodel addOption(String id, String label) {
		// The id gets the "meta-report-has-" prefix, e.g. "value" becomes "meta-report-has-value".
		// Every box starts checked.
		CheckBoxVodel box = new CheckBoxVodel("meta-report-has-" + id,label, true);
		folioOptions.add(add(box));
		return box;
	}

	public CheckBoxVodel addReturn(String id) {
		// The id is lowercased for the checkbox id but passed unchanged to TermVodel for the
		// label, so "YTD" gives "meta-report-has-returns-ytd" labelled with term YTD's label.
		CheckBoxVodel box = new CheckBoxVodel("meta-report-has-returns-" + id.toLowerCase(),TermVodel.getLabel(id), true);
		folioOptions.add(add(box));
		return box;
	}

	/*
	 * Use this for focused metrics for individual students
	 */
	public void setupIndividual() {
		addReturn("1W");
		addReturn("1M");
		addReturn ("YTD");
		addStandard();
	}


	/*
	 * Add the standard report options
	 */
	protected void addStandard() {


		CheckBoxVodel box = addOption("value", "Value");

		// Made as the return box "meta-report-has-returns-total"; its term label is then replaced.
		box = addReturn("total");
		box.setLabel("Gain/Loss");
		box.setToolTip("Gain/Loss for the specified period");
		
		addOption("std-dev","Standard Deviation");
		addOption("max-drawdown","Max Drawdown");
		
		box = addOption("num-trades", "Number of Trades");
		box.setToolTip("Total Number of Trades in Portfolio, Regardless of time frame chosen");
	}

	protected ArrayList<TickerService.Ticker> createDefaultBenchmarkList() {
		ArrayList<TickerService.Ticker> benchmarks = new ArrayList<>();
		benchmarks.add(TickerService.get().getTickerById("s-SPY-fund"));
		benchmarks.add(TickerService.get().getTickerById("s-VTWO-fund"));
		return benchmarks;
	}



}
