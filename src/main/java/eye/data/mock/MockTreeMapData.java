package eye.data.mock;

import eye.page.stock.PickMapVodel;
import eye.service.ConnectionService;
import eye.service.stock.TickerService;
import eye.transfer.EyeTable;
import eye.util.FileUtil;
import eye.vodel.common.TickerMapVodel;
import eye.vodel.page.Env;

public class MockTreeMapData {

	public static TickerMapVodel createTickersWithScores() {
		TickerService db = new TickerService();
		// The service is started before the ticker table is built.
		db.start(new Env());

		String responseTxt = FileUtil
			    .load("./conf/PickFilterControl/mock/save_allStocksSummary.txt");
		// require presumably fails when "tickers" is missing, unlike get.
		// the map's own TickerTableModel wraps the scores with the tickers' metadata
		EyeTable table = (EyeTable) ConnectionService
		    .loadYaml(responseTxt).require("tickers");

		TickerMapVodel map = new PickMapVodel("tickers");
		map.setType("PickMap");

		map.setTable(table);
		// the source supplies the other info for the map
		map.returnCol = "Score";
		map.nameCol = "Ticker";

		map.setSortBy("Sector", "Industry");
		return map;
	}
}
