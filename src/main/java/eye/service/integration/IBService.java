/*
 * Connects the application to a locally running Interactive Brokers workstation or gateway through
 * ApiController. It turns that API's callbacks into brokerage actions: checking a trade, placing
 * buy, sell, short and cover orders, importing positions, and showing account and open-order
 * reports. connect() builds a fresh controller, and relog() moves through the Stage values, trying
 * one local port per attempt; error code 502 triggers the next attempt, and a repair dialog is
 * shown once every port has been tried. The shared controller field must be set by connect()
 * before any request method runs. connected() runs pending work, and accountList() picks the
 * account and starts the position import.
 */
package eye.service.integration;

import com.ib.controller.AccountSummaryTag;
import com.ib.controller.ApiConnection;
import com.ib.controller.ApiController;
import com.ib.controller.NewContract;
import com.ib.controller.NewContractDetails;
import com.ib.controller.NewOrder;
import com.ib.controller.NewOrderState;
import com.ib.controller.OrderStatus;
import com.ib.controller.OrderType;
import com.ib.controller.Types;

import eye.client.service.stock.ClientPositionService;
import eye.page.stock.FilterPage;
import eye.service.ServiceEnv;
import eye.service.stock.EyePosition;
import eye.service.stock.TickerService;
import eye.swing.LazyAction;
import eye.swing.PageWorker;
import eye.swing.S;
import eye.swing.SwingRenderingService;
import eye.swing.menu.EyeMenu;
import eye.swing.menu.EyeMenuItem;
import eye.util.HtmlUtil;
import eye.util.NumberUtil;
import eye.util.ObjectUtil;
import eye.util.charactoristic.Callback;
import eye.util.logging.Log;
import eye.vodel.page.Env;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class IBService extends BrokerageService implements ApiConnection.ILogger,
      ApiController.IConnectionHandler {

   /**
    * When true, placeTrade completes every order locally with a price of 100 and 10 shares instead
    * of sending it to the controller.
    */
   public static boolean MOCK_DEBUG = false;
   /**
    * Rebuilt by each connect() and set to null by the task doClose() submits; every request method
    * and handler below reads it.
    */
   private ApiController controller;

   /**
    * The connection target the next relog() call will try; connect() resets it to the first stage
    * and each relog() call advances it.
    */
   private Stage stage = Stage.fullClientConnect;

   public IBService() {
      globalService = true;
      useLazyInit = true;
   }

   public static IBService get() {
      return configure(IBService.class);
   }

   /**
    * Only the symbol comes from the order; every order is sent as a US-dollar stock routed SMART
    * with NASDAQ as the primary exchange.
    */
   private static NewContract createContract(RequestOrder order) {
      NewContract contract = new NewContract();
      contract.symbol(order.getTicker().getSymbol());
      contract.secType(Types.SecType.STK);
      contract.exchange("SMART");
      contract.currency("USD");
      contract.primaryExch("NASDAQ");
      return contract;
   }

   @Override
   public void accountList(ArrayList<String> list) {
      config("Account list:" + list);
      // Only the first account is used; an empty list makes get(0) throw
      // IndexOutOfBoundsException.
      setAccount(list.get(0));
      // Fetching positions needs the account just set, so it must follow setAccount.
      fetchPositions();
   }

   @Override
   public void checkBuy(TickerService.Ticker ticker, double maxSpend, Callback<RequestOrder> callback) {
      RequestOrder order = new RequestOrder(ticker);
      // The per-share estimate is the "Close" value of the current page's ticker map, so the
      // current page must be a FilterPage whose tickers value is a HashMap; otherwise a cast
      // throws ClassCastException.
      order.estimatePerShare = (Double) ((HashMap) ((FilterPage) Env.getPage()).tickers.getValue()).get("Close");
      order.calcShares(maxSpend);
      config("Checking "+ticker+" to see if it's pending "+isConnected());
      // The CheckForTrade constructor sends the contract-details request itself; the callback is
      // invoked later from the live-orders replies.
      new CheckForTrade(order, callback);
   }

   @Override
   public void checkSell(EyePosition pos, Callback<RequestOrder> callback) {
      RequestOrder order = new RequestOrder(pos.getTicker());
      // A sell check covers the whole position at its current price.
      order.estimatePerShare = pos.getCurPrice();
      order.setShares(pos.getShares());
      new CheckForTrade(order, callback);
   }

   @Override
   public void connect() {
      // The service acts as the connection handler and as both loggers of the new controller.
      controller = new ApiController(this, this, this);
      config("Attempting login");
      stage = Stage.fullClientConnect;

      // relog() asserts it is off the UI thread and opens a socket, so from the event thread it
      // runs in a PageWorker background task.
      if (Env.isEventThread()) {
         new PageWorker() {
            @Override
            protected void doInBackground() {
               relog();
            }
         };
      } else {
         relog();
      }
   }

   /*
    * (non-Javadoc)
    * @see com.ib.controller.ApiController.IConnectionHandler#connected()
    */
   @Override
   public void connected() {
      // Marks the service connected before running pending work, so that work sees a live
      // connection.
      config("connnected");
      setConnected(true);
      runPending();
      // The title is updated only when the root window exists; headless use skips it.
      if (S.root!=null) {
         S.root.setTitle("Connected to IB");
      }      
   }

   @Override
   public void disconnect() {
      if (isConnected())
         controller.disconnect();
   }

   @Override
   public void disconnected() {
      config("disconnnected");
      setConnected(false);
      if (S.root!=null) {
         S.root.setTitle(null);
      }
   }

   @Override
   public void doClose() {
      config("Disconnect IB");
      // Disconnecting and clearing controller run as a submitted task; after it runs, any request
      // needs a new connect() first.
      if (isConnected()) {
         ServiceEnv.submit(new Runnable() {
            @Override
            public void run() {
               controller.disconnect();
               controller = null;
            }
         });
      }
   }

   @Override
   public void error(Exception e) {
      Log.warning(e);
   }

   public void fetchPositions() {
      config("ask for fetch positions");
      // PositionHandler.run reads the port name for the position label, so it must be known before
      // the lazy run.
      assert getPortName() != null;
      runLazy("update!", new PositionHandler());
   }

   @Override
   public String getBrokerageId() {
      return "Interactive Brokers";
   }

   @Override
   public String getIcon() {
      return "ib-logo.jpg";
   }

   @Override
   public String getShortName() {
      return "IB";
   }

   @Override
   public String getSubtitle() {
      return "Interactive Brokers Edition";
   }

   @Override
   public boolean isCritical() {
      return false;
   }

   @Override
   public boolean isUpdated() {
      return isConnected();
   }

   @Override
   public void log(String s) {
      // API traffic is logged only when fine logging is on for this category.
      if (Log.isFine(catName)) {
         Log.fine(s, catName);
      }
   }

   /* (non-Javadoc)
    * @see com.ib.controller.ApiController.IConnectionHandler#message(int, int, java.lang.String)
    */
   @Override
   public void message(int id, int code, final String msg) {
      config("message:"+code+":"+msg);
      // Code 502 starts the next connection attempt in the background; the listed codes below are
      // only logged as warnings; any other code is reported to the user.
      switch(code) {
      case 502:
         new PageWorker() {
            @Override
            protected void doInBackground() {
               // Read before relog() advances the stage; the message is shown to the user only
               // when the stage was still at its first value.
               boolean wasConnecting = stage == Stage.fullClientConnect; 
               relog();
               if (wasConnecting)
                  SwingRenderingService.get().report(msg);
            }
         };
         break;
      case 1100:
      case 1203:
      case 1204:
      case 2104:
      case 2106:
         Log.warning("Ignoring:" + msg, "brokerage");
         break;
      default:
         // A null message is treated as empty; the out-of-date text gets a fixed instruction
         // instead of the raw text and skips the config log.
         String message = msg==null ? "" : msg;
         if (message.indexOf("TWS is out of date and must be upgraded.")>-1) {
            SwingRenderingService.get()
                  .report("To work arround IB bug, please reconnect in 2 minutes");
            return;            
         }
         config(code + ":" + message);
         SwingRenderingService.get().report("IB:" + message);
         break;
      }
   };


   @Override
   public void show(String s) {
      config("show:" + s);
   }

   @Override
   public void showAccountDetails() {
      new AccountHandler();
   }

   public void showOpenOrders() {
      // Collects one HTML paragraph per open order, for example a BUY order gives "buy " then the
      // formatted quantity, " shares of " and the ticker label; openOrderEnd reports the page and
      // unregisters the handler.
      ApiController.ILiveOrderHandler o = new ApiController.ILiveOrderHandler() {

         StringBuilder accum = new StringBuilder("<HTML>");
                  
         @Override
         public void handle(int id, int code, String message) {            
         }

         @Override
         public void openOrder(NewContract contract, NewOrder order, NewOrderState state) {
            String action = order.action().toString().toLowerCase()+" ";
            String htmlLabel = TickerService.get().getTickerBySymbol(contract.symbol()).getHtmlLabel();
            String quantity = ObjectUtil.format(order.totalQuantity());
            accum.append("<p>"+action+quantity+" shares of "+htmlLabel+"</p>");
         }

         @Override
         public void openOrderEnd() {
            ServiceEnv.report(accum.toString());
            controller.removeLiveOrderHandler(this);
         }

         @Override
         public void orderStatus(int orderId, OrderStatus status, int filled, int remaining,
               double avgFillPrice, long permId, int parentId, double lastFillPrice, int clientId,
               String whyHeld) {
         }
         
      };
      controller.reqLiveOrders(o);
   }

   @Override
   public void submitEnterOrder(RequestOrder order, Callback<RequestOrder> callback) {
      // A short entry sells through ShortTrade; any other entry buys through BuyTrade.
      if (order.isShort())
         new ShortTrade().init(order, callback);
      else
         new BuyTrade().init(order, callback);
   }

   @Override
   public void submitSellOrder(RequestOrder order, Callback<RequestOrder> callback) {
      config("Sell " + order.company + ": " + order.getShares());
      // Closing a short buys back through CoverTrade; closing a long position sells through
      // SellTrade.
      if (order.isShort()) {
         new CoverTrade().init(order, callback);
      } else {
         new SellTrade().init(order, callback);
      }
   }

   @Override
   protected void addToMenu(EyeMenu servicesMenu) {
      super.addToMenu(servicesMenu);
      servicesMenu.addSeparator();
      new EyeMenuItem("Check Open Orders", servicesMenu) {
         @Override
         public void actionPerformed(ActionEvent arg0) {
            // Checked here because showOpenOrders() uses controller without testing the
            // connection.
            if (!isConnected()) {
               ServiceEnv.report("Must be connected to check your open orders.");
            } else {
               showOpenOrders();
            }
         }
      };
   }

   @Override
   protected void finalize() throws Throwable {
      // Disconnects only when a controller exists and the service is still connected.
      if (controller != null && isConnected()) {
         controller.disconnect();
         config("IB disconect");
      }
   }

   @Override
   protected void init() {
      // do nothing for now
   }

   /**
    * The client id used for the next connection attempt; incremented on each login.
    */
   int clientId;
   /**
    * clientId grows on every call, so each attempt starts with a new id, the first being 1. Stages
    * go full client on port 7496, full paper on 7497, API client on 4001, then paper API on 4002;
    * the repair stage shows IBDialog and does not advance, so further calls keep showing the
    * dialog until connect() resets the stage.
    */
   private void relog() {
      clientId++;
      config("Logging in as client " +clientId);
      assert ServiceEnv.assertNotUIThread();

      switch (stage) {
      case fullClientConnect:
         stage = Stage.fullPaperConnect;
         config("Try to connec to full client");
         controller.connect("127.0.0.1", 7496, clientId);
         break;
      case fullPaperConnect:
         stage = Stage.apiClientConnect;
         config("Try to connec to full paper client");
         controller.connect("127.0.0.1", 7497, clientId);
         break;
      case apiClientConnect:
         config("Try to connect to API");
         stage = Stage.apiPaperConnect;
         controller.connect("127.0.0.1", 4001, clientId);
         break;
      case apiPaperConnect:
         config("Try to connect to paper API");         
         stage = Stage.repairAttempt;
         controller.connect("127.0.0.1", 4002, clientId);
         break;
      case repairAttempt: {
         new LazyAction() {                  
            @Override
            public void run() {
               new IBDialog().display();
            }
         };
         break;
      }
      }
   }
   

   /**
    * Records the bought shares as a position once the order completes without error.
    */
   public class BuyTrade extends Trade {
      @Override
      public void doFinishOrder() {
         ClientPositionService.get().buyPosition(eyeOrder, getPosLabel());         
      }
      @Override
      protected void doPlaceOrder() {
         placeTrade(Types.Action.BUY);
      }
      @Override
      protected String getSubmitMessage() {
         return "Submitted buy for "+eyeOrder.company;
      }
   }

   /**
    * Two steps: a contract-details request fills in the company name, then a live-orders request
    * looks for an open order on the same symbol and marks the check as a duplicate. The callback,
    * if any, receives the order at the first match, error or end of the list.
    */
   public final class CheckForTrade implements ApiController.IContractDetailsHandler {

      private final Callback<RequestOrder> response;
      private final RequestOrder eyeOrder;

      public CheckForTrade(RequestOrder order, Callback<RequestOrder> response) {
         this.response = response;
         this.eyeOrder = order;
         assert order.ticker!=null : " How did we get an order without a ticker?";
         NewContract contract = createContract(eyeOrder);
         assert contract!=null;
         config("request contract details:"+contract);
         controller.reqContractDetails(contract, this);
      }

      @Override
      public void contractDetails(ArrayList<NewContractDetails> list) {
         config("recieve contract details:"+list);
         // With no contract details only an admin report is made, and the callback is never
         // called.
         if (list.size() == 0) {
            ServiceEnv.adminReport("what the heck happened with " +  eyeOrder);
         } else {
            NewContractDetails details = list.get(0);
            eyeOrder.company = details.longName();
            controller.reqLiveOrders(new ApiController.ILiveOrderHandler() {
               private void finish() {
                  if (response!=null)
                     response.call(eyeOrder);
                  controller.removeLiveOrderHandler(this);                  
               }

               @Override
               public void handle(int id, int code, String message) {
                  // Any message on the live-orders request marks the checked order as failed with
                  // that text.
                  eyeOrder.setError(message);
                  finish();
               }

               @Override
               public void openOrder(NewContract contract, NewOrder order, NewOrderState state) {
                  if (contract.symbol().equals(eyeOrder.ticker)) {
                     eyeOrder.duplicate=true;
                     finish();
                  }
               }

               @Override
               public void openOrderEnd() {
                  finish();
               }

               @Override
               public void orderStatus(int orderId, OrderStatus status, int filled, int remaining,
                     double avgFillPrice, long permId, int parentId, double lastFillPrice,
                     int clientId, String whyHeld) {
               }
            });
         }
      }
   }

   /**
    * A cover is a BUY order that closes a short, so completion records a sell of the position.
    */
   public class CoverTrade extends Trade {
      @Override
      public void doFinishOrder() {
         ClientPositionService.get().sellPosition(eyeOrder, getPosLabel());         
      }
      @Override
      protected void doPlaceOrder() {
         placeTrade(Types.Action.BUY);
      }
      @Override
      protected String getSubmitMessage() {
         return "Submitted cover for "+eyeOrder.company;
      }
   }

   public class SellTrade extends Trade {
      @Override
      public void doFinishOrder() {
         ClientPositionService.get().sellPosition(eyeOrder, getPosLabel());         
      }
      @Override
      protected void doPlaceOrder() {
         placeTrade(Types.Action.SELL);
      }
      @Override
      protected String getSubmitMessage() {
         return "Submitted sell order for "+eyeOrder.company;
      }
   }

   /**
    * A short is a SELL order recorded as a bought position with negative shares: shorting 50
    * shares records -50.
    */
   public class ShortTrade extends Trade {
      @Override
      public void doFinishOrder() {
         eyeOrder.setShares(eyeOrder.getQuantity() * -1);
         ClientPositionService.get().buyPosition(eyeOrder, getPosLabel());         
      }
      @Override
      protected void doPlaceOrder() {
         placeTrade(Types.Action.SELL);
      }
      @Override
      protected String getSubmitMessage() {
         return "Submitted short for "+eyeOrder.company;
      }
   }

   /**
    * Per-order handler: init() stores the order and callback and places the order, then IB calls
    * orderStatus and handle. completeOrder() acts once per order, because it checks isDone and the
    * finally block marks the order done. The callback fires at most once, either early on
    * Submitted or at completion.
    */
   public abstract class Trade implements ApiController.IOrderHandler {

      public RequestOrder eyeOrder;
      private Callback<RequestOrder> callback;

      public void completeOrder() {
         if (!eyeOrder.isDone())
            try {
               // The callback runs before the handler is removed and before the position is
               // recorded, so it sees the order before doFinishOrder changes it.
               boolean calledBack = checkCallback();
               controller.removeOrderHandler(this);
               if (!eyeOrder.isError()) {
                  eyeOrder.setSubmitMessage(null);
                  doFinishOrder();
               } else if (!calledBack && eyeOrder.isError()) {
                  SwingRenderingService.get().report(eyeOrder.getMessage());
               }
            } finally {
               // The order is marked done even if the callback or doFinishOrder throws, so a later
               // status cannot complete it again.
               eyeOrder.state = RequestOrder.State.done;
            }
      }

      protected abstract void doFinishOrder();
      protected abstract void doPlaceOrder();
      protected abstract String getSubmitMessage();

      @Override
      public void handle(int code, String msg) {
         config("Handle:"+code+" for "+eyeOrder+"("+msg+")");
         try {
            // Code 399 is not treated as an error: its text becomes the submit message and the
            // order completes and is recorded. Every other code fails the order with its text.
            if (code == 399) {
               eyeOrder.setSubmitMessage(msg);
               completeOrder();
            } else {
               config(code + ":" + msg);
               eyeOrder.setError(msg);
               completeOrder();
            }
         } catch (Throwable t) {
            // Failures are sent to the admin report so they do not propagate into the API
            // callback.
            ServiceEnv.adminReport(t);
         }
      }



      public void init(RequestOrder request, Callback<RequestOrder> callback) {
         eyeOrder = request;
         this.callback = callback;
         doPlaceOrder();
      }

      @Override
      public void orderState(NewOrderState state) {
      }

      @Override
      public void orderStatus(OrderStatus status, int filled, int remaining, double avgFillPrice,
            long permId, int parentId, double lastFillPrice, int clientId, String whyHeld) {
         config("status:" + eyeOrder + status);
         switch (status) {
         case Filled:
            eyeOrder.setPrice(avgFillPrice);
            // A full fill completes the order; a partial fill such as 60 filled, 40 remaining
            // gives the message "... . Filled 60, 40 remaining shares" and waits for a later
            // status.
            if (remaining==0) {
               eyeOrder.setSubmitMessage(getSubmitMessage());
               completeOrder();
            } else {
               eyeOrder.setSubmitMessage(getSubmitMessage() + ". Filled " + filled + ", "
                     + remaining + " remaining shares");
               config(eyeOrder + "need to deal with " + remaining);
            }
            break;
         case Submitted:
            // Submitting calls back early with a submitted message; the later completion then
            // finds no callback, so its errors go to the report instead.
            if (callback!=null) {
               eyeOrder.setSubmitMessage(eyeOrder.company + " order submitted");
               checkCallback();
            }
            break;
         case PendingCancel:
         case ApiCancelled:
         case Inactive:
            // Cancelled or inactive orders complete as errors, so no position is recorded.
            eyeOrder.setError(eyeOrder.company + " order was canceled, check with IB to find out more");
            completeOrder();
            break;
         default:
            config("Got "+status+eyeOrder);
            break;
         }
      }

      protected void placeTrade(Types.Action action) {
         config("Trade "+eyeOrder+":"+action);
         NewContract contract = createContract(eyeOrder);
         NewOrder order = new NewOrder();
         // A non-zero limit makes a limit order at that price; a zero limit sends a market order.
         if (eyeOrder.limit!=0) {
            order.orderType(OrderType.LMT);
            order.lmtPrice(eyeOrder.limit);
         } else {
            order.orderType(OrderType.MKT);            
         }
         order.totalQuantity(eyeOrder.getQuantity());
         order.action(action);
         if (MOCK_DEBUG) {
            eyeOrder.setSubmitMessage("mock submit:"+contract+" "+action);
            eyeOrder.setPrice(100);
            eyeOrder.setShares(10);
            completeOrder();
         } else {
            controller.placeOrModifyOrder(contract, order, this);
         }
      }

      /**
       * The callback field is cleared before the call, so a re-entrant completeOrder cannot invoke
       * it twice; the result tells whether this call used it.
       */
      private boolean checkCallback() {
         if (callback!=null) {
            assert eyeOrder.state != RequestOrder.State.start;
            Callback<RequestOrder> toCall = callback;
            callback = null;
            toCall.call(eyeOrder);
            return true;
         } else
            return false;

      }
   }



   /**
    * Connection attempts in the order relog() tries them; repairAttempt is the final stage and
    * does not advance.
    */
   enum Stage {
      fullClientConnect, fullPaperConnect, apiClientConnect, apiPaperConnect, repairAttempt;
   }

   /**
    * Requests every summary tag for all accounts on construction, keeps the last value per tag,
    * and at the end reports four cash rows as one HTML table before cancelling the subscription.
    */
   private class AccountHandler implements ApiController.IAccountSummaryHandler {
      StringBuilder accum = new StringBuilder("<HTML><h2> IB account " + getPortName()
            + "</h2><table>");

      private AccountHandler() {
         controller.reqAccountSummary("All", AccountSummaryTag.values(), this);
      }

      HashMap<AccountSummaryTag, String> values = new HashMap();

      @Override
      public void accountSummary(String account, AccountSummaryTag tag, String value, String currency) {
         values.put(tag, value);
      }

      @Override
      public void accountSummaryEnd() {
         emitCash("cash", AccountSummaryTag.TotalCashValue);
         emitCash("buying power", AccountSummaryTag.BuyingPower);
         emitCash("equities", AccountSummaryTag.GrossPositionValue);
         emitCash("total value", AccountSummaryTag.EquityWithLoanValue);
         Env.getRenderingService().report(accum.toString());
         controller.cancelAccountSummary(this);
      }

      private void emitCash(String label, AccountSummaryTag key) {
         String string = values.get(key);
         assert string!=null;
         // A tag the summary never sent gives null here, and parseDouble then throws
         // NullPointerException.
         double dValue = Double.parseDouble(string);
         String cashFormat = NumberUtil.formatCash(dValue);
         HtmlUtil.emitRow(label, accum, "<td align=right>"+cashFormat+"</td>");
      }
   }

   /**
    * run() stores the position label, requests positions and starts the import; position() imports
    * each non-zero stock holding, and positionEnd() finishes the import and cancels the
    * subscription.
    */
   private class PositionHandler implements ApiController.IPositionHandler, Runnable {

      private final List<EyePosition> positions = new ArrayList<EyePosition>();
      private String accountLabel;

      /*
       * (non-Javadoc)
       * @see com.ib.controller.ApiController.IPositionHandler#position(java.lang.String, com.ib.controller.NewContract, int, double)
       */
      @Override
      public void position(String account, NewContract contract, int position, double price) {
         config("Add position " + contract.symbol()+ ":" + position+" shares for " + price);
         // Zero-share entries are skipped before the security type is checked.
         if (position == 0) {
            return;
         }
         // only stock positions are imported
         if (contract.secType() == Types.SecType.STK) {
            String ticker = contract.symbol();
            EyePosition pos = ClientPositionService.get().importPosition(ticker, position, price,
                  accountLabel);
            // Positions the import service declines are not kept.
            if (pos != null) {
               positions.add(pos);
            }
         }
      }

      @Override
      public void positionEnd() {
         try {
            ClientPositionService.get().finishImportPositions(getPosLabel());       
         } catch (Throwable t) {
            ServiceEnv.adminReport(t);
         }
         // Cancelling runs even when finishing the import fails, because that failure is caught
         // above.
         controller.cancelPositions(this);
      }

      @Override
      public void run() {
         assert getPortName() != null;
         accountLabel = getPosLabel();
         controller.reqPositions(this);
         ClientPositionService.get().startImport(getBrokerageId());         
      }
   }
}
