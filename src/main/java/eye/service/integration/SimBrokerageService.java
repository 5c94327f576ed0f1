/*
 * Runs orders against a server-side simulated portfolio through PortfolioWorld endpoints, keeping
 * its cash balance, portfolio id and share key in memory. A trade starts with checkBuy or
 * checkSell, which build a RequestOrder and fill in a real-time or overridden price, asking
 * whether to go pending when the market is closed. The submit methods then check cash or holdings
 * and, on a worker, turn the request into a stock order that is sent with the updated balance.
 * loadPortfolio refreshes these fields from a server response, while connect, tryHasPortfolio and
 * the menu actions decide when to load, switch, leave, delete or clear a portfolio.
 */
package eye.service.integration;

import eye.client.service.stock.ClientPositionService;
import eye.page.stock.EyeRef;
import eye.page.stock.HoldingPage;
import eye.service.ConnectionService;
import eye.service.ServiceEnv;
import eye.service.ServiceUtil;
import eye.service.stock.ClientOrder;
import eye.service.stock.EyePosition;
import eye.service.stock.OrderService;
import eye.service.stock.StockOrder;
import eye.service.stock.TickerService;
import eye.service.stock.report.FinanceUtil;
import eye.swing.EyeWorker;
import eye.swing.LazyAction;
import eye.swing.S;
import eye.swing.Sizes;
import eye.swing.SwingRenderingService;
import eye.swing.common.graph.FxWebView;
import eye.swing.menu.EyeMenu;
import eye.swing.menu.EyeMenuItem;
import eye.transfer.EyeRecord;
import eye.transfer.EyeTable;
import eye.transfer.EyeType;
import eye.transfer.HtmlRepresenter;
import eye.transfer.HttpConnectionService;
import eye.util.NumberUtil;
import eye.util.UserException;
import eye.util.charactoristic.Callback;
import eye.util.collection.ListUtil;
import eye.util.logging.Log;
import eye.util.swing.ClipboardUtil;
import eye.vodel.page.Env;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.JOptionPane;

/**
 * Unlike the Standard Brokerage Plugins, we know a handful more things about
 * a Simulation, such as:
 *
 * - we know what the user's cash supply is
 * - we don't have to actually transmit the orders with the portfolio world,
 *   but we do.
 * 
 */
public class SimBrokerageService extends BrokerageService {
	/**
	 * should we block day trades?
	 */
	public static boolean BLOCK_DAY_TRADES = true;
	/**
	 * for testing, allow overriding market out hours or in hours.
	 */
	public static Boolean OVERRIDE_MARKET_IS_OPEN;
	/**
	 * Set from the server's cash value on each load and moved by every order's buying power change
	 * before that order is sent with it.
	 */
	public double buyingPower;
	/**
	 * The portfolio's secret key from the load response; copyPrivateKey refuses to run while it is
	 * null.
	 */
	public String code;
	/**
	 * can be used by test to force price/date on next order
	 */
	public double overrideNextPrice;
	public Date overrideNextDate;
	/**
	 * what's my portfolio id?
	 */
	public long id;
	public OutlawedService outlaws;
	/**
	 * make sure we reload portfolio, if it was changed in some way.
	 */
	public static void checkIfReloadIsNeeded(long portfolioId) {
		// Only a simulator holding the given portfolio id reloads; other brokerages and other ids
		// are ignored.
		if (BrokerageService.get() instanceof SimBrokerageService) {
			SimBrokerageService sim = SimBrokerageService.get();
			if (sim.id == portfolioId) {
				sim.updatePortfolio();
			}
		}
	}
	public static void copyCodeToClipboard(String code, String portfolioName) {
		ClipboardUtil.copyToClipboard(code);
  	ServiceEnv.report("<HTML> <font size=5> Welcome to the <b>" + portfolioName + "</b> portfolio </font> </br><br> <br>"
  			+ " We've copied your <b>secret portfolio key </b> to the clipboard so you can share your portfolio with others.");
	}
	/**
	 * get the typed service within Env
	 */
	public static SimBrokerageService get() {
		// The cast throws ClassCastException when another brokerage service is registered; require
		// configures a simulator first instead.
		return (SimBrokerageService) Env.get()
		    .getService(BrokerageService.class);
	}
	public static String getCashString() {
		// Cash is rounded to the nearest whole unit before formatting, so 1234.56 shows as 1235.
		return NumberUtil.formatCash(Math.round(((SimBrokerageService) BrokerageService.get()).buyingPower));
	}
	/**
	 * sure that the SimBrokerageService is configured as instance of factory
	 * object
	 */
	public static SimBrokerageService require() {
		BrokerageService bs = BrokerageService.get();
		if (bs instanceof SimBrokerageService) {
			return (SimBrokerageService) bs;
		}
		Log.info("Initializing SimBrokerageService");
		// Replaces whatever brokerage is configured when it is not a simulator.
		return BrokerageService.configure(SimBrokerageService.class);
	}
	/**
	 * Sends all orders as one table together with the current balance. The balance is not changed
	 * here, so callers adjust buyingPower first, as importOrders does.
	 */
	public void addOrders(List<StockOrder> orders) {
		EyeTable table = OrderService.get().toTable(orders);
		EyeRecord params = new EyeRecord(table);
		params.set("buyingPower", buyingPower);
		HttpConnectionService.get().put("PortfolioWorld/addOrders", params, null);
	}

	@Override
	public boolean canBuyOrSell() {
		return true;
	}

	/**
	 * prepare a buy order filled in with the real time price.
	 */
	@Override
	public void checkBuy(final TickerService.Ticker ticker, double price,
			final Callback<RequestOrder> callback) {
		RequestOrder order = new RequestOrder(ticker);
		order.supportLimit = false;
		fillInRealtimePrice(ticker, callback, order, true);
	}
	@Override
	public void checkForAutoConnect() {
	  tryHasPortfolio();
	}

	@Override
	public void checkSell(EyePosition pos, final Callback<RequestOrder> callback) {
		// A position opened today cannot be sold; this check runs before any price lookup or
		// worker.
		if (pos.isToday()) {
			throw new UserException("Sorry, your account does not support day-trading, \n" +
					"so you cannot sell a position you bought today", true);
		}
		RequestOrder order = new RequestOrder(pos);
		fillInRealtimePrice(pos.getTicker(), callback, order, false);
	}
	@Override
	public void connect() {
		// Calls made before the service is ready are queued and re-enter connect later, so the
		// same checks run again then.
		if (! isReady()) {
			addPending(() -> connect());
			return;
		}
		if (isConnected()) {
			Log.config("exiting Sim Brokerage because connected already", "control.flow");
			return;
		}

		// Without a position label there is no account yet, so the login dialog opens, but only on
		// the holdings page; elsewhere nothing happens.
		if (getPosLabel() == null) {
			if (Env.getPage() instanceof HoldingPage) {
	    	SimLoginDialog.create();
			}
		} else {
			Log.warning("We should not be in this situation, trying to recover by issuing command again");
			tryHasPortfolio();
		}
	}
	@Override
	public void disconnect() {
		setConnected(false);
		setAccount(null, null);
	}
	@Override
	public String getBrokerageId() {
		return "Simulator";
	}
	@Override
	public String getIcon() {
		return "portfolio";
	}
	public ArrayList<EyeRef> getPortfolioData() {
		// Each row of the portfolios table becomes a portfolio reference with its id and label; an
		// empty table gives an empty list.
		EyeRecord responseData = ConnectionService.get().get("PortfolioWorld/retrieveAll", null);
		ArrayList<EyeRef> list = new ArrayList<EyeRef>();
		EyeTable table = responseData.require("portfolios");
		for (int i = 0; i < table.getRowCount(); i++) {
			long id = table.getLongAt(i, "id");
			String name = (String) table.getValueAt(i, "label");
			EyeRef p = new EyeRef(EyeType.portfolio);
			p.recordLabel = name;
			p.recordId = id;
			list.add(p);
		}
		return list;
	}
	@Override
	public String getShortName() {
		return "Simulator";
	}
	@Override
	public String getSubtitle() {
		return "Alder Finance's Virtual Brokerage";
	}

	public void importIBTrades(String body) {
		put("importTradesForIB", body);
	}
	/**
	 * add the orders' cash changes to the portfolio balance and send the orders
	 * to the portfolio world; once it holds them, the positions are kept and the
	 * page's map updated, as the server's holdings include them only then.
	 * 
	 */
	public void importOrders(final List<StockOrder> orders) {
		// The balance moves for every order before the worker starts, so addOrders sends the new
		// total.
		for (StockOrder order : orders) {
    	buyingPower += order.getBuyingPowerChange();
		}
		new EyeWorker() {
			@Override
			protected void doInBackground() {
				addOrders(orders);
				// Positions are saved only after the server has accepted the orders.
				ClientPositionService.get().savePositions(true);
			}
			@Override
			protected void done() {
				ServiceEnv.report("<HTML>" + StockOrder.toHtml(orders));

			}

		}.execute();
	}
	public void loadPortfolio(EyeRecord response) {
		// Each load overwrites balance, key, id and the outlaw rules, so these fields always
		// reflect the latest server response.
		buyingPower = response.requireDouble("cash");
    String name = response.require("label");
		code = response.require("secret-code");
		id = response.requireLong("id");
		outlaws = ServiceUtil.replaceService(new OutlawedService(response), true);
		setAccount(name, name + " positions");
		EyeTable table = response.require("tradeTable");
		ClientPositionService.get().updateFromPython(table);
		new LazyAction() {
			@Override
			public void run() {
				setConnected(true);
			}
		};
	}
	/**
	 * show a balloon with the account overview
	 */
	@Override
	public void showAccountDetails() {
		// Requests the overview table and shows it in a balloon of 400 by 200, scaled for the
		// display.
		showTable("requestOverview", "overview", Sizes.scale(400), Sizes.scale(200));
	}
	@Override
	public void submitEnterOrder(final RequestOrder myOrder, final Callback<RequestOrder> callback) {
		// With 1000 cash and an estimateTotal of 1200 the difference is -200, so the trade is
		// refused before any worker starts. estimateTotal is not computed here and must already be
		// filled in by the caller.
		if (buyingPower - myOrder.estimateTotal < 0) {
			throw new UserException("You don't have enough cash to make this trade", true);
		}

		new EyeWorker() {
			@Override
			protected void doInBackground() {
				// createStockOrder already sends the order and lowers the balance; the assert
				// expects an entry to cost cash.
				StockOrder order = createStockOrder(myOrder, false);
				assert order.getBuyingPowerChange() < 0;
				ClientPositionService.get().buyPosition(order, getPosLabel());
				callback.call(myOrder);
			}
			@Override
			protected void done(){
	    }

		}.execute();
	}
	@Override
	public void submitSellOrder(final RequestOrder myOrder, final Callback<RequestOrder> callback) {
		// The absolute share count is compared so that covers, whose shares are negative, are
		// checked the same way: holding 5 and covering -8 is refused.
		if (ClientPositionService.get().getPosition(myOrder.getTickerId()).getQuantity() < Math.abs(myOrder.getShares())) {
			throw new UserException("Hey! you can't sell/cover more shares then you own", true);
		}
		new EyeWorker() {
			@Override
			protected void doInBackground() {
				createStockOrder(myOrder, true);
				ClientPositionService.get().sellPosition(myOrder, getPosLabel());
				callback.call(myOrder);
			}
			@Override
			protected void done(){
	    }
		}.execute();
	}
	/**
	 * load the current portfolio state from the server.
	 */
	public EyeRecord updatePortfolio() {
		// Asks only for the current state, then loads every field from the reply.
		EyeRecord response = get("loadPortfolio", "onlyCurrent", true);
		loadPortfolio(response);
		return response;
	}
	@Override
	protected void addToMenu(EyeMenu menu) {
		new EyeMenuItem("Switch Portfolio", menu) {
			@Override public void actionPerformed(ActionEvent e) {
				SimLoginDialog.create();
			}
		};
		new EyeMenuItem("Portfolio Overview", menu) {
			@Override public void actionPerformed(ActionEvent e) {
				// Apart from Switch Portfolio and Show Trades, the menu actions report and stop
				// when not connected.
				if (! isConnected()) {
					ServiceEnv.report("Must be connected to show your account overview.");
				} else 
					showAccountDetails();
			}
		};
		new EyeMenuItem("Copy private key to clipboard", menu) {
			@Override public void actionPerformed(ActionEvent e) {
				if (! isConnected()) {
					ServiceEnv.report("Must be connected to copy private key");
				} else {
					copyPrivateKey();
				}
			}
		};

		new EyeMenuItem("Show Trades", menu) {
			@Override public void actionPerformed(ActionEvent e) {
				showTable("retrieveTrades", "orders", 600, 600);
			}
		};
		menu.addSeparator();


		new EyeMenuItem("Leave Portfolio", menu) {
			@Override public void actionPerformed(ActionEvent e) {
				if (! isConnected()) {
					ServiceEnv.report("Must be connected to leave a portfolio");
					return;
				}
				if (SwingRenderingService.get().confirmDialog("Leave Portfolio", "Are you sure you want to leave " + getPortName() + "?")) { 
				  // The server call runs on a worker, and the root view reloads once it returns.
				  getAndReload("leave");
				}
			}
		};
		new EyeMenuItem("Delete Portfolio", menu) {
			@Override public void actionPerformed(ActionEvent e) {
				if (! isConnected()) {
					ServiceEnv.report("Must be connected to delete a portfolio");
					return;
				}
				if (SwingRenderingService.get().confirmDialog("Delete Portfolio", "Are you sure you want to delete " + getPortName() + "?")) { 
				  getAndReload("delete");
				}
			}
		};
		new EyeMenuItem("Clear Portfolio", menu) {
			@Override public void actionPerformed(ActionEvent e) {
				if (! isConnected()) {
					ServiceEnv.report("Must be connected to clear a portfolio");
					return;
				}
				if (SwingRenderingService.get().confirmDialog("Clear Portfolio", "Are you sure you want to clear " + getPortName() + "?")) {
				  getAndReload("clear");
				}
			}
		};
	}
	private void copyPrivateKey() {
		// Only loadPortfolio sets code, so null means no portfolio has been loaded.
		if (code == null) {
      throw new UserException("Must be connected to copy private code", true);
    }
  	ClipboardUtil.copyToClipboard(code);
  	ServiceEnv.report("<HTML> We've copied your secret portfolio key to the clipboard so you can share the  <b>" + getPortName() + "</b> portfolio with others");
  }
	private StockOrder createStockOrder(RequestOrder myOrder, boolean isExit) {
  	StockOrder stockOrder = new ClientOrder();
		stockOrder.setTickerId(myOrder.getTickerId());
		stockOrder.setPrice(myOrder.estimatePerShare);
		stockOrder.setShares(myOrder.getShares());
		stockOrder.setDate(myOrder.getDate());
		stockOrder.setPortfolio(getPortName());
		// The request records the same price as the stock order, so both agree on what was paid.
		myOrder.setPrice(myOrder.estimatePerShare);
		if (isExit) {
		  // Exit orders store negated shares: selling 10 long shares becomes -10, and covering -10
		  // short shares becomes 10.
		  stockOrder.setShares(stockOrder.getShares() * -1);
		  stockOrder.setType("EXIT");
		} else {
		  stockOrder.setType("ENTER");
		} 
		// Validation runs before the pending date is applied, so it checks the order under the
		// request's own date.
		stockOrder.validate();
		if (myOrder.isPending()) {
			stockOrder.setPending(true);
			stockOrder.setDate(FinanceUtil.getNextMarketOpenDate());
		}

		// The balance changes before the put, so the server receives the post-trade cash.
		buyingPower += stockOrder.getBuyingPowerChange();
		EyeTable table = OrderService.get().toTable(ListUtil.create(stockOrder));
		EyeRecord params = new EyeRecord(table);
		params.set("buyingPower", buyingPower);
		HttpConnectionService.get().put("PortfolioWorld/addOrders", params, null);
		myOrder.state = RequestOrder.State.done;
  	return stockOrder;
  }
	private void fillInRealtimePrice(
			final TickerService.Ticker ticker,
			final Callback<RequestOrder> callback, final RequestOrder order,
			final boolean isBuy) {
		// Both NaN and zero fail this test, so only a positive override skips the real-time
		// lookup.
		if (overrideNextPrice > 0) {
			order.estimatePerShare = overrideNextPrice;
			assert order.estimatePerShare > 0;
			order.setDate(overrideNextDate);
			callback.call(order);
			// Cleared after the callback so the override applies to exactly one order.
			overrideNextPrice = Double.NaN;
			overrideNextDate = null;
		} else {
			new EyeWorker() {
				@Override
				protected void doInBackground() {
					// When this is no longer the live brokerage, the worker, done and
					// handleThrowable all return early, so no callback runs.
					if (!BrokerageService.isLive()) {
						return;
					}
					// Only buys are checked against the outlaw rules, using the current time.
					if (isBuy) { 
						String err = OutlawedService.get().checkBuyOrShort(ticker, new Date());
						if (err != null) {
							throw new UserException(err, true);
						}
					}
					try {
						double realTimePrice = TickerService.get().getRealTimePrice(ticker);
						order.estimatePerShare = realTimePrice;
					} catch (Throwable e) {
						Log.info(e);
						throw new UserException("<HTML>I'm sorry, Alder Finance does not have real time price data for "
								+ ticker.getHtmlLabel() + " so we cannot simulate a trade.", true);
					}
				}
				@Override
				protected void done() {
					if (!BrokerageService.isLive()) {
						return;
	        }
					assert order.estimatePerShare > 0;
					boolean isMarketsOpen = FinanceUtil.isMarketHours();
					// A non-null override replaces the market-hours check for tests.
					if (OVERRIDE_MARKET_IS_OPEN != null) {
						isMarketsOpen = OVERRIDE_MARKET_IS_OPEN;
					}
					// If the market is closed, declining the dialog throws and no callback is
					// made. Accepting marks the order pending, and it is dated to the next open
					// when the stock order is created.
					if (!isMarketsOpen) {
						if (JOptionPane.showConfirmDialog(S.frame,
								"The market is currently closed. Do you want to put in a pending order instead?", "Pending Market", JOptionPane.YES_NO_OPTION) !=
								JOptionPane.YES_OPTION) {
							throw new UserException("Canceled order request", true);
						}
						order.becomePending();
					}
					callback.call(order);
				}
				@Override
				protected void handleThrowable(Throwable e) {
					if (!BrokerageService.isLive()) {
						return;
					}

	        // Errors reach the caller through onError rather than call.
	        callback.onError(e);
        }

			}.execute();
		}
  }
	private EyeRecord get(String name, Object...args) {
		// Every request goes under the PortfolioWorld path, and args become request parameters
		// through createParams.
		return HttpConnectionService.get().get("PortfolioWorld/" + name,
				HttpConnectionService.createParams(args));
	}
	private void getAndReload(final String key, final Object...args) {
		new EyeWorker() {
			@Override
			protected void doInBackground() {
				SimBrokerageService.this.get(key, args);
			}
			@Override
			protected void done() {
				S.root.reload(true);
			}
		}.execute();
  }
	private boolean hasPortfolio() {
		EyeRecord response = get("hasPortfolio");
		return response.requireBoolean("result");
  }
	private EyeRecord put(String name, String string, Object... args) {
	  return HttpConnectionService.get().put("PortfolioWorld/" + name , string, HttpConnectionService.createParams(args));
  }
  /**
   * Results are fetched on the worker thread and the table is rendered in done.
   */
  private void showTable(final String request, final String key, final int width, final int height) {
		new EyeWorker() {
			EyeRecord results;

			@Override protected void doInBackground() { 
				results = SimBrokerageService.this.get(request);
			}
			@Override
			protected void done() {
				// The key selects which table in the reply to render, such as overview or orders.
				EyeTable table = results.require(key);
				HtmlRepresenter html = new HtmlRepresenter();
				html.append(table);
				FxWebView browser = new FxWebView();
				browser.setHtml(html.toHtml());
				browser.showInBalloon(width, height);
			}
		}.execute();
	}
  private void tryHasPortfolio() {
		// Runs under the init key through runLazy. Any failure is reported to admins and leaves
		// the service disconnected.
		runLazy("init", new Runnable() {
			@Override
			public void run() {
				try {
					boolean has = hasPortfolio();
					if (hasPortfolio()) {
						updatePortfolio();
					}
					setConnected(has);
				} catch (Throwable e) {
					ServiceEnv.adminReport(e);
					setConnected(false);
				} 
			}
		});
	}
}
