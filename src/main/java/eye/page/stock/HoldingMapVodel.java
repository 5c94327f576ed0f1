/*
 * Read-only holdings ticker map sorted by watchlist label. Its filter either keeps only
 * position-watchlist rows or relabels them as independent positions. setTable caches the label
 * column index before the superclass receives the table, because the filter reads that index on
 * every row.
 */
package eye.page.stock;

import eye.service.stock.PositionService;
import eye.service.stock.TickerTable;
import eye.transfer.EyeTable;

import java.util.Collection;

/** lets us customize holdings by watchlist to match lab expecation of showing factor of ports */
public class HoldingMapVodel extends WatchMapVodel {

    public static final String WATCHLIST_LABEL = "Watchlist_Label";
    public static final String WATCHLIST_COL = "Watchlist";

    public static final String IMPORT_LABEL = "Independent positions";
	private int labelCol;
	public HoldingMapVodel() {
	    super("tickers");
	    returnCol = "score";
	    nameCol = "Ticker";
	    setReadOnly(true);
    }
	
	@Override
	public void setTable(EyeTable tickers) {
		labelCol = tickers.findColumn(WATCHLIST_LABEL);
		super.setTable(tickers);
	}
	
	@Override
    public void useDefaultSort() {
		setSortBy(WATCHLIST_LABEL);
	}
	

	@Override
    protected WatchFilter createFilter() {
	    return new HoldingFilter(); 
    }
	
	public class HoldingFilter extends WatchFilter {
		TickerTable table;
		public HoldingFilter() {
			super();
		}
		protected boolean isPositionWatchlist(Object [] row) {
			return PositionService.isPositionWatchlist((String) row[labelCol]);
		}
		@Override
        public Object[] customizeRow() {
			switch (filter.getValue()) {
			case POSITIONS: if (!isPositionWatchlist(row)) return null; else return row;
			default:
				// In the default view, a position-watchlist row is dropped when its ticker has
				// several rows and any of them is not a position watchlist. For example, a ticker
				// with one position row and one regular watchlist row keeps only the regular one;
				// otherwise the row passes relabelled.
				if (isPositionWatchlist(row)) {
					// might be ok if colliding with independent position
					String t = (String) row[0];
					Collection<Object[]> tickerPositions = table.getByTicker(t);
					if (tickerPositions.size()>1) {
						boolean hasOnlyin = true;
						for (Object [] o : tickerPositions) {
							String label = (String) o[labelCol];
							hasOnlyin = hasOnlyin && PositionService.isPositionWatchlist(label);
						}
						if (!hasOnlyin)
							return null; // duplicate
					}
					// map to my magic name
					row = row.clone();
					// The label is changed on a clone so the table's own row keeps its watchlist
					// label.
					row[labelCol]=IMPORT_LABEL;

					return row;
				}
			}
			return row;
        }
		@Override
		public void init(EyeTable tickers2) {
			// The table must be a TickerTable for the getByTicker lookups, or this cast fails.
			table = (TickerTable) tickers2;
		}

	}
	
}
