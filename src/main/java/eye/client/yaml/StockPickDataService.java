/*
 * Builds and sends server requests for the current stock-pick page. Update records add the page's
 * trading model fields to the base record, and for a WatchPickPage they also add the watchlist id.
 * loadFromTradingModel fetches the page's data for its ticker and trading model, then fills the
 * fields. saveToTradingModel puts the update record as YAML and opens a TradingModelPage on the
 * reply. Each method reads the page from Env and casts it, so the current page must be a
 * StockPickPage.
 */
package eye.client.yaml;

import eye.client.connection.ClientConnectionService;
import eye.page.stock.EditorDataService;
import eye.page.stock.NavService;
import eye.page.stock.StockPickPage;
import eye.page.stock.TradingModelPage;
import eye.page.stock.WatchPickPage;
import eye.transfer.EyeData;
import eye.transfer.EyeRecord;
import eye.util.logging.Log;
import eye.vodel.page.Env;

import java.util.Map;

public class StockPickDataService extends EditorDataService {

	public StockPickDataService() {
	}

	@Override
	public EyeRecord createUpdateRecord() {
		StockPickPage page = (StockPickPage) Env.getPage();
		ready();
		EyeRecord req = super.createUpdateRecord();
		if (page instanceof WatchPickPage) {
			WatchPickPage pickPage = (WatchPickPage) Env.getPage();
			req.set(EyeData.WATCHLIST_ID, pickPage.watchlist.getRecordId());
		}
		req.set(EyeData.TRADING_MODEL_NAME, page.tradingModel.getRecordName());
		req.set(EyeData.TRADING_MODEL_ID, page.tradingModel.getRecordId());
		// The label entry gets the trading model's record id, while the name goes under
		// TRADING_MODEL_NAME.
		req.set("tradingModel.label", page.tradingModel.getRecordId());
		req.set("tradingModel.description", page.tradingModel.getRecordDescription());

		return req;
	}

	@Override
	public boolean isUpdated() {
		// Updated status is just the inherited ready state.
		return isReady();
	}

	/** loads the page's data for its ticker from its trading model; on failure the page is reloaded */
	public void loadFromTradingModel() {
		ready();
		try {
			watch.report("Start loading data");
			StockPickPage page = (StockPickPage) Env.getPage();
			// The request args start from createParams for the page's record id, then add the
			// ticker and the trading model id as a string.
			Map<String, String> args = createParams(page.getRecordId());
			assert page.getTicker() != null;
			args.put("ticker", page.getTicker());
			args.put("tradingModelId", page.tradingModel.getRecordId().toString());

			assert root != null;
			EyeRecord record = get(root + "loadFromTradingModel", args);
			watch.report("Finished loading data");
			populateFields(record);
			watch.report("Finished Populating fields");
		} catch (Throwable t) {
			Log.warning(t);
			Env.getRenderingService().emergencyReport("Sorry we ran into a fatal error. We added the error to your logs and are now trying to reset your client's state");
			Env.getPage().reload(true);
		}
	}

	/** save the page's record to the server as a trading model, then open it. */
	public void saveToTradingModel() {
		EyeRecord req = createUpdateRecord();
		StockPickPage page = (StockPickPage) Env.getPage();
		// The update record's description is replaced with one built from the page's simple label.
		req.setDescription("A trading model designed for " + page.getSimpleLabel());

		Map<String, String> args = createLocalArgs();
		String yaml = req.toYaml();
		autosave(yaml);
		String uri = getPage().dataPath + "Control/saveToTradingModel";
		EyeRecord result = ClientConnectionService.get().put(uri, yaml, args);
		// Without an id in the reply there is no record to open, so only a warning with the
		// reply's YAML is logged.
		if (result.getId() != null) {
			TradingModelPage nextPage = new TradingModelPage();
			nextPage.setRecord(result);
			NavService.get().teleportTo(nextPage);
		} else {
			Log.warning("Missing id from:" + result.toYaml());
		}
	}

}
