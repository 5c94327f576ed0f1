/*
 * Summary panel for a portfolio page: overview and summary tables, an ignore-cash checkbox, an
 * outlawed-stocks screener reference and an individual report form. Students see the outlawed
 * reference read-only. A user change to that reference updates OutlawedService only when the
 * page's simulator brokerage matches the page's record. The checkbox, screener and label box are
 * saved lazily.
 */
package eye.page.folio;

import eye.client.service.stock.EqClientAuthService;
import eye.page.stock.FilterSummaryVodel;
import eye.page.stock.RefVodel;
import eye.service.integration.OutlawedService;
import eye.transfer.EyeType;
import eye.vodel.VodelUtil;
import eye.vodel.common.CheckBoxVodel;
import eye.vodel.common.TableVodel;
import eye.vodel.event.ValueChangeEvent;
import eye.vodel.page.Env;

public class PortfolioSummaryVodel extends FilterSummaryVodel {
	public TableVodel overview;
	public TableVodel summary;
	public CheckBoxVodel useCash;
	public RefVodel outlawedStocks;
	public FolioReportVodel report;
	public PortfolioSummaryVodel( ) {
		super("Analytics for your portfolio");
		description.setReadOnly(true);
		overview = add (new TableVodel("overview"));
		overview.usePopup=false;
		summary = add (new TableVodel("summaryTable"));
		summary.usePopup=false;
		useCash = add(new CheckBoxVodel("meta-ignore-cash","Ignore Cash during backtest?"));
		outlawedStocks = add(new RefVodel("meta-outlawed",EyeType.pickFilter));
		outlawedStocks.setInstructions("Any stock in the outlawed screener cannot be bought. <br> <br>"
				+" Note: You can use plotted variables to explain why a stock was outlawed.");
		outlawedStocks.setDefaultContent("None");
		if (EqClientAuthService.get().isStudent()) {
			outlawedStocks.setReadOnly(true);
		}
		report = add(new FolioReportVodel());
		// Adds 1W, 1M and YTD return boxes, then the standard options.
		report.setupIndividual();
		outlawedStocks.addValueChangeHandler(new ValueChangeEvent.ValueChangeHandler(){

			@Override
			public void onVodelChange(ValueChangeEvent event) {
				if (!event.userInput) return;
				// For any other portfolio the restrictions are left untouched.
				if (((PortfolioPage) Env.getPage()).getBrokerageIfSame()==null) return;
				
				OutlawedService service = OutlawedService.get();
				// An emptied reference removes all restrictions; a chosen screener applies its
				// record id.
				if (outlawedStocks.getRecordId()==null) { 
					service.clearRestrictions();
				} else {
					service.setRestrictions(outlawedStocks.getRecordId());
				}
			}});
		useCash.setToolTip("<HTML>During Backtesting, should the cash in the portfolio be counted during performance analysis?");
		useCash.setLocal(false);
		VodelUtil.addLazySave(useCash, outlawedStocks
				, labelBox);

	}

}
