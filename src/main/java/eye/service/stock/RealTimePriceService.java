/*
 * Fetches web quote pages and scrapes a current price out of their HTML or embedded JSON, with one
 * parser per source. getRealTimePrice tries the primary source chosen by USE_YAHOO_AS_PRIMARY and,
 * on any failure, falls back to the other unless USE_FALLBACK is off; getAlt picks a secondary
 * source by whether the ticker is an ETF. Each parser finds a marker string, cuts the text up to a
 * delimiter and parses it, handing unexpected failures to saveError, which writes the page and
 * stack trace to disk before rethrowing. All pages load through fetch, which reads the cache when
 * USE_CACHE_DEBUG is set.
 */
package eye.service.stock;

import eye.EyeConstants;
import eye.service.EyeService;
import eye.service.ServiceEnv;
import eye.service.ServiceUtil;
import eye.transfer.FetchService;
import eye.util.ExceptionUtil;
import eye.util.FileUtil;
import eye.util.StringUtil;
import eye.util.UserException;
import eye.util.logging.Log;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Realtime price
 *
 * Wall Street alt Fool
 *
 */
public class RealTimePriceService extends EyeService {

   /**
    * Control which one is used first
    */
   public static boolean USE_YAHOO_AS_PRIMARY = true;

   /**
    * Testing or debugging exception handling for the primary method
    */
   static boolean THROW_EXCEPTION_ON_PRIMARY = false;
   /**
    * When false, a failure of the primary source is rethrown instead of trying the secondary one.
    */
   public static boolean USE_FALLBACK = true;
   /**
    * Makes fetch return FetchService's cached copy instead of a live request.
    */
   public static boolean USE_CACHE_DEBUG = false;

   public RealTimePriceService() {
      globalService = true;
   }

   public static RealTimePriceService get() {
      return ServiceUtil.requireService(RealTimePriceService.class);
   }

   public double getAlt(String symbol) {
      TickerService tickerService = TickerService.get();
      // ETFs use the Fool page; every other ticker uses the Wall Street page.
      boolean isETF = tickerService.getTickerBySymbol(symbol).isETF();
      if (isETF) {
         return getFool(symbol);
      }
      return getWallStreet(symbol);
   }

   /**
    * Backup method for getting realtime price data
    */
   public double getFool(String symbol) {
      String url = getFoolUrl(symbol);
      String doc = fetch(url);
      try {
         String priceMarker = "<th>Current Price</th>";
         int priceStart = doc.indexOf(priceMarker);
         if (priceStart == -1) {
            throw new IllegalStateException("Cannot get real time price for " + symbol);
         }
         // Skips to the end of the tag after the header cell, so the price is the text up to the
         // next '<', e.g. "<td>$1,234.50</td>" yields "$1,234.50".
         priceStart = doc.indexOf(">", priceStart + priceMarker.length()) + 1;
         return getMoney(doc.substring(priceStart, doc.indexOf("<", priceStart)));
      } catch (Throwable e) {
         // Failures, the missing-marker exception above included, go to saveError, which saves the
         // page for anything that is not an expected UserException.
         throw saveError(url, doc, e);
      }
   }

   public String getFoolUrl(String symbol) {
      return "https://caps.fool.com/Ticker/" + symbol + ".aspx";
   }

   public double getMarketWatch(String symbol) {
      String doc = fetch(getMarketWatchUrl(symbol));
      // Narrows the page to the text from the FinancialQuote JSON block onward, then reads the
      // quoted value after the next "price" key up to its closing quote and comma.
      int id = doc.indexOf("\"@type\":\"Intangible/FinancialQuote");
      String stuff = doc.substring(id);
      String priceDiv = "\"price\":\"";
      int start = stuff.indexOf(priceDiv) + priceDiv.length();
      String intermediate = stuff.substring(start, stuff.indexOf("\",", start));
      return Double.parseDouble(intermediate);
   }

   public String getMarketWatchUrl(String symbol) {
      return "https://www.marketwatch.com/investing/stock/" + symbol;
   }

   public double getMoney(String s) {
      // Strips dollar signs and thousands separators, so " $1,234.50 " parses to 1234.5; anything
      // still unparsable becomes a UserException.
      String money = s.replace("$", "").replace(",", "").trim();
      try {
         return Double.parseDouble(money);
      } catch (Throwable e) {
         throw new UserException("Could not parse " + s + " as money", e);
      }
   }

   public double getRealTimePrice(String symbol) {
      try {
         // With this flag set, the assertion (when assertions are enabled) forces the catch path
         // below.
         if (THROW_EXCEPTION_ON_PRIMARY) {
            // sanity check to make sure we exercise fallback
            assert false : " fake exception for " + symbol;
         }
         if (USE_YAHOO_AS_PRIMARY) {
            return getYahoo(symbol);
         } else {
            return getFool(symbol);
         }
      } catch (Throwable e) {
         if (!USE_FALLBACK) {
            throw ExceptionUtil.wrap(e);
         }

         // The primary failure is only logged; a failure from the secondary source propagates to
         // the caller.
         Log.warning(e);
         if (USE_YAHOO_AS_PRIMARY) {
            return getFool(symbol);
         } else {
            return getYahoo(symbol);
         }
      }
   }

   public List<String> getUrlsFor(TickerService.Ticker ticker) {
      String symbol = ticker.getName();
      // Order is Yahoo, Wall Street, Fool, using the ticker's name as the symbol.
      List<String> urls = new ArrayList();
      urls.add(getYahooUrl(symbol));
      urls.add(getWallStreetUrl(symbol));
      urls.add(getFoolUrl(symbol));
      return urls;
   }

   public double getWallStreet(String symbol) {
      String url = getWallStreetUrl(symbol);
      String doc = fetch(url);
      // A not-found page is thrown before the try, so saveError never saves it.
      if (doc.contains("does not match any company symbol. Please try again.")) {
         throw new UserException("Alt data feed does not contain " + symbol, false);
      }
      try {
         String priceMarker = "\"CompositeTrading\":{\"Last\":{\"Price\":";
         int priceStart = doc.indexOf(priceMarker);
         if (priceStart == -1) {
            throw new UserException("Real time Price not available for " + symbol, false);
         }
         // From the CompositeTrading marker, the price is the text after the next Value": up to
         // the closing brace, e.g. Value":123.45} gives 123.45.
         priceStart = doc.indexOf("Value\":", priceStart) + "Value\":".length();
         return getMoney(doc.substring(priceStart, doc.indexOf("}", priceStart)));
      } catch (Throwable e) {
         // ".html" is appended so the saved page gets an html file name.
         throw saveError(url + ".html", doc, e);
      }
   }

   public String getWallStreetUrl(String symbol) {
      return "https://www.wsj.com/market-data/quotes/" + symbol;
   }

   /**
    * Given Yahoo doc:
    *
    * MSFT.O<br/> <br/> Nasd real time price. Currency in
    * USD<br/>153.05+1.08(0.71%)At close:April 25 2:10PM CDT<br/> {"quoteSummary":{"result":
    * <b>[{"financialData":{"maxAge":1,"financialCurrency":"USD"}}]</b>,"error":null}}((this));}catch(e){}}if
    *
    * Return: 153.05
    */
   public double getYahoo(String symbol) {
      String url = getYahooUrl(symbol);
      String doc = fetch(url);
      try {
         int quoteStart = doc.indexOf("\"quoteData\":{");
         if (quoteStart == -1) {
            throw new UserException("Real time Price not available for " + symbol, false);
         }
         if (quoteStart == -1) {
            throw new UserException("Price not available for " + symbol, false);
         }
         // Cuts the page down to the quoteData block, ending at the next script boundary, so later
         // searches stay inside it.
         doc = doc.substring(quoteStart, doc.indexOf("</script><script>", quoteStart));

         String symBase = symbol;
         // Anything after the first dot is dropped for matching, so "BRK.B" is searched as "BRK",
         // case-insensitively.
         int dot = symbol.indexOf('.');
         if (dot > 0) {
            symBase = symBase.substring(0, dot);
         }
         
         int symbolIndex = StringUtil.indexOfIgnoreCase(doc, symBase);
         if (symbolIndex == -1) {
            throw new UserException("Price not parsed for " + symbol, false);
         }
         
         // The price is searched only after the symbol, so a price belonging to an earlier quote
         // in the block is skipped.
         doc = doc.substring(symbolIndex);

         int raw = doc.indexOf("\"regularMarketPrice\"");
         int datum = doc.indexOf("\"currentPrice\"");

         if (raw == -1 && datum == -1) {
            throw new UserException("Up to date Price not available for " + symbol, false);
         }

         // When both keys occur, whichever comes first after the symbol is used.
         int priceMarker;
         if (raw == -1) {
            priceMarker = datum;
         } else {
            if (datum == -1) {
               priceMarker = raw;
            } else {
               priceMarker = Math.min(datum, raw);
            }
         }

         if (priceMarker == -1) {
            throw new UserException("Real time Price not available for " + symbol, false);
         }

         // The number is the text after :{"raw": up to the next comma, e.g.
         // "regularMarketPrice":{"raw":153.05,"fmt" gives 153.05.
         int priceStart = doc.indexOf(":{\"raw\":", priceMarker) + ":{\"raw\":".length();
         int priceEnd = doc.indexOf(",", priceStart);

         // Outside tests, a Delayed Quote marker found before the price's end or less than 50
         // characters after it rejects the price, so a delayed quote is not returned as real time.
         if (!ServiceEnv.TESTING) {      
            int isDelayed = doc.indexOf("\"quoteSourceName\":\"Delayed Quote\"");
            if (isDelayed != -1) {
               if (isDelayed - priceEnd < 50) {
                  // throw exception as the answer would be delayed
                  throw new UserException("Real time Price data is not available for " + symbol, true);
               }
            }
         }

         return Double.parseDouble(doc.substring(priceStart, priceEnd));

      } catch (Throwable e) {
         throw saveError(url, doc, e);
      }
   }

   public String getYahooUrl(String symbol) {
      // Dots become hyphens for the Yahoo path, so "BRK.B" becomes "BRK-B".
      String s = symbol.replace('.', '-');
      return "https://finance.yahoo.com/quote/" + s;
   }

   public RuntimeException saveError(String url, String doc, Throwable e) {
      // Expected UserExceptions are returned as they are, without writing files.
      if (e instanceof UserException && ((UserException) e).expected) {
         return (RuntimeException) e;
      }

      // The saved files are named after the URL's last path segment: the page itself and a
      // matching ".error" file with the stack trace.
      String lastBit = StringUtil.getSuffix(url, "/");
      File file = new File(EyeConstants.getEqDir() + "/realtimepricefailures/" + lastBit);
      FileUtil.save(file, doc);
      FileUtil.save(new File(EyeConstants.getEqDir() + "/realtimepricefailures/" + lastBit + ".error"), ExceptionUtil.toStringWithStackTrace(e));
      // Always ends by throwing; the IllegalStateException keeps the parse failure as its cause,
      // and only getCanonicalPath can raise the IOException caught here.
      try {
         Log.warning("Parse Error saved at " + file.getCanonicalPath());
         throw new IllegalStateException("Parse Error saved at " + file.getAbsolutePath(), e);
      } catch (IOException ex) {
         throw ExceptionUtil.wrap(ex);
      }
   }

   @Override
   protected void init() {
   }

   private String fetch(String url) {
      if (USE_CACHE_DEBUG) {
         return FetchService.get().getCached(url);
      } else {
         return FetchService.get().get(url);
      }
   }

}
