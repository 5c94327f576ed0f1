/*
 * Loads a company-metadata table of stock tickers from the program's server, cached for the day
 * through FetchService, and answers lookups by id, by symbol, by company name and by symbol on a
 * date. Each table row is wrapped in an inner Ticker that reads its columns straight from the row
 * array. tickersById is built in init; the symbol maps are built on the first symbol lookup, and a
 * word index over company names is built on the first company lookup. When several tickers share a
 * symbol or name, chooseBest picks one using delisting, active date range and yearly average daily
 * volume from a second table. ready() must run before lookups, and the static get() fails when the
 * table is missing or empty.
 */
package eye.service.stock;

import com.google.common.collect.HashMultimap;

import eye.service.ConnectionService;
import eye.service.EyeService;
import eye.service.ServiceUtil;
import eye.transfer.DiskCacheService;
import eye.transfer.EyeTable;
import eye.transfer.FetchService;
import eye.util.DateUtil;
import eye.util.ExceptionUtil;
import eye.util.HasAliases;
import eye.util.HasId;
import eye.util.Namable;
import eye.util.NamedMap;
import eye.util.PrettyPrintable;
import eye.util.StopWatch;
import eye.util.StringUtil;
import eye.util.UserException;
import eye.util.logging.Log;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.SetUtils;
import org.apache.commons.collections4.multimap.ArrayListValuedHashMap;
import org.apache.commons.lang3.StringUtils;

/**
 * A global service whose lookup maps are filled lazily from the tickers table; most public lookups
 * call ready() first.
 */
public class TickerService extends EyeService {

  public static String ROW_ID = "row-id";

  public static final String CAT_INDEX = "cat-index";

  /**
   * When true, getTickerById returns null for an unknown id instead of guessing from its symbol
   * part. The constructor sets it only when assertions are enabled, because useStrict runs inside
   * an assert.
   */
  public static boolean USE_STRICT_IDS;
  /** locations of columns */
  private final int tickerIndex = 1, exchangeIndex = 8;
  /**
   * Maps each word of a normalized company name to every ticker whose name contains that word;
   * filled by ensureByCompanyMap.
   */
  private HashMultimap<String, Ticker> byCompany;
  /**
   * Symbol to every ticker known under it, including shadow copies from the extra symbol map and
   * ticker_table, kept in insertion order per symbol.
   */
  private ArrayListValuedHashMap<String, Ticker> allTickersBySymbol;
  /**
   * The ticker_table rows: id, symbol, begin date and end date per row.
   */
  private EyeTable extraTickers;
  private HashMap<String, String> extraSymbolNames;

  /**
   * Exactly one ticker per symbol; the first one inserted keeps the key.
   */
  private NamedMap<Ticker> tickersBySymbol;
  /**
   * A LinkedHashMap, so values() and every map built from it follow the table's row order.
   */
  private HashMap<String, Ticker> tickersById;

  /**
   * The average_daily_volume table after its year columns are renamed; built by
   * ensureTickersbyVolume.
   */
  private EyeTable tickersbyVolume;

  /**
   * The main table; Ticker reads id at index 0, symbol at 1, company at 4, sector at 5 and
   * exchange at 8.
   */
  public EyeTable tickers;

  public TickerService() {
    useLazyInit = true;
    globalService = true;
    // useStrict returns true so this assert never fails, and its side effect happens only when
    // assertions are on.
    assert useStrict();
  }

  /**
   * Uses the running service or requires one to be started. If the table is still unset it calls
   * ready(), and it closes the service and throws when the table stays null or has no rows.
   */
  public static TickerService get() {
    TickerService ServiceIfStarted = ServiceUtil.<TickerService>getServiceIfStarted(TickerService.class);
    if (ServiceIfStarted == null) {
      assert ServiceUtil.checkWait();
      ServiceIfStarted = ServiceUtil.requireService(TickerService.class);
    }
    TickerService ts = ServiceIfStarted;

    // The null and empty checks run only when tickers is unset on entry; an already loaded service
    // is returned directly.
    if (ts.tickers == null) {
      ts.ready();
      if (ts.tickers == null) {
        ts.close();
        throw new IllegalStateException("Why are tickers null?");
      }

      if (ts.tickers.getRowCount() == 0) {

        ts.close();

        throw new IllegalStateException("Why are tickers null?");
      }
    }
    return ts;
  }

  /**
   * convert symbol to id when needed
   *
   */
  public static String normalize(String symbol) {
    // Strings containing an underscore are returned unchanged; anything else is looked up as a
    // symbol and replaced by that ticker's id.
    if (symbol == null || symbol.contains("_"))
      return symbol;
    TickerService ts = get();
    assert ts != null;
    Ticker t = ts.getTickerBySymbol(symbol);
    assert t != null : "Cannot find ticker id " + symbol;
    return t.getId();
  }

  /**
   * Padding with spaces lets whole-word patterns such as " inc " match at the start and end. For
   * example, "Acme Holdings, Inc." becomes " acme holdings, inc  " once the dot is dropped, then "
   * acme holdings,  " after " inc " goes, then " acme holdings   " after the comma, and finally
   * "acme" after "holdings" goes and the result is trimmed.
   */
  public static String removeFillerWordsAndLowerCase(String s) {
    s = " " + s + " ";
    s = s.toLowerCase();

    s = s.replace(" and ", " ");
    s = s.replace(" & ", " ");

    // remove some puncuation
    s = s.replace(".", " ");
    // Apostrophes are dropped rather than spaced, so the two parts of a possessive stay one word.
    s = s.replace("'", "");
    s = s.replace("-", " ");

    // remove some stop words
    s = s.replace(" of ", " ");

    // remove some suffixness
    s = s.replace(" companies", " ");

    s = s.replace(" corp ", " ");
    s = s.replace(" co ", " ");
    s = s.replace(" inc ", " ");
    s = s.replace(" company ", " ");
    s = s.replace(" corp ", " ");
    s = s.replace(" inc ", " ");
    s = s.replace(",", " ");
    s = s.replace(" the ", " ");
    s = s.replace(" incorporated ", " ");
    s = s.replace(" corporation ", " ");
    s = s.replace(" corp ", " ");
    s = s.replace(" international ", " ");
    s = s.replace(" intl ", " ");
    s = s.replace(" group ", " ");
    s = s.replace(" ltd ", " ");

    // These two replacements need no surrounding spaces and also act inside words; "holdings" must
    // come first, or "holding" would leave a stray "s".
    s = s.replace("holdings", " ");
    s = s.replace("holding", " ");
    return s.trim();
  }

  /**
   * Column 0 holds the ticker id, and the remaining columns hold volumes. For each row it takes
   * the largest positive volume and prints every row whose maximum is under 5000. It counts those
   * rows, and separately the rows with no positive value at all.
   */
  public static void reportOnVolume(EyeTable volumes) {
    int none = 0;
    int anyNone = 0;
    for (int row = 0; row < volumes.getRowCount(); row++) {
      double above = 0;
      for (int col = 1; col < volumes.getColumnCount(); col++) {
        double v = volumes.getDouble(row, col);
        if (v > 0)
          above = Math.max(above, v);
      }

      if (above < 5000) {
        String l = (String) volumes.getValueAt(row, 0);
        Ticker ticker = TickerService.get().getTickerById(l);
        if (ticker == null)
          System.out.println("Missing company");
        else
          System.out.println("For " + ticker.getCompany());
        System.out.println(volumes.toPrettyStringRow(row, false));
        anyNone++;
        if (above == 0)
          none++;
      }
    }
    System.out.println("can eliminate " + anyNone + " out of " + volumes.getRowCount() + ". No values at all for " + none + " tickers");

  }

  /**
   * Chooses one ticker out of the candidates.
   *
   * Without a date the first one that is not delisted is preferred, otherwise the one active on
   * the date with the largest volume.
   *
   */
  public Ticker chooseBest(List<Ticker> realTickersForSymbol, Date d) {
    // A single candidate is returned even when it is not active on the date.
    if (realTickersForSymbol.size() == 1)
      return realTickersForSymbol.get(0); // no choice, return the ticker

    if (realTickersForSymbol.size() == 0)
      return null; // no choice, return null

    // Without a date, list order decides the result, so callers that put preferred tickers first
    // get those.
    if (d == null) {
      // return the first one that is not delisted
      for (int i = 0; i < realTickersForSymbol.size(); i++)
        if (!realTickersForSymbol.get(i).isDelisted())
          return realTickersForSymbol.get(i);

      // otherwise return the first one
      return realTickersForSymbol.get(0);
    }

    // With a date, only tickers whose begin/end range covers it are considered.
    ArrayList<Ticker> list = new ArrayList();
    for (Ticker t : realTickersForSymbol) {
      if (t.isActiveOn(d)) {
        list.add(t);
      }
    }

    if (list.size() == 0)
      return null;
    if (list.size() == 1)
      return list.get(0);

    // out of all active on this date, return the one with the largest volume on Date d
    Ticker v = null;
    // Starting below zero means a ticker with volume 0 can still win. The strict comparison keeps
    // the earliest ticker on a tie; for example, volumes 0 and 1200 pick the second ticker.
    double bestV = -1;
    for (Ticker t : list) {
      double vol = getVolume(t, d);
      if (vol > bestV) {
        bestV = vol;
        v = t;
      }

    }
    return v;

  }

  /**
   * Indexes every ticker under each word of its normalized company name. For example, "Acme
   * Widgets Inc" gives the keys "acme" and "widgets". HashMultimap stores each word/ticker pair
   * only once.
   */
  public void ensureByCompanyMap() {
    if (byCompany == null) {
      byCompany = HashMultimap.create();
      for (Ticker t : tickersById.values()) {
        String company = removeFillerWordsAndLowerCase(t.getCompany());
        String[] words = company.split(" +");
        for (String w : words) {
          if (StringUtil.hasContent(w))
            byCompany.put(w, t);
        }
      }
      // Must run after byCompany is created, because addCompanyName writes straight into it.
      addCompanyName("Hewlett Packard", "s-HPQ-2O2");
    }
  }

  public void fillPrefixKeys(String uppercaseString, List matches, int max) {
    ensureTickersBySymbol().fillPrefixKeys(uppercaseString, matches, max);
  }

  public List<Ticker> getAllTickersForSymbol(String symbol) {
    ensureTickersBySymbol();
    return allTickersBySymbol.get(symbol);
  }

  /**
   * Extra symbols mapped to ticker ids
   *
   */
  public HashMap<String, String> getExtraSymbolMap() {
    // Built once on first use. Keys are extra symbols and values are ticker ids, and several
    // symbols may point to the same id. createAllTickersBySymbol treats a value without "s-" as a
    // symbol.
    if (extraSymbolNames == null) {
      extraSymbolNames = new HashMap<>();
      extraSymbolNames.put("BLY", "s-BYI-9E");
      extraSymbolNames.put("GOOG", "s-GOOGL-2HD");
      extraSymbolNames.put("C", "s-C-9MRR");
      extraSymbolNames.put("CITI", "s-C-1A2");
      extraSymbolNames.put("CCI", "s-C-1A2");
      extraSymbolNames.put("RBD", "s-NWL-3WA");

      extraSymbolNames.put("IHRT", "s-CCU-1B3");
      extraSymbolNames.put("YHOO", "s-AABA-613");

      extraSymbolNames.put("ANV", "s-ETN-1UX");

    }
    return extraSymbolNames;
  }

  /**
   * Returns the tickers whose company names contain every word of the query. For example, if
   * "acme" maps to {T1,T2} and "widgets" to {T2}, the result is {T2}. It returns null as soon as
   * the running intersection is empty.
   */
  public Set<Ticker> getPossibleCompanies(String company) {
    // are we looking for the ticker of a company?
    String[] words = removeFillerWordsAndLowerCase(company).split(" +");
    // The normalized name is trimmed, so an empty name splits into one empty word; that word finds
    // nothing and gives null below.
    if (words.length == 0)
      return null;

    ensureByCompanyMap();

    Set<Ticker> values = null;
    for (String w : words) {
      Set<Ticker> t = byCompany.get(w);
      if (values == null) {
        values = t;
      } else {
        values = SetUtils.intersection(t, values);
      }
      if (values == null || values.size() == 0) {
        return null;
      }
    }

    return values;

  }

  /**
   * Any failure, including a missing price service, is logged and turned into NaN, so callers must
   * test with Double.isNaN.
   */
  public double getRealTimePrice(Ticker t) {
    try {
      return RealTimePriceService.get().getRealTimePrice(t.getSymbol());
    } catch (Throwable e) {
      Log.warning("while parsing " + t.getSymbol() + "\n", e);
      return Double.NaN;
    }

  }

  public Ticker getTickerByCompany(String company, Date d) {
    ready();
    Set<Ticker> values = getPossibleCompanies(company);
    if (values == null)
      return null;
    // Company matches come from a Set, so with a null date chooseBest's choice among several
    // depends on set iteration order.
    return chooseBest(new ArrayList(values), d);
  }

  /**
   * An unknown id with the "s-" prefix gives null in strict mode; otherwise it falls back to a
   * lookup by the symbol embedded in the id.
   */
  public Ticker getTickerById(String id) {
    ready();
    if (id == null)
      return null;
    // With assertions on, an id lacking the "s-" prefix fails here, before the lenient checks
    // below.
    assert id.startsWith("s-") : id + " is not valid";
    assert tickersById.size() > 0;

    assert tickers != null : "Tickers should never by null";
    if (StringUtil.isEmpty(id))
      return null;
    Ticker t = tickersById.get(id);
    if (t == null) {
      if (id != null && id.startsWith("s-")) {
        if (USE_STRICT_IDS) {
          return null;
        }
        return guessTickerFromId(id);
      }
      return null;
    }

    return t;
  }

  /**
   * Main method to be used by others in order to get a ticker.
   *
   */
  public Ticker getTickerBySymbol(String symbol) {
    ready();
    ensureTickersBySymbol();

    // "SYM@1999" means the ticker for SYM that was active in that year. Only a four-character year
    // is accepted, and more than one "@" is rejected.
    if (symbol.contains("@")) {
      String pieces[] = symbol.split("[@]");
      if (pieces.length > 2)
        throw new UserException("Sorry, do not yet support multiple modifiers of tickers.", true);
      String time = pieces[1];

      if (time.matches("[1,2]\\d\\d\\d")) {
        Date d = DateUtil.parseUserDate(time);
        Ticker real = getTickerOnDate(pieces[0], d);
        return real;
      } else
        throw new UserException("Cannot parse " + symbol, true);
    }

    // a null or empty ticker means we don't know, we can only throw an error whe it's null
    assert tickers != null;
    if (StringUtil.isEmpty(symbol))
      return null;

    // Any string not starting with "s-" is treated as a symbol.
    if (isTicker(symbol)) {
      // most common cases is that all upper case
      if (symbol.length() > 1 && StringUtils.isAllUpperCase(symbol))
        return (TickerService.Ticker) ensureTickersBySymbol().get(symbol.toUpperCase());

      symbol = symbol.toUpperCase();
      return (TickerService.Ticker) ensureTickersBySymbol().getAnyMatch(symbol);

    } else {
      // a ticker id
      return getTickerById(symbol);
    }
  }

  public String getTickerName(String id) {
    ready();
    Ticker ticker = getTickerById(id);
    if (ticker == null) {
      return "Unknown ticker id:" + id;
    } else {
      return ticker.getSymbol();
    }
  }

  /*
   * When there are mulitple tickers for a given symbol, choose the one you want.
   * That will be the one that was actively trading on that date, or with no date the one that
   * is currently trading
   */
  public Ticker getTickerOnDate(String symbol, Date d) {
    // A null date keeps only tickers with no end date. When more than one passes, chooseBest
    // applies its volume rule among them.
    List<Ticker> all = getAllTickersForSymbol(symbol);
    if (all == null)
      return null;
    List<Ticker> realTickersForSymbol = new ArrayList<>();
    for (Ticker t : all)
      if (t.isActiveOn(d))
        realTickersForSymbol.add(t);

    if (realTickersForSymbol.size() > 1)
      return chooseBest(realTickersForSymbol, d);
    else if (realTickersForSymbol.size() == 1)
      return realTickersForSymbol.get(0);
    else
      return null;

  }

  /**
   * This includes the ten backtest rows B1 to B10 added in init.
   */
  public Collection<Ticker> getTickers() {
    ready();
    return tickersById.values();
  }

  /**
   * Average daily volume of the given ticker in the year of the given date.
   *
   */
  public double getVolume(Ticker ticker, Date d) {
    // the id should match if we have a row
    String id = ticker.getId();
    // The table's column names were renamed to plain years by ensureTickersbyVolume, which is what
    // lets getValueById below look up the year.
    EyeTable vol = ensureTickersbyVolume();
    Object row = vol.getRowById(id);
    if (row == null) {
      // A missing row yields 0 quietly for ids containing a digit, such as the backtest ids B1 to
      // B10; for other ids the missing row is logged as severe.
      if (id.matches(".*\\d.*"))
        // catch case of backtest ids
        return 0d;
      Log.severe(ticker.toHandle() + id + " should have a volume row");
      return 0d;
    }

    int year;

    // The year is clamped: no date uses 2000, a 1990 date uses 1995, and a 2020 date uses 2019.
    if (d == null) {
      year = 2000;
    } else {
      year = DateUtil.getYear(d);
      if (year < 1995)
        year = 1995;

      if (year == 2020) {
        // 2020 uses the 2019 values
        year = 2019;
      }
    }

    return ((Number) vol.getValueById(id, year + "")).doubleValue();
  }

  /**
   * Candidates matching both the symbol and the company are preferred.
   */
  public Ticker guessBySymbolAndCompany(String symbol1, String company, Date lastTradeDate) {
    Set<Ticker> set1 = getPossibleCompanies(company);
    ensureTickersBySymbol();
    List<Ticker> set2 = allTickersBySymbol.get(symbol1);
    if (set1 == null && set2 == null)
      return null;
    if (set1 == null)
      return chooseBest(new ArrayList(set2), lastTradeDate);

    if (set2 == null)
      return chooseBest(new ArrayList(set1), lastTradeDate);

    // prefer tickers matching both symbol and company
    Collection set3 = CollectionUtils.intersection(set1, set2);
    if (set3.size() > 0)
      return chooseBest(new ArrayList(set3), lastTradeDate);

    // Symbol matches go first in the combined list, so with a null date chooseBest favors a
    // non-delisted symbol match over a company match.
    List<Ticker> all = new ArrayList<>(set2);
    all.addAll(set1);
    return chooseBest(all, lastTradeDate);

  }

  /**
   * Tries the text as a symbol or id first, then as a company name.
   */
  public Ticker guessTicker(String text) {
    // getTickerBySymbol also treats "s-" strings as ids, so the text is tried as a symbol or id
    // first and then as a company name with no date.
    Ticker t = getTickerBySymbol(text);
    if (t != null)
      return t;
    return getTickerByCompany(text, null);

  }

  /**
   * Takes the text between the first two dashes: "s-ABC-7E" gives start 2 and end 5, so the lookup
   * is for "ABC". A string with fewer than two dashes gives null.
   */
  public Ticker guessTickerFromId(String id) {
    Log.config("Cannot find " + id + " switching to backup method now", "data");
    int start = id.indexOf("-") + 1;
    int end = id.indexOf("-", start);
    if (start > 0 && end > 0) {
      return getTickerBySymbol(id.substring(start, end));
    } else {
      return null;
    }
  }

  @Override
  public boolean isCritical() {
    return true;
  }

  public boolean isTicker(String symbol) {
    return !symbol.startsWith("s-");
  }

  public List<Ticker> parse(String s) {
    ready();
    List l = ensureTickersBySymbol().parseList(s, true);
    return l;
  }

  @SuppressWarnings("unchecked")
  @Override
  public <T extends EyeService> T ready() {
    super.ready();
    assert tickers != null;
    return (T) this;
  }

  /**
   * Same lookup as getTickerBySymbol, but an unknown symbol becomes an IllegalStateException
   * instead of null.
   */
  public Ticker requireTickerBySymbol(String ticker) {
    Ticker tb = getTickerBySymbol(ticker);
    if (tb == null) {
      throw new IllegalStateException(ticker + " should be a valid stock symbol");
    }
    return tb;

  }

  public Ticker requireTickerOnDate(String ticker1, Date on) {
    // The input is cut down with StringUtil.getPrefix on "-" before the dated lookup.
    String sym = StringUtil.getPrefix(ticker1, "-");
    Ticker t = getTickerOnDate(sym, on);

    // The two messages separate a symbol that exists but was not active on the date from a symbol
    // with no tickers at all.
    if (t == null) {
      ensureTickersBySymbol();
      List<Ticker> l = allTickersBySymbol.get(sym);
      if (l != null) {
        throw new UserException("Sorry, " + sym + " was not an active ticker on " + DateUtil.displayFormat.format(on) + "\n We have the following tickers for that symbol: " + l, true);

      } else
        throw new UserException("Sorry, we cannot import " + sym + ", as we don't have data for that ticker", true);
    } else {
      return t;
    }

  }

  /**
   * Average daily volume table, with the years as column names
   */
  protected EyeTable ensureTickersbyVolume() {
    // Column 0 is the ticker id. Every other column name keeps only the four characters after the
    // "AverageDailyVolume_" prefix, so "AverageDailyVolume_2019" becomes "2019". getVolume depends
    // on this to find a column from a year number.
    if (tickersbyVolume == null) {
      EyeTable yearByTicker = getTable("average_daily_volume");
      // The table must be indexed by id, because getVolume reads rows with getRowById.
      assert yearByTicker.useIndex;
      assert yearByTicker.getRowById("s-A-7E") != null;
      assert yearByTicker.getRowCount() > 20;

      ArrayList<String> label = yearByTicker.getColumnNames();
      int len = "AverageDailyVolume_".length();
      int end = len + 4;
      for (int i = 1; i < yearByTicker.getColumnCount(); i++) {
        label.set(i, label.get(i).substring(len, end));
      }
      tickersbyVolume = yearByTicker;
    }
    return tickersbyVolume;
  }

  /**
   * Loads ticker_table once; it is read by row position, not by id.
   */
  protected EyeTable getExtraTickersForIds() {
    if (extraTickers == null) {
      extraTickers = getTable("ticker_table");
      assert !extraTickers.useIndex;
    }
    return extraTickers;
  }

  @Override
  protected void init() {

    // FetchService and DiskCacheService are made ready first, because getTable fetches and caches
    // through them.
    StopWatch sw = new StopWatch(this, false);

    sw.start();

    {
      FetchService fs = FetchService.get();
      fs.ready();
    }

    {
      DiskCacheService dis = DiskCacheService.get();
      dis.ready();
    }

    sw.report("Checked services", false);
    // An empty core name loads the main "company_metadata" file.
    tickers = getTable("");
    sw.report("Tickers yaml loaded", false);
    tickers.init();
    assert (tickers.getValueAt(0, 2) != null);

    sw.report("Finished getting the data", false);

    if (tickers.getRowCount() == 0)
      throw new IllegalStateException("Cannot start ticker service, empty table");

    // Adds ten rows with ids and symbols B1 to B10, company "Backtest 1" and sector "System", so
    // isSystem is true for them. These rows must exist before createTickersById so they get Ticker
    // objects.
    for (int i = 1; i < 11; i++) {
      tickers.addRowWithNulls("B" + i, "B" + i, null, null, "Backtest 1", "System", "System",
          "An imported Stock Screener Backtest, treated as if it is Ticker.");
    }

    createTickersById();
    sw.report("Finished populating map", false);
    getExtraTickersForIds();
  }

  /**
   * Indexes an extra name for the ticker with the given id, using the same normalization as
   * ensureByCompanyMap.
   */
  private void addCompanyName(String name, String id) {
    Ticker t = getTickerById(id);
    name = removeFillerWordsAndLowerCase(name);
    String[] words = name.split(" +");
    for (String w : words) {
      if (StringUtil.hasContent(w))
        byCompany.put(w, t);
    }
  }

  /**
   * Runs once, called from ensureTickersBySymbol after tickersBySymbol is assigned. Because of
   * that, the getTickerBySymbol call below does not rebuild the maps.
   */
  private void createAllTickersBySymbol() {
    assert allTickersBySymbol == null;
    allTickersBySymbol = new ArrayListValuedHashMap();
    for (Ticker t : tickersById.values()) {
      allTickersBySymbol.put(t.getSymbol(), t);
    }
    // now add the extras

    for (Map.Entry<String, String> eId : getExtraSymbolMap().entrySet()) {
      String symbol = eId.getKey();
      String id = eId.getValue();
      Ticker t;
      if (!id.contains("s-")) {
        // find id from symbol
        t = getTickerBySymbol(id);
        id = t.getId();
        // Prints a ready-made put line holding the resolved id, in the same form as the entries in
        // getExtraSymbolMap.
        System.out.println("//" + t.getCompany() + "\n" + "extraSymbolNames.put(\"" + symbol + "\",\"" + id + ");");
      } else {
        t = getTickerById(id);
      }
      if (t == null) {
        Log.severe("Cannot find " + id);
        continue;
      }

      // The original ticker is listed under the extra symbol. A delisted shadow is added to
      // tickersBySymbol only when no real ticker already owns that symbol.
      allTickersBySymbol.put(symbol, t);
      if (tickersBySymbol.get(symbol) == null) {
        Ticker t2 = t.createShadow(symbol);
        tickersBySymbol.put(t2);
      }

    }

    // Each row of this table adds a shadow with its own begin and end dates. Because
    // ensureBeginAndEndDates returns early once a date is set, those dates override the columns of
    // the copied row.
    EyeTable table = getExtraTickersForIds();
    for (int i = 0; i < table.getRowCount(); i++) {
      String tickerId = (String) table.getValueAt(i, 0);
      String symbol = (String) table.getValueAt(i, 1);
      Date begin = table.getDate(i, 2);
      Date end = table.getDate(i, 3);
      Ticker t0 = tickersById.get(tickerId);
      if (t0 == null)
        Log.severe("Missing ticker with id " + tickerId);
      else {
        Ticker t2 = t0.createShadow(symbol);
        t2.begin = begin;
        t2.end = end;
        allTickersBySymbol.put(symbol, t2);
        if (tickersBySymbol.get(symbol) == null) {
          tickersBySymbol.put(t2);
        }
      }
    }
  }

  /**
   * When two rows share an id, the later row replaces the earlier one but keeps the first one's
   * position in iteration order.
   */
  private void createTickersById() {
    tickersById = new LinkedHashMap<>();
    for (int i = 0; i < tickers.getRowCount(); i++) {
      Object[] row = tickers.getRow(i);
      if (row != null) {
        Ticker t = new Ticker(row);
        tickersById.put(t.getId(), t);
      }
    }
  }

  /**
   * The field is assigned before it is filled, so the re-entrant lookups in
   * createAllTickersBySymbol see a non-null map. getName is the symbol, so the first ticker per
   * symbol in table order is kept.
   */
  private NamedMap<Ticker> ensureTickersBySymbol() {
    if (tickersBySymbol == null) {
      tickersBySymbol = new NamedMap<>();
      tickersBySymbol.useAcronyms = false;
      for (Ticker t : tickersById.values()) {
        if (!tickersBySymbol.containsKey(t.getName()))
          tickersBySymbol.put(t);
      }
      createAllTickersBySymbol();
    }
    return tickersBySymbol;
  }

  /**
   * In production the URL is host + "company_metadata" + "_" + core + ".yyml.txt"; elsewhere
   * "_testing" comes before the extension. For example, core "ticker_table" gives
   * "company_metadata_ticker_table.yyml.txt".
   */
  private EyeTable getTable(String core) {
    if (core.length() > 0)
      core = "_" + core;

    String theUrl;
    // the setting metadata.url names the download host; by default the program's server serves the files
    String host = System.getProperty("metadata.url", ConnectionService.get().getAddress());

    if (ConnectionService.get().isProd())
      theUrl = host + "company_metadata" + core + ".yyml.txt";
    else
      theUrl = host + "company_metadata" + core + "_testing.yyml.txt";

    FetchService fs = FetchService.get();

    EyeTable table;

    // The fetched record is cached for the day and must contain a "tickers" entry (a table is at least
    // 100 characters; the server's data set may be small).
    table = (EyeTable) fs.getRecordCachedToday(theUrl, 100).require("tickers");
    return table;

  }

  /**
   * Returns true so it can sit inside an assert; the flag is set only when that assert runs.
   */
  private boolean useStrict() {
    USE_STRICT_IDS = true;
    return true;
  }

  /**
   * A view over one table row. It is an inner class so column lookups by name can reach the
   * service's tickers table. Equality and hashing use only the id, so a shadow equals the ticker
   * it was copied from.
   */
  public class Ticker implements HasAliases, HasId, Namable, PrettyPrintable, Cloneable {

    private Object[] row;
    public String notes;

    private Boolean delisted;
    private Date begin, end;

    public Ticker(Object[] row) {
      this.row = row;
    }

    /**
     * clone copies the fields shallowly, so the row array is cloned too; otherwise writing the new
     * symbol would change the original ticker. Marking the shadow delisted makes chooseBest prefer
     * the real ticker when no date is given.
     */
    public Ticker createShadow(String symbol) {
      Ticker t;
      try {
        t = (Ticker) clone();
      } catch (CloneNotSupportedException e) {
        throw ExceptionUtil.wrap(e);
      }
      t.row = row.clone();
      t.row[1] = symbol;
      t.delisted = true;
      return t;
    }

    @Override
    public boolean equals(Object obj) {
      if (obj == null)
        return false;
      return getId().equals(((Ticker) obj).getId());
    }

    @Override
    public String[] getAliases() {
      // Ensures the service is loaded before the aliases, the id and company name, are handed out.
      TickerService.this.ready();
      return new String[] {getId(), getCompany()};
    }

    public String getAutoSuggestText() {
      String cutOff = StringUtil.cutOff(getCompany(), 20);
      return getSymbol() + " (" + cutOff + ")";
    }

    public Date getBegin() {
      ensureBeginAndEndDates();
      return begin;
    }

    public String getCompany() {
      return (String) row[4];
    }

    public String getDescription() {
      return getCol("Description");
    }

    public Date getEnd() {
      ensureBeginAndEndDates();
      return end;
    }

    public String getExchange() {
      return (String) row[exchangeIndex];
    }

    public String getFullDescription() {
      return getCol("Description");
    }

    public String getHtmlLabel() {
      return getCompany() + "<font color='#555555'>(" + getSymbol() + ")</font>";
    }

    @Override
    public String getId() {
      return (String) row[0];
    }

    @Override
    public String getLabel() {
      return getSymbol();
    }

    @Override
    public String getName() {
      return getSymbol();
    }

    public String getNote() {
      return notes;
    }

    public String getSector() {
      return (String) row[5];
    }

    public String getSymbol() {
      return (String) row[tickerIndex];
    }

    @Override
    public int hashCode() {
      return getId().hashCode();
    }

    /**
     * With no date, a ticker counts as active only when it has no end date.
     */
    public boolean isActiveOn(Date d) {
      if (d == null)
        return getEnd() == null;

      return DateUtil.isInOrder(getBegin(), d, getEnd());
    }

    /**
     * The answer is cached after the first check; a missing description returns false without
     * caching, so it is checked again next time. Shadows start as delisted.
     */
    public boolean isDelisted() {
      if (delisted == null) {
        assert getDescription() != null : getId() + " is missing description";
        if (getDescription() == null)
          return false;
        delisted = getDescription().startsWith("DELISTED");

      }
      return delisted;
    }

    /**
     * The sector column (index 5) decides both this check and isSystem.
     */
    public boolean isETF() {
      String s = (String) row[5];
      if (s == null)
        return false;
      return s.contains("Exchange Traded Funds");
    }

    /**
     * True for the backtest rows added in init.
     */
    public boolean isSystem() {
      String s = (String) row[5];
      if (s == null)
        return false;
      return s.equals("System");
    }

    public String toDetailString() {
      return toHandle() + " id: " + getId() + " " + DateUtil.format(begin, end);
    }

    @Override
    public String toHandle() {
      return getCompany() + "(" + getSymbol() + ")";
    }

    @Override
    public void toPrettyString(String prefix, StringBuilder sb) {
      sb.append(prefix);
      sb.append(getCompany() + "(" + getSymbol() + ")");
      if (isDelisted())
        sb.append(" delisted");
    }

    @Override
    public String toString() {
      return toHandle();
    }

    /**
     * Dates are read from the row only while both are still null. A shadow from ticker_table with
     * either date set keeps its own dates.
     */
    private void ensureBeginAndEndDates() {
      if (begin != null || end != null) {
        return;
      }
      begin = getDateCol("BeginDate");
      end = getDateCol("EndDate");
    }

    /**
     * The column index is looked up by name in the service's main table on each call, so shadows,
     * which copy the row layout, read the same columns.
     */
    private String getCol(String name) {
      assert TickerService.this != null;
      assert !TickerService.this.closed : "How did the ticker service die out from under current tickers?";
      assert name != null;
      assert TickerService.this.tickers != null;
      int col = TickerService.this.tickers.findColumn(name);
      return (String) row[col];
    }

    /**
     * An empty cell gives null. A cell that does not parse with the server date format is logged
     * and also gives null.
     */
    private Date getDateCol(String name) {
      String s = getCol(name);
      if (StringUtil.isEmpty(s))
        return null;

      try {
        return DateUtil.serverFormat.parse(s);
      } catch (ParseException e) {
        Log.severe(e);
        return null;
      }

    }

  }

}
