/*
 * Serves factor returns for a named factor set stored under factor-sets/<name>/. A master table
 * maps each ticker to rows of begin date, end date and time series name; getTimeSeriesFor picks
 * the series whose range covers a date, and getFactorScore loads that series through a soft-valued
 * cache and compounds its daily factors over a TimeSlice. setName must be called before any
 * lookup, because every path is built from the name. Compounded slice results are memoised per
 * series and date range, and the first series loaded fixes startRange and endRange.
 */
package eye.service.stock.aa;

import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.google.common.collect.LinkedHashMultimap;
import com.google.common.collect.Multimap;

import eye.service.EyeService;
import eye.service.ServiceUtil;
import eye.service.stock.TickerService;
import eye.transfer.DiskCacheService;
import eye.transfer.EyeTable;
import eye.transfer.TsvLoader;
import eye.util.DateUtil;
import eye.util.ExceptionUtil;
import eye.util.FileUtil;
import eye.util.ObjectUtil;
import eye.util.UserException;
import eye.util.logging.Log;

import java.io.File;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

public class AAService extends EyeService {
  /**
   * When true, a ticker with no master rows throws a UserException, and a ticker with no covering
   * range logs a warning; when false, both cases just yield null.
   */
  public static boolean REQUIRE_FACTORS_FOR_ALL_TICKERS = false;
  
  /** don't sync all data from web every time */
  public static Date LAST_VALID = DateUtil.getYesterday();
  
  private String name;
  private LoadingCache<String, EyeTable> timeSeries;
  private Multimap<String, Object[]> master;

  /**
   * Memo of compounded gains keyed by series name plus slice start and end; it is never cleared.
   */
  private HashMap<String, Double> timeSeriesSlices = new HashMap();
  
/**
 * Set from the first time series read; later series are asserted to span the same dates.
 */
public Date startRange;

public Date endRange;

public static AAService get() {
    return ServiceUtil.requireService(AAService.class);
  }
  
  /**
   * Returns NaN when no series covers the slice start. Otherwise it multiplies the value column
   * from the row dated exactly slice.firstDate up to the first row at or after lastDate, so rows
   * of 1.01, 0.98 and 1.02 give 1.009596.
   */
  public double getFactorScore(String ticker, TimeSlice slice) {
    String url = getTimeSeriesFor(ticker, slice.firstDate);
    if (url == null) {
        return Double.NaN;  
    }
    
    String hash = "slice-" + url + "-" + DateUtil.serverFormat.format(slice.firstDate) + "-to-" + DateUtil.serverFormat.format(slice.lastDate);
    Double score = timeSeriesSlices.get(hash); // cache computed slice scores per time series
    if (score != null) {
      assert score != 0;
      return score;
    }
    try {
    
       
      EyeTable table = getTimeSeries().get(url);
      Date tableStart = table.getDate(0, 0);
      Date tableEnd = table.getDate(-1, 0);

      // The dates at row 0 and row -1 are taken as the table's start and end.
      if (startRange == null &&  endRange == null) {
        startRange = tableStart;
        endRange = tableEnd;
      } else {
        assert startRange.getTime() == tableStart.getTime() : "start should be same";
        assert endRange.getTime() == tableEnd.getTime() : "end should be same";

      }
      
      double currentDate = slice.firstDate.getTime();
      double endDate = slice.lastDate.getTime();
      boolean started = false;
      double gain = 1;
      // Compounding starts only on an exact date match, so a slice start that falls between rows
      // never starts and ends in the exception below.
      for (int row = 0; row < table.getRowCount(); row++) {
        long date = (long) table.getValueAt(row, 0);
        if (currentDate == date) {
          started = true;
        }
        
        if (started) {
          if (date <= endDate) {
            double value = table.getDouble(row, 1);
            gain *= value;  
          }
          
          if (date >= endDate) {
            assert gain != 0;
            timeSeriesSlices.put(hash, gain);
            return gain;
          }
        }
        
      }

      // Reached when the start date is missing or the table ends before lastDate.
      throw new IllegalStateException("Could not get " + slice.toPrettyString() + " from "
          + DateUtil.format((long) table.getValueAt(0,  0), (long) table.getValueAt(-1, 0)));
    } catch (ExecutionException e) {
      throw ExceptionUtil.wrap(e);
    }

  }
  
  public Multimap<String, Object[]> getMasterMap() {
    assert name != null;
    // Loaded once and kept for the life of the service; LinkedHashMultimap keeps the file order of
    // each ticker's rows.
    if (master == null) {
      master = LinkedHashMultimap.create();
      String txt = DiskCacheService.get().get(getPath(), "master_table.tsv", null);
      assert txt.length() > 100;
      EyeTable table = new EyeTable();
      table.addColumns("ticker:String, begin:Date, end:Date, table:String");
      TsvLoader loader = new TsvLoader(table, txt);
      loader.internStrings = true;
      loader.run();
      assert table.getRowCount() > 10;
      for (Object [] row : table.getRows()) {
        String ticker = (String) row[0];
        master.put(ticker, row);
      }
    }
    return master;
  }
  
  @Override
  public String getName() {
    return name;
  }
  
  public String getPath() {
    return "factor-sets/" + name + "/";
  }

  /** return null if none! */
  public String getTimeSeriesFor(String ticker, Date date) {
    // Date columns hold Long millis, and both range ends are inclusive; the first matching row in
    // file order wins.
    Multimap<String, Object[]> map = getMasterMap();
    DateUtil.makePure(date);
    assert map.size() > 500;
    Collection<Object[]> rows = map.get(ticker);
    
    // The exception fires only for a ticker with no rows at all; a ticker whose ranges miss the
    // date falls through to null.
    if (rows.size() == 0 && REQUIRE_FACTORS_FOR_ALL_TICKERS) {
      TickerService.Ticker t = TickerService.get().getTickerById(ticker);
      throw new UserException("Cannot find any entries for " + t, false);
    }
    
    for (Object [] row : rows) {
      if (((Long)row[1]).longValue() <= date.getTime() && date.getTime() <= ((Long)row[2]).longValue()) {
        return (String) row[3];
      }
    }
    
    if (REQUIRE_FACTORS_FOR_ALL_TICKERS) {
      Log.warning("Could not find a valid factor for " + ObjectUtil.format(date) + ". Values are: " + prettyPrintRows(TickerService.get().getTickerById(ticker)));
    }
    //not a disaster. we just dont have data for it
    return null;
    
  }

  public String prettyPrintRows(TickerService.Ticker ticker) {
    String msg = ticker.toHandle();
    for (Object [] row : getMasterMap().get(ticker.getId())) {
      msg += "\n "+ ticker.getId() + " " + row[3] + ": range is " 
          + DateUtil.format((long) row[1], (long)row[2]);
    }
    return msg;
  }
  
  public void setName(String name) {
    this.name = name;
  }

  public String toPrettyRow(Object[] row) {
    if (row == null)
      return "NULL";
    TickerService.Ticker ticker = TickerService.get().getTickerById((String) row[0]);
    return ticker.toHandle() + "->" + row[3] + " on " + DateUtil.format((long) row[1], (long) row[2]);
  }

  @Override
  protected void init() {

  }
  
  /**
   * Built lazily; soft values with a five-minute access expiry let the JVM drop loaded tables
   * under memory pressure, and they are reloaded on the next get.
   */
  private LoadingCache<String, EyeTable> getTimeSeries() {
    if (timeSeries == null) {
      timeSeries = CacheBuilder
          .newBuilder()
          .softValues()
          .expireAfterAccess(5, TimeUnit.MINUTES)
          .build(
              new CacheLoader<String, EyeTable>() {
                @Override
                public EyeTable load(String ticker) throws Exception {
                  // A null file means the disk cache has nothing usable relative to LAST_VALID, so
                  // the load fails with an IllegalStateException that get wraps in an
                  // ExecutionException.
                  File file = DiskCacheService.get().getFile(getPath() + "data", ticker + ".tsv", LAST_VALID);
                  
                  if (file == null) {
                    throw new IllegalStateException("Cannot  get " + ticker + " from current data. Cached from " + DateUtil.format(LAST_VALID) + " looking for:" + getPath() + "data");
                  }
                  EyeTable table = new EyeTable();
                  table.addColumns("date:Date, value:Float, benchmark:Float");
                  TsvLoader.load(table, FileUtil.load(file));
                  return table;
                }
              });
    }
    return timeSeries;
  }


}
