/*
 * Page data service for PortfolioPage that sends its requests under the "PortfolioWorld/" root. It
 * loads either the user's own portfolio or, for professors, a requested portfolio and date window.
 * It also sends order deletions, order updates and grades. Deleting an order is followed by a
 * brokerage reload check and a page reload.
 */
package eye.page.folio;

import eye.page.stock.EditorDataService;
import eye.service.EyeService;
import eye.service.integration.SimBrokerageService;
import eye.service.stock.OrderService;
import eye.service.stock.StockOrder;
import eye.transfer.HttpConnectionService;
import eye.util.NumberUtil;
import eye.vodel.page.Env;

import java.util.List;
import java.util.Map;

public class PortfolioDataService extends EditorDataService<PortfolioPage> {

	public static PortfolioDataService get() {
		// Casts the environment's data service, so it works only where PortfolioPage.conf has
		// installed this class.
		return (PortfolioDataService) Env.getDataService();
	}

	@Override
	public void addLocks() {
		super.addLocks();
		// Adds a lock named after the saveGrade action alongside the inherited ones.
		new EyeService.MyLock("saveGrade");
	}

	public void checkForPortfolioReload() {
		SimBrokerageService.checkIfReloadIsNeeded(getPage().getRecordId());
		Env.getPage().reload();
	}

	/*
	 * Works by delete order with given id and then Reloading portfolio given id
	 * of that portfolio.
	 */
	public void deleteOrder(long orderId) {

		doEagerAction("deleteOrder", "orderId", (Long) orderId);
		checkForPortfolioReload();
	}

	public void load() {
		ready();
		runLazy("init", new Runnable() {
			@Override
			public void run() {
				watch.report("start-load");

				PortfolioPage page = (PortfolioPage) getPage();
				// Professors browse a chosen portfolio between the requested dates; other users
				// load their own portfolio with no parameters.
				if (page.professor) {

					Map map = HttpConnectionService.createParams("id",
							page.requestedPort, "startDate",
							page.requestedStart, "endDate",
							page.requestedEnd);
					doLoad("browsePortfolio", map);
				} else  {
					doLoad("loadPortfolio",null);
				}
			}
		});
	}
	public void saveGrade(Double grade) { 
		submitAction("saveGrade", null, HttpConnectionService.createParams("portId",Env.getPage().getRecordId(),
				"grade",grade),
				() -> { 
					Env.report("<HTML>Saved Grade for <b>" + Env.getPage().getLabel()+"</b>:"
							+ NumberUtil.formatAsPercent(grade));
				});
	}
	public void updateOrder(List<StockOrder> toOrder) {
		doEagerAction("updateOrders", OrderService.get().toRecord(toOrder),null);
	}

	@Override
	protected void init() {
		super.init();
		root = "PortfolioWorld/";
	}

}
