/*
 * Page for a single portfolio. It builds a backtest chart of the portfolio chart type, an order
 * table and a summary, and installs PortfolioDataService as its data service. In professor mode it
 * shows a requested portfolio over requested dates, uses the grading summary and prefixes the
 * label with that date span once loaded. Data comes from recordData when present, otherwise from a
 * server load.
 */
package eye.page.folio;

import eye.client.service.stock.EqClientAuthService;
import eye.page.stock.FilterSummaryVodel;
import eye.page.stock.HasWatchMapPage;
import eye.service.integration.BrokerageService;
import eye.service.integration.SimBrokerageService;
import eye.transfer.EyeType;
import eye.util.DateUtil;
import eye.vodel.common.TickerMapVodel;
import eye.vodel.page.Env;
import eye.vodel.page.PageVodel;

import java.util.Date;
import java.util.concurrent.Future;

/**
 * Managing of Folios
 */
public class PortfolioPage extends HasWatchMapPage<FilterSummaryVodel> {

	public boolean professor;
	public long requestedPort;
	/**
	 * Used only in professor mode, together with requestedPort.
	 */
	public Date requestedStart, requestedEnd; // for folio

	public OrderTableVodel orders;

	public PortfolioPage() {
		super();
		dataPath = "Holding";
		setInitialDocks("Overview");
	}

	public PortfolioPage(String description) {
		super();
		setLabel(description);
		dataPath = "Holding";
		setInitialDocks("Overview");
	}

	@Override
	public void doFirstUpdate(Future future) {
	}

	/**
	 * Returns the current brokerage only when it is the simulator bound to this page's record id,
	 * e.g. a simulator with id 42 on page 42; otherwise null.
	 */
	public SimBrokerageService getBrokerageIfSame() {
		BrokerageService brokerage = BrokerageService.get();
		if (brokerage instanceof SimBrokerageService) {
			SimBrokerageService simBrokerage = (SimBrokerageService) brokerage;
			if (simBrokerage.id == getRecordId()) {
				return simBrokerage;
			}
		}
		return null;
	}

	@Override
	public TickerMapVodel getPrimaryTickers() {
		return backtest.map;
	}

	@Override
	public EyeType getRecordType() {
		return EyeType.portfolio;
	}

	@Override
	public boolean isInPast() {
		return false;
	}

	@Override
	public void neverBuy(String tickerId) {
	}

	@Override
	public PageVodel newInstance() {
		// Carries the professor flag and the requested portfolio and dates over to the new page.
		PortfolioPage page = (PortfolioPage) super.newInstance();
		page.professor = professor;
		page.requestedPort = requestedPort;
		page.requestedEnd = requestedEnd;
		page.requestedStart = requestedStart;
		return page;
	}

	@Override
	public void onLoadRecord() {
		setDirty(false);
		setOutOfDate(false);
		assert (this.getRecordId() > 0);
		this.pageWatch.report("Loading done", false);
		if (professor) {
			assert requestedStart != null;
			assert requestedEnd != null;
			setLabel(DateUtil.format(requestedStart, requestedEnd) + " " + this.getLabel());
		}
	
		assert EqClientAuthService.get().isReady();
		assert EqClientAuthService.get().myAccount != null : 
			EqClientAuthService.get().hashCode()+" Auth service instance to load";
	}

	@Override
	protected void conf(Env env, Mode mode) {
		super.conf(env, mode);
		env.setDataService(new PortfolioDataService());
	}

	@Override
	protected void createScaffold() {
		super.createScaffold();

		backtest.chart.setType("PortfolioChart");
		// The chart fetches no data of its own, and its range starts in 1990 and ends today,
		// covering a portfolio's history.
		backtest.chart.allowDataFetch = false;
		backtest.chart.range.setValue(new Date("1/1/1990"), DateUtil.getPureDate());
		orders = add(new OrderTableVodel());

	}

	@Override
	protected FilterSummaryVodel createSummary() {
		// Reads professor when called, so the flag must be set by then.
		if (professor) {
			return new PortfolioSummaryForProfVodel();
		} else {
			return new PortfolioSummaryVodel();
		}
	}


	@Override
	protected void loadData() {
		wizard = null;
		if (recordData != null) {
			Env.getDataService().doLoad(recordData);
		} else {
			PortfolioDataService.get().load();
		}
	}

}
