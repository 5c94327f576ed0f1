package eye.data.mock;

import eye.client.service.stock.TickerTableModel;
import eye.service.ConnectionService;
import eye.service.stock.TickerService;
import eye.service.stock.TickerTable;
import eye.transfer.EyeTable;
import eye.transfer.EyeTableModel;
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
		TickerTable table = TickerTableModel.createWrapper((EyeTable) ConnectionService
		    .loadYaml(responseTxt).require("tickers"), null);

		EyeTableModel model = new EyeTableModel(table);

		TickerMapVodel map = new TickerMapVodel("tickers");
		map.setType("PickMap");

		map.setSource(model);
		// the source supplies the other info for the map
		map.returnCol = "Score";
		map.nameCol = "Ticker";

		map.setSortBy("Sector", "Industry");
		return map;
	}
}
