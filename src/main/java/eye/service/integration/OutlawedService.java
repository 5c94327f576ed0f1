/*
 * Holds one restriction filter id and tells whether a ticker may be bought or shorted on a date.
 * It fetches the filter's screen results from the server and lists the plot_ flags that are true
 * on the ticker's row. The filter comes from setRestrictions, or from a record's "meta-outlawed"
 * value, which is checked once navigation can resolve it; when that value is absent or does not
 * resolve, restrictions are cleared.
 */
package eye.service.integration;

import eye.page.stock.NavService;
import eye.service.ConnectionService;
import eye.service.EyeService;
import eye.service.ServiceUtil;
import eye.service.stock.TickerService;
import eye.transfer.EyeRecord;
import eye.transfer.EyeTable;
import eye.transfer.HttpConnectionService;
import eye.util.BooleanUtil;
import eye.util.DateUtil;
import eye.util.EyeMap;
import eye.util.StringUtil;
import eye.util.swing.SwingUtil;
import eye.vodel.term.TermVodel;

import java.util.Date;
import java.util.Set;

public class OutlawedService extends EyeService {

   /**
    * Null until clearRestrictions or setRestrictions runs; checkBuyOrShort asserts it has been
    * set.
    */
   private Boolean active;
   private long outlawedId;
   private Date currentDate;
   private EyeTable tickers;

   public OutlawedService(EyeRecord r) {
      globalService = true;
      setOutlawedFilter(r);
   }

   public OutlawedService() {
      globalService = true;
   }

   public static OutlawedService get() {
      return ServiceUtil.requireService(OutlawedService.class);
   }

   /**
    * Returns the message to give the customer if the ticker is restricted on the given date, or null
    * if it is not restricted.
    */
   public String checkBuyOrShort(TickerService.Ticker ticker, Date date) {
      assert active!=null;
      if (active != null && active) {
         // A day other than currentDate discards the cached table so it is fetched again for the
         // requested date.
         if (!DateUtil.isSameDay(currentDate, date)) {
            tickers=null;
         }
         if (tickers==null) {
            tickers = (EyeTable) ConnectionService.get().get("PickFilterControl/screenAsOf", 
                  HttpConnectionService.createParams("id", outlawedId,
                  "date", date)).require("tickers");
         }
         EyeMap row = tickers.getRowAsMapById(ticker.getId());
         // Tickers absent from the screen results are not restricted.
         if (row==null) {
            return null;
         } else {
            String accum = ticker.toHandle() + " is restricted. ";
            // A row whose two plot_ flags are true yields the handle, " is restricted. ", then
            // each flag's label with its first letter capitalised and followed by ". ".
            for (String key : (Set<String>) row.keySet())
               if (key.startsWith("plot_")) {
                  if (BooleanUtil.isTrue(row.get(key))) {
                     String label = StringUtil.upperCaseFirstLetter(TermVodel.getLabel(key));
                     accum += label+". ";
                  }
               }
            return accum;
         }

      }

      return null;
   }

   public void clearRestrictions() {
      active = false;
      tickers = null;
   }   

   /**
    * A new filter id discards the cached table, so the next check fetches fresh results.
    */
   public void setRestrictions(long id) {
      this.outlawedId = id;
      active = true;
      tickers = null;
   }

   @Override
   protected void init() {
   }   

   private final void setOutlawedFilter(EyeRecord r) {
      Long f = r.getLong("meta-outlawed");    
      if (f==null) {
         clearRestrictions();
      } else {
         // Resolution is deferred through NavService; an id with no load node warns the user and
         // disables restrictions.
         NavService.get().addPending(() -> {
            if (NavService.get().getLoadNode(f)==null) {
               SwingUtil.emergencyStartupReport("So your stock restrictions refer to an unknown record, so they will be disabled until you update your restrictions.  If you are a student, please contact your professor or TA for help");
               clearRestrictions();
            } else
               setRestrictions(f);
         });
      }
   }
}
