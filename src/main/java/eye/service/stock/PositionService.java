/*
 * Holds the portfolio's positions in a NamedMap keyed by ticker id and keeps it current from three
 * sources: table rows via loadPositions, stock orders via updateFromOrders and
 * updateFromStockOrder, and trade tables via updateFromPython. Order updates go through
 * updatePositionFromOrder, which creates a position when none exists, closes it when shares reach
 * zero, resets cost when crossing between long and short, and otherwise blends the average cost.
 * toTable writes the map back out in the column layout from createPositionTable, sorted by
 * brokerage then name. The map stays null until the first load or update, so readers such as
 * getAnyPosition and size check for null.
 */
package eye.service.stock;

import eye.service.EyeService;
import eye.service.ServiceEnv;
import eye.service.ServiceUtil;
import eye.transfer.EyeTable;
import eye.transfer.EyeType;
import eye.util.NamedMap;
import eye.util.NumberUtil;
import eye.util.ObjectUtil;
import eye.util.PrettyPrintable;
import eye.util.StringUtil;
import eye.util.UserException;
import eye.util.charactoristic.Lambda;
import eye.util.logging.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 *
 * Keeps track of the current stock portfolio
 *
 *
 */
public class PositionService extends EyeService implements PrettyPrintable {

   public static final String TYPE_COL = "position-type";

   public static final String WEIGHT_COL = "weight";
   public static final String VALUE_COL = "Estimated Value";
   /**
    * Brokerage given to positions created from orders with no portfolio; updatePositionFromOrder
    * lets it match any brokerage in its one-brokerage-per-stock check.
    */
   public static final String UNKNOWN_BROKERAGE = "unknown";

   /**
    * Mapping from Ticker id to the PositionInfo for that ticker
    */
   public NamedMap<EyePosition> all;

   /**
    * Set from the row count in loadPositions and from size() after updateFromOrders;
    * hasPositions() reads it only after ready().
    */
   protected boolean hasPositions = false;

   public static PositionService get() {
      return ServiceUtil.reqService(PositionService.class);
   }

   /**
    * True for names ending in " positions" (leading space included) or exactly "Simulator"; a null
    * name throws NullPointerException.
    */
   public static boolean isPositionWatchlist(String watchlistName) {
      return watchlistName.endsWith(" positions") || isSimulator(watchlistName);
   }

   /**
    * A trading simulator
    */
   public static boolean isSimulator(String watchlistName) {
      return watchlistName.equals("Simulator");
   }

   /**
    * A brokerage with no hyphen anywhere counts as virtual, so UNKNOWN_BROKERAGE ("unknown") is
    * virtual while "a-b" is not.
    */
   public static boolean isVirtual(String brokerage) {
      return !brokerage.contains("-");
   }

   /**
    * Get Position that may be open or closed
    */
   public final EyePosition getAnyPosition(String id) {
      // Returns null both when nothing has been loaded yet and when the id is absent.
      if (all != null) {
         EyePosition position = all.get(id);
         if (position != null) {
            return position;
         }
      }
      return null;
   }

   
   /**
    * Not final, unlike getAnyPosition, so a subclass can override lookup, and the Ticker overload
    * below routes through it.
    */
   public EyePosition getPosition(String id) {
      return getAnyPosition(id);
   }
   
   public final EyePosition getPosition(TickerService.Ticker ticker) {
      return getPosition(ticker.getId());
   }

   public boolean hasPositions() {
      ready();
      return hasPositions;
   }

   @Override
   public boolean isCritical() {
      return true;
   }

   /**
    * Adds rows to the existing map rather than replacing it, so positions already present stay
    * unless a row replaces them.
    */
   public void loadPositions(EyeTable dataTable) {
      if (all == null) {
         all = new NamedMap<EyePosition>();
      }

      try {
         for (int row = 0; row < dataTable.getRowCount(); row++) {
            EyePosition position = new EyePosition();
            // Column 0 is read by position as the ticker id while other fields are read by name,
            // matching the first column of createPositionTable.
            position.setTicker((String) dataTable.getValueAt(row, 0));
            position.setShares((Integer) dataTable.getValueAt(row, "shares"));
            position.avgCost = dataTable.getDoubleAt(row, "avgCost");
            position.start = (Date) dataTable.getValueAt(row, "start");
            position.setBrokerage((String) dataTable.getValueAt(row, "brokerage"));
            // endPrice is optional so tables without that column still load; the end date is not
            // read here.
            if (dataTable.containsColumn("endPrice")) {
               position.endPrice = (Double) dataTable.getValueAt(row, "endPrice");
            }

            // Rows with an avgCost of exactly 0 are reported and skipped; every other row goes
            // through addPosition, which also validates it.
            if (position.avgCost == 0) {
               // null cost is not allowed
               ServiceEnv.report(position.getTicker().getLabel() + " is being ignored as we don't know how to handle a 0 average cost");
            } else {
               addPosition(position);
            }
         }

         // Counts all rows, skipped zero-cost ones included, so a table whose only rows have zero
         // cost still sets hasPositions to true.
         hasPositions = dataTable.getRowCount() > 0;

      } catch (Throwable e) {
         // Any failure, such as a bad cast of a cell, goes to the admin report; rows added before
         // it stay in the map and hasPositions is left unchanged.
         ServiceEnv.adminReport(e);
      }
   }

   public void process(TickerTable newTicker) {
   }

   /**
    * Requires the map to exist, that is, a load or update must have happened first.
    */
   public void removePosition(String tickerId) {
      all.remove(tickerId);
   }

   /**
    * Replaces the map with an empty one instead of nulling it, so size() returns 0 and lookups
    * return null.
    */
   public void resetPositions() {
      all = new NamedMap();
   }

   public int size() {
      if (all == null) {
         return 0;
      }
      return all.getSize();
   }

   @Override
   public void toPrettyString(String indent, StringBuilder buf) {
      toTable().toPrettyString(indent, buf);
   }

   public EyeTable toTable() {
      // With no map yet, returns the empty table carrying only the column layout.
      if (all == null) {
         return createPositionTable();
      }

      ArrayList<EyePosition> l = new ArrayList(all.values());
      EyeTable table = createPositionTable();

      // Sorts by brokerage first, then by name within one brokerage, e.g. ("a-x", MSFT) comes
      // before ("b-y", AAPL).
      Collections.sort(l, new Comparator<EyePosition>() {
         @Override
         public int compare(EyePosition o1, EyePosition o2) {
            assert o1 != null;
            assert o2 != null;
            assert o1.getBrokerage() != null;
            assert o2.getBrokerage() != null;
            if (o1.getBrokerage().equals(o2.getBrokerage())) {
               return o1.getName().compareTo(o2.getName());
            } else {
               return o1.getBrokerage().compareTo(o2.getBrokerage());
            }
         }

      });

      for (EyePosition p : l) {
         assert p.start != null;
         assert p.getBrokerage() != null;
         // Positions with zero shares are reported and left out of the table.
         if (p.getShares() == 0) {
            ServiceEnv.adminReport("How did shares get to 0:" + p);
            continue;
         }
         // Cell order must match the column order declared in createPositionTable.
         table.addRow(p.getName(), p.getShares(), p.avgCost, p.start, p.getBrokerage(), p.getPositionType().name(), p.endPrice, p.end);
      }

      return table;
   }

   /**
    * Use orders to update the positions
    *
    * @param <T>
    */
   public <T> void updateFromOrders(List<? extends StockOrder> orders) {
      // The HTML log of every transaction is built in this buffer, which the visitor both receives
      // and appends to.
      StringBuilder htmlProcessBuf = new StringBuilder("<HTML>");
      OrderService.visitOrders(orders, new OrderService.OrderVisitor<StringBuilder>(htmlProcessBuf) {
         @Override
         public void visit() {
            htmlProcessBuf.append("<div>"); // transaction 
            // Type and buying power are filled in before validation so the order is complete
            // before it changes a position.
            order.inferType();
            order.ensureBuyingPower();
            order.validate();
            order.toPrettyString("", htmlProcessBuf);

            // Only ticker orders change positions; a position that this order closed (end set)
            // gets no holding line.
            if (OrderType.isTicker(order)) {
               EyePosition pos = updateFromStockOrder(order);
               if (pos.end == null) {
                  htmlProcessBuf.append(", Holding ");
                  htmlProcessBuf.append(ObjectUtil.format(pos.getShares()) + " shares with an average cost per share of " + NumberUtil.formatCash(pos.avgCost));
               }
            } else {
               order.toPrettyString("", htmlProcessBuf);
            }

            htmlProcessBuf.append("</div><br/>");
            order.validate();

         }

      });
      // Recomputed from the map size after all orders, so closing every position sets it false.
      hasPositions = size() > 0;
   }

   /**
    * Update the positions based on the python trades
    *
    * NB: this does not rely on any ticker data
    *
    * @param allTrades
    */
   public boolean updateFromPython(EyeTable allTrades, final String brokerage) {
      // A null or empty brokerage is rejected before anything is read, since every imported
      // position is stamped with it.
      if (StringUtil.isEmpty(brokerage)) {
         throw new UserException("How did we end up with a null brokerage?", false);
      }

      Log.config("Start position update with " + allTrades.size() + " orders and brokerage " + brokerage, "data.analysis");

      ready();

      // Builds a fresh map rather than editing the current one, so the import replaces the whole
      // portfolio and drops positions absent from allTrades.
      final NamedMap<EyePosition> newPos = new NamedMap();

      visitFromPython(allTrades, new Lambda<EyePosition>() {

         @Override
         public boolean apply(EyePosition position) {
            // visitFromPython sets no brokerage, so each imported position gets this one.
            position.setBrokerage(brokerage);
            newPos.put(position);
            return true;
         }

      });

      // The map is swapped only when it differs from the current one, and the return value tells
      // callers whether anything changed.
      if (ObjectUtil.notEquals(newPos, all)) {
         all = newPos;
         Log.config("Finished updating new positions", "data.analysis");
         return true; // updated
      }

      Log.config("Finished updating positions", "data.analysis");
      return false;
   }

   public EyePosition updateFromStockOrder(StockOrder order) {
      // The type is inferred only when none is set; non-ticker orders return null, so callers must
      // check the result.
      if (order.getOrderType() == null) {
         order.inferType();
      }

      if (!OrderType.isTicker(order)) {
         return null;
      }

      order.ensureBuyingPower();
      return updatePositionFromOrder(order);
   }

   protected void addPosition(EyePosition newPosition) {
      // The map is created lazily here, and validation runs after the position is stored.
      if (all == null) {
         all = new NamedMap();
      }
      all.put(newPosition);
      newPosition.validate();
   }

   /**
    * position MUST not exist
    */
   protected EyePosition createPosition(AbstractOrder order) {
      // Opens a position at the order's price: avgCost and current price both take the fill price,
      // start is the order date, and shares are cast to int.
      TickerService.Ticker ticker = order.getTicker();

      assert order.getShares() != 0.0;

      assert ticker != null : order.getCompany() + " should be a known company...";
      EyePosition pos = new EyePosition();
      pos.setTicker(ticker.getId());
      pos.avgCost = order.getPrice(); // use the acutal price
      assert order.getPrice() != -1.0 : order + " should not have null price";

      pos.setCurPrice(order.getPrice());
      pos.start = order.getDate();
      pos.setShares((int) order.getShares());

      // Orders without a portfolio go under UNKNOWN_BROKERAGE, which the brokerage check in
      // updatePositionFromOrder does not block.
      if (order.getPortfolio() != null) {
         pos.setBrokerage(order.getPortfolio());
      } else {
         pos.setBrokerage(UNKNOWN_BROKERAGE);
      }

      addPosition(pos);
      return pos;
   }

   /**
    * toTable writes cells in this column order, and loadPositions reads column 0 as the ticker id.
    */
   protected EyeTable createPositionTable() {
      EyeTable table = new EyeTable();
      table.addColumn("TickerId", EyeType.String);
      table.addColumn("shares", EyeType.Integer);
      table.addColumn("avgCost", EyeType.Float);
      table.addColumn("start", EyeType.DateOnly);
      table.addColumn("brokerage", EyeType.String);
      table.addColumn("type", EyeType.String);
      table.addColumn("endPrice", EyeType.Float);
      table.addColumn("end", EyeType.DateOnly);
      table.setName("positions");
      return table;
   }

   @Override
   protected void init() {
   }

   /**
    * return position if order visited
    *
    * Assumes that the order is usable
    */
   protected EyePosition updatePositionFromOrder(AbstractOrder order) {
      EyePosition pos = getAnyPosition(order.getTickerId());
      if (pos == null) {
         // we don't have a position in this company
         pos = createPosition(order);
      } else {

         // Refuses the order only when both sides name a real brokerage and they differ; a null
         // portfolio or UNKNOWN_BROKERAGE on either side passes. The position is returned
         // unchanged.
         if (order.getPortfolio() != null && !UNKNOWN_BROKERAGE.equals(order.getPortfolio()) && !UNKNOWN_BROKERAGE.equals(pos.getBrokerage()) && !pos.getBrokerage().equals(order.getPortfolio())) {
            // sanity check
            ServiceEnv.get().emergencyReport("A position for " + order.getCompany()
                   + " already exists in " + pos.getBrokerage() + "  so cannot be added to " + order.getPortfolio()
                   + "  \n  as each stock can only be held in one brokerage\n ");
            return pos;
         }

         // Order shares are added as they stand, so closing relies on their sign: -100 against a
         // long 100 gives 0.
         double newShareCount = order.getShares() + pos.getShares();
         // True when the new count's side differs from the current one: long 100 plus -150 gives
         // -50, (true) == isLong true, a cross; long 100 plus 50 gives false == true, no cross.
         // Zero is handled first.
         boolean shortLongCross = (newShareCount < 0) == pos.isLong(); // switching from long to short or reverse: reset position
         if (newShareCount == 0) {
            // at 0!  remove
            removePosition(order.getTickerId());
            // The closed position keeps its exit price and date and is still returned after
            // removal from the map.
            pos.endPrice = order.getPrice();
            pos.end = order.getDate();
         } else if (shortLongCross) {
            // switching position
            pos.avgCost = order.getPrice();
            pos.start = order.getDate();
            pos.setShares((int) newShareCount);
         } else {
            // Same sign: compute the average costs as [number of shares bought * price per share]+[Number of shares bought * price per share]/Total Shares
            int newPosition = (int) (order.getShares() + pos.getShares());
            // Cost is blended only when the order's position type matches the position's;
            // otherwise only the share count changes.
            if (pos.getPositionType() == order.getPositionType()) {
               // Absolute values let one formula serve short positions, where the share count and
               // buying-power change can be negative.
               pos.avgCost = Math.abs((Math.abs(pos.avgCost * pos.getShares()) + Math.abs(order.getBuyingPowerChange())) / newPosition);
            }
            pos.setShares(newPosition);
         }
      }
      return pos;
   }

   /**
    * Read back the transaction files
    */
   protected void visitFromPython(EyeTable allTrades, Lambda<EyePosition> visitor) {
      // Columns are found by header name once, so their order in allTrades does not matter.
      int tickerIdColumn = allTrades.findColumn("TickerId");
      int sharesColumn = allTrades.findColumn("Shares");
      int typeColumn = allTrades.findColumn("End_Type");
      int startDateColumn = allTrades.findColumn("Start_Date");
      int endDateColumn = allTrades.findColumn("End_Date");
      int startPriceColumn = allTrades.findColumn("Start_Price");
      int endPriceColumn = allTrades.findColumn("End_Price");

      for (int row = 0; row < allTrades.size(); row++) {
         EyePosition pos = new EyePosition();
         try {
            pos.setTicker((String) allTrades.get(row, tickerIdColumn));
            pos.setShares(allTrades.getInt(row, sharesColumn));
            // Only rows whose End_Type is not "still holding" get an end price and date; open rows
            // leave them unset.
            if (!allTrades.get(row, typeColumn).equals("still holding")) {
               pos.endPrice = allTrades.getDouble(row, endPriceColumn);
               pos.end = allTrades.getDate(row, endDateColumn);
            }
            pos.start = allTrades.getDate(row, startDateColumn);
            pos.avgCost = allTrades.getDouble(row, startPriceColumn);
            // Each row goes to the visitor on its own; a row that fails to parse is reported and
            // skipped without stopping the rest.
            visitor.apply(pos);
         } catch (Throwable e) {
            ServiceEnv.report(new UserException("Cannot import trade for " + pos.getTicker(), e));
         }
      }
   }

}
