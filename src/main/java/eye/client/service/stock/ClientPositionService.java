package eye.client.service.stock;

import eye.EyeConstants;
import eye.page.folio.PortfolioPage;
import eye.page.stock.EditorDataService;
import eye.page.stock.HasWatchMapPage;
import eye.service.AuthService;
import eye.service.ServiceEnv;
import eye.service.integration.BrokerageService;
import eye.service.integration.RequestOrder;
import eye.service.stock.AbstractOrder;
import eye.service.stock.EyePosition;
import eye.service.stock.PositionService;
import eye.service.stock.TickerService;
import eye.service.stock.TickerTable;
import eye.transfer.EyeRecord;
import eye.transfer.EyeTable;
import eye.util.DateUtil;
import eye.util.FileUtil;
import eye.util.NumberUtil;
import eye.util.UserException;
import eye.util.logging.Log;
import eye.vodel.page.Env;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The positions of the desktop user, taken from the connected brokerage. They are kept in a file
 * between runs, each brokerage account's tickers are mirrored in the server watchlist named by its
 * position label, and the current page's map is updated when they change.
 */
public class ClientPositionService extends PositionService {

	/**
	 * set while a page is being built, so that position changes do not update the old page
	 */
	public boolean suppressMapUpdate;

	/**
	 * when the brokerage last gave prices
	 */
	public Date updatedPrices;

	/**
	 * tickers imported since the last finished import
	 */
	private final Set<String> imported = new HashSet<String>();

	/**
	 * One for the user's pages: a trade made on one page is held on the others, the home page too.
	 */
	public ClientPositionService() {
		globalService = true;
	}

	public static ClientPositionService get() {
		return ServiceEnv.get().requireService(ClientPositionService.class);
	}

	/**
	 * Applies a filled buy (or short) to the positions of the given brokerage label.
	 */
	public void buyPosition(AbstractOrder order, String label) {
		// The label is put on the order first, so it is in place when the position is updated from
		// the order.
		order.setPortfolio(label);
		updatePositionFromOrder(order);
		// Recomputed after every change, so emptying the positions turns it false.
		hasPositions = size() > 0;
		// a brokerage's watchlist follows its trades; the simulator's (a virtual label) is the server's
		if (!isVirtual(label)) {
			syncWatchlist(label);
		}
		savePositions(true);
	}

	public void clearPositions() {
		// Taken before resetPositions, so the watchlists of the labels held until now can still be
		// synced to the emptied positions.
		final Set<String> labels = getLabels();
		resetPositions();
		hasPositions = false;
		ServiceEnv.submit(new Runnable() {
			@Override
			public void run() {
				for (String label : labels) {
					syncWatchlist(label);
				}
				savePositions(true);
			}
		});
	}

	/**
	 * Ends an import: positions of the label that the brokerage no longer holds are dropped.
	 */
	public void finishImportPositions(String label) {
		// Iterates a copy because removePosition changes all during the loop.
		for (EyePosition pos : new ArrayList<EyePosition>(all.values())) {
			// Only this label's positions are dropped; other brokerages' holdings and the tickers
			// imported in this run stay.
			if (label.equals(pos.getBrokerage()) && !imported.contains(pos.getName())) {
				removePosition(pos.getName());
			}
		}
		// Cleared so the next import starts with no ticker marked.
		imported.clear();
		hasPositions = size() > 0;
		syncWatchlist(label);
		savePositions(true);
	}

	/**
	 * Records a holding reported by the brokerage; null for a ticker that is not known. A ticker
	 * not held before starts today, until the brokerage's history tells when it was bought.
	 */
	public EyePosition importPosition(String symbol, int shares, double price, String label) {
		TickerService.Ticker ticker = TickerService.get().getTickerBySymbol(symbol);
		if (ticker == null) {
			ServiceEnv.report(symbol + " ticker not found, so skipping");
			return null;
		}
		// A position already held for the ticker is reused and keeps its start date; only a new
		// one starts today.
		EyePosition pos = getAnyPosition(ticker.getId());
		if (pos == null) {
			pos = new EyePosition();
			pos.setTicker(ticker.getId());
			pos.start = DateUtil.getPureDate();
		}
		pos.setBrokerage(label);
		pos.setShares(shares);
		// The brokerage's price replaces any earlier average cost.
		pos.avgCost = price;
		addPosition(pos);
		// finishImportPositions keeps a position only if its name is in this set.
		imported.add(ticker.getId());
		return pos;
	}

	/**
	 * Fills the position columns of the map's rows of held tickers: the weight (the position's share
	 * of the value of all positions, which the map sizes by), long or short, and the estimated value.
	 * A position is valued at the brokerage's last price, else at its average cost.
	 */
	@Override
	public void process(TickerTable table) {
		// Summed as absolute values, so a short counts by its size. A 3000 long and a -1000 short
		// give a total of 4000 and weights 0.75 and 0.25.
		double total = 0;
		for (EyePosition pos : all.values()) {
			total += Math.abs(estimate(pos));
		}
		for (EyePosition pos : all.values()) {
			// Every row of the ticker gets the same three values.
			for (Object[] row : table.getByTicker(pos.getName())) {
				row[table.findColumn(WEIGHT_COL)] = Math.abs(estimate(pos)) / total;
				row[table.findColumn(TYPE_COL)] = pos.getPositionType().name();
				row[table.findColumn(VALUE_COL)] = NumberUtil.formatCash(estimate(pos));
			}
		}
	}

	private static double estimate(EyePosition pos) {
		// A price of zero or below falls back to the average cost: 100 shares, no current price
		// and an average cost of 25.5 are valued at 2550.
		return pos.getShares() * (pos.getCurPrice() > 0 ? pos.getCurPrice() : pos.avgCost);
	}

	/**
	 * Keeps the positions for the next run and, when asked, updates the current page's map.
	 */
	public void savePositions(boolean updateMap) {
		// The file is written on every call; only the map update depends on the flags.
		FileUtil.save(getFile(), new EyeRecord(toTable()).toYaml());
		// Redraws only a rendered page that shows a watch map. suppressMapUpdate keeps a page that
		// is being built from updating the old one.
		if (updateMap && !suppressMapUpdate && Env.getPage() instanceof HasWatchMapPage
				&& Env.getPage().isRendered()) {
			Env.getRenderingService().runOnRenderingThread(new Runnable() {
				@Override
				public void run() {
					Env.getRenderingService().updatePage(false);
				}
			}, false);
		}
	}

	/**
	 * Applies a filled sell (or cover) of the order's shares.
	 */
	public void sellPosition(RequestOrder order, String label) {
		// Looked up by ticker id alone; the label is used only in the message and for the
		// watchlist.
		EyePosition pos = getPosition(order.getTickerId());
		if (pos == null) {
			throw new UserException("You hold no " + order.company + " in " + label, true);
		}
		// Only an exact zero closes the position. Selling 40 of 100 shares leaves 60, and the
		// position stays open.
		int left = (int) (pos.getShares() - order.getShares());
		if (left == 0) {
			removePosition(pos.getName());
			pos.endPrice = order.getPrice();
			pos.end = order.getDate();
		} else {
			pos.setShares(left);
		}
		hasPositions = size() > 0;
		if (!isVirtual(label)) {
			syncWatchlist(label);
		}
		savePositions(true);
	}

	/**
	 * Begins an import of positions from the given brokerage. Holdings may already arrive before
	 * this call; finishImportPositions ends the import.
	 */
	public void startImport(String brokerage) {
		// Resets only when there are no positions yet, so holdings that arrived before this call
		// are kept.
		if (all == null) {
			resetPositions();
		}
		Log.config("Importing from " + brokerage, "brokerage");
	}

	/**
	 * Takes the positions from the trades of the connected brokerage's portfolio. A portfolio page
	 * reloads itself once it has changed its trades, so its page is not updated a second time here.
	 */
	public void updateFromPython(EyeTable trades) {
		boolean changed = updateFromPython(trades, BrokerageService.get().getPosLabel());
		hasPositions = size() > 0;
		if (changed) {
			savePositions(!(Env.getPage() instanceof PortfolioPage));
		}
	}

	@Override
	protected void init() {
		// Starts empty, so a missing file leaves no positions.
		resetPositions();
		File file = getFile();
		if (file.exists()) {
			loadPositions((EyeTable) EyeRecord.load(file).require("positions"));
		}
	}

	private File getFile() {
		// One file per user name, so each user of the machine keeps separate positions.
		return new File(EyeConstants.getEqDir() + "/positions/" + AuthService.get().getUserName()
				+ ".yyml.txt");
	}

	private Set<String> getLabels() {
		Set<String> labels = new HashSet<String>();
		for (EyePosition pos : all.values()) {
			labels.add(pos.getBrokerage());
		}
		return labels;
	}

	/**
	 * Sets the server watchlist of the label to the tickers held there, when the page's data
	 * service can reach it.
	 */
	private void syncWatchlist(String label) {
		// Without an EditorDataService the server watchlist is left as it is.
		if (!(Env.getDataService() instanceof EditorDataService)) {
			return;
		}
		List<TickerService.Ticker> tickers = new ArrayList<TickerService.Ticker>();
		for (EyePosition pos : all.values()) {
			if (label.equals(pos.getBrokerage())) {
				tickers.add(pos.getTicker());
			}
		}
		// A label that holds nothing gets an empty list.
		EditorDataService.get().ensureWatchlist(label, tickers);
	}
}
