package eye.service.stock.report;

import eye.service.stock.TickerService;
import eye.util.UserException;

/**
 * Creates report of trades/decisions
 * */
public abstract class TickerTableStory extends TableStory {

  TickerService.Ticker[] tickers;

  /**
   * Uses the score column by default.
   * */
  @Override
  protected int getDefaultColumn() {
    return table.findColumn("score");
  }

  /** Loads the scores and looks up the ticker of each row. */
  @Override
  protected void init() {
    TickerService tickerService = TickerService.get();
    // Scores are read before the column index is checked.
    scores = table.createDoubleColumn(columnIndex);
    // -1 is what findColumn gives when no "score" column was found.
    if (columnIndex == -1) {
      throw new UserException("Sorry, somehow we have no returns with your positions", false);
    }
    tickers = new TickerService.Ticker[table.getRowCount()];
    for (int i = 0; i < tickers.length; i++) {
      // Column 0 must hold the ticker id as a String.
      String s = (String) table.getValueAt(i, 0);
      tickers[i] = tickerService.getTickerById(s);
    }
  }

}
