/*
 * Builds the action popup for one selected row of a watch map, choosing buttons from the row's
 * "action" signal. doBegin turns that action into a Signal and reads the position type before the
 * base popup runs. addButtons then reads the row's ticker label, row id, reasons and pick id, and
 * passes control to enter, exit or hold. Most buttons are SignalButtons: they send the signal to
 * the editor data service in the background, then either report the server's message or run their
 * own doFinish. When a live brokerage holds the position, brokerage enter and exit buttons take
 * the place of the plain sell button.
 */
package eye.swing.pick;

import eye.page.stock.EditorDataService;
import eye.page.stock.EyeRef;
import eye.page.stock.HasWatchMapPage;
import eye.page.stock.HoldingPage;
import eye.page.stock.NavService;
import eye.page.stock.OrderVodel;
import eye.page.stock.RefVodel;
import eye.page.stock.TickerListVodel;
import eye.page.stock.WatchlistPage;
import eye.service.ServiceEnv;
import eye.service.integration.BrokerageService;
import eye.service.stock.EyePosition;
import eye.service.stock.PositionService;
import eye.service.stock.Signal;
import eye.service.stock.SignalReason;
import eye.service.stock.TickerService;
import eye.swing.ColorService;
import eye.swing.EyeButton;
import eye.swing.EyeServerButton;
import eye.swing.LazyAction;
import eye.swing.S;
import eye.swing.Styles;
import eye.swing.SwingRenderingService;
import eye.swing.stock.ImportStockDialog;
import eye.swing.strack.SecView;
import eye.swing.treemap.WatchMapView;
import eye.swing.widget.EyePanel;
import eye.swing.widget.MigPanel;
import eye.transfer.EyeData;
import eye.transfer.EyeType;
import eye.util.logging.Log;
import eye.util.swing.EyeTitledBorder;
import eye.util.swing.ImageUtil;
import eye.vodel.page.Env;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.swing.JLabel;

import net.miginfocom.layout.CC;
import net.miginfocom.layout.LC;

public class WatchMapPopup extends TickerMapPopup<WatchMapView> {

	/**
	 * Parsed in doBegin from the row's "action"; addButtons and createOverview branch on it, so
	 * doBegin must run first.
	 */
	Signal status;
	private String tickerLabel;
	private EyeButton buy;
	Long pickId;
	private String[] reasons;
	/**
	 * True only when the row's "position-type" equals the Short type name; a missing or other type
	 * counts as long. It switches labels to "Short" and "Cover".
	 */
	boolean shorted;
	private final EditorDataService data = (EditorDataService) Env
			.getDataService();
	private final HasWatchMapPage page = (HasWatchMapPage) Env.getPage();

	/**
	 * Read by hold to choose between the sell-by-signal button and the simulator trade button.
	 */
	boolean inBrokerageWatchlist;
	private EyeButton sell;

	public WatchMapPopup(WatchMapView view) {

		super(view);
	}

	@Override
	public void buy() {
		// Created lazily, so buy() works even when enter has not laid the button out. The null
		// event then goes through SignalButton.actionPerformed like a click.
		if (buy == null) {
			createBuy();
		}

		buy.actionPerformed(null);
	}

	public void createBuy() {
		// On success (a null server message), registers the buy for this row on the view's vodel.
		buy = new SignalButton(Signal.buy) {
			@Override
			protected void doFinish() {
				registerBuy();
			}
		};
	}

	@Override
	public void doBegin() {
		// A row without an action is reported to admin and the popup is cancelled before
		// super.doBegin, so no buttons are built for it.
		HashMap value = (HashMap) getPage().tickers.getValue();
		String action = (String) value.get("action");
		if (action == null) {
			ServiceEnv.adminReport("We got a null action from "+value);
			cancel();
			return;
		}

		status = Signal.parse(action);
		String positionType = (String) value.get("position-type");
		if (EyePosition.Type.Short.name().equals(positionType)) {
			shorted = true;
		} else {
			shorted = false;
		}
		super.doBegin();
	}

	public void enter(MigPanel popup) {

		// Removes the row from the view and tells the page never to buy this ticker before the
		// server call starts. Its doFinish only restarts the update timer.
		SignalButton neverBuy = new SignalButton(Signal.neverBuy) {		
			public void actionPerformed(ActionEvent e) {
				view.removeSelected();
				((HasWatchMapPage) Env.getPage()).neverBuy(tickerId);
				super.actionPerformed(e);
				
			}
			@Override
			protected void doFinish() {
				S.updateTimer.restart();
			}
			
			 	// Unlike SignalButton's version, this sends the signal even when the watchlist id
			 	// is not positive.
			 	@Override
				protected String doInBackground() {
					Long id = getWatchlistId();
					return data.processSignal(id, signal,
							tickerId, tickerLabel, pickId);
				}
			 
			
		};
		confButton(neverBuy, Signal.neverBuy, tickerLabel);
		wrapColoredButton(popup, neverBuy, ColorService.redBackground);
		// A live brokerage offer replaces the plain buy button. Otherwise the buy button is
		// labelled with the current status.
		if (offerBrokerageEnter()) {
			enterBrokerage(popup, false);
		} else {
			createBuy();
			confButton(buy, status, tickerLabel);
			wrapColoredButton(popup, buy, ColorService.greenBackground);
		}
	}

	public void exit(MigPanel popup) {
        List blacks = new ArrayList();
        // Each reason is sorted three ways: a string matching the EyeData id pattern becomes a
        // record ref (an unresolved ref only flags the nav service for update), the trading-model
        // reason becomes the current trading model ref, and anything else becomes a text label in
        // moreInfo.
        for (String id : reasons) {
        	if (EyeData.id.matches(id)) {
        		EyeRef ref = NavService.get().ensureRef(Long.parseLong(id));
        		if (ref==null) {
        			NavService.get().needsUpdate=true;
        		} else {
        			blacks.add(ref);
        		}
        	} else if (SignalReason.tradingmodel.equals(id)) {
        		RefVodel vodel = (RefVodel) Env.require("tradingModel");
        		blacks.add(vodel.getValue());
        	} else { 
        		String label = SignalReason.getLabel(id);
        		moreInfo.add(new JLabel(label));
        	}
        }
        // Any blacklisting ref is shown as a link button that navigates to it. Whitelisting is
        // offered only when no ref blacklists the ticker.
        if (blacks.size() >0) {
        	MigPanel worksheets = new MigPanel(new LC().width("300px:300px:500px").wrapAfter(2));
        	worksheets.setBorder(new EyeTitledBorder("Blacklisted by"));
        	moreInfo.add(worksheets);
        	for (final EyeRef node : (List<EyeRef>) blacks) {
    			EyeButton skL = new EyeButton() {
    				public void actionPerformed(ActionEvent ae) {
    					NavService.get().goForward(node);
    				}
    			};
    			skL.setButtonStyle(3);
    			skL.setText(node.recordLabel);
    			skL.setToolTipText("<HTML><div width=400px>"+node.recordDescription);
    			worksheets.add(skL);
        	}
        } else {
			SignalButton whitelist = new SignalButton(Signal.whitelist) {

				@Override
				protected void doFinish() {
					// After a successful whitelist, the row's action is set to hold locally. On a
					// watchlist page the ticker is also appended to the whitelist vodel.
					getPage().tickers.updateById(rowId, "action",
							Signal.hold.name());
					
					if (page instanceof WatchlistPage){
					   TickerListVodel white =((WatchlistPage) page)
							.whitelist;
					   
					   white.addValue(TickerService.get().getTickerById(tickerId));
					   
					   white.maybeFireValueChange(false);
					}

				}

			};
			confButton(whitelist, Signal.whitelist, tickerLabel);
			wrapColoredButton(popup, whitelist, ColorService.greenBackground);
        }

		// The brokerage exit button is placed at cell (1,0) of the popup.
		if (offerBrokerageExit()) {
			enterBrokerage(popup, true);
			exitBrokerage(popup, 1);
		} else {
			sell = new SignalButton(Signal.sell) {

				@Override
				protected void doFinish() {
					view.removeSelected();
					page.accountNeedsReload();
				}

			};
			confButton(sell, status, tickerLabel);
			wrapColoredButton(popup, sell, ColorService.redBackground);
		}

	}

	 
	public void registerBuy() {
		((WatchMapView) view).vodel.registerBuy(rowId);
	}

	@Override
	public boolean run() {
		return false;
	}

	 

	/**
	 * The parameter named sell can be any button; it is wrapped in the given background with a
	 * black foreground.
	 */
	public void wrapColoredButton(MigPanel popup, EyeButton sell, Color c) {
		EyePanel newsellWrap = sell.wrap(c,Color.black);
		popup.add(newsellWrap);
	}
	
	@Override
	protected void addButtons(MigPanel popup) {
		// The row must carry a numeric "PickId"; longValue is called on it directly.
		HashMap value = (HashMap) getPage().tickers.getValue();
		tickerLabel = (String) value.get("Ticker");
		rowId = value.get(TickerService.ROW_ID);
			 
		reasons = (String[]) (String[])value.get("reason");
		pickId = ((Number)value.get("PickId")).longValue();
		
		
		if ((status.isEnter() || status.isExit())) {
			// An unsaved page shows a message instead of enter or exit buttons, and a hold on an
			// unsaved page gets no hold buttons. The chart link below is added in every case.
			if (Env.getPage().isNewRecord()) {
				JLabel noBuy = new JLabel(
						"You must save before you buy/sell");
				noBuy.setFont(Styles.Fonts.input);
				popup.add(noBuy);
			} else if (status.isEnter()) {
		     	enter(popup);
			} else if (status.isExit()) {
		          exit(popup);
			}
		} else if (status==Signal.hold && !Env.getPage().isNewRecord()){
			hold(popup);
		} 
		EyeButton charts = new EyeButton("View chart") {
			public void actionPerformed(ActionEvent ae) {
				WatchMapPopup.this.hide();
				view.gotoPick();
			}
		};
		popup.add(charts.actionWrap(EyeType.stockPick.name(),ColorService.hyperlink),new CC());

	}

	 
	@Override
	protected void createOverview(EyePanel overview) {
		// Exits prefix the company with "Sell " (or "Cover " when shorted) in red. A buy signal
		// prefixes it with "Buy " or "Short " in green. Any other status keeps the plain name in
		// black.
		SecView info = ((SecView) SwingRenderingService.get().ensureWidget(page.currentSec));
		if (status.isExit()){
			String sell = "Sell ";
			if (shorted) {
				sell = "Cover ";
			}
			info.company.setText (sell+ticker.getCompany());
			info.company.setForeground(ColorService.redText);
		} else if (status == Signal.buy) {
			info.company.setText(getBuyLabel()+ticker.getCompany());
			info.company.setForeground(ColorService.greenText);
		} else {
			info.company.setForeground(Color.black);
		}
		overview.add(info);
		 addPositionInfo(overview);
		
	}

	@Override
	protected String getBuyLabel() {
		if (shorted) return "Short ";
		return "Buy ";
	}

	protected Long getWatchlistId() {
		return Env.getPage().getRecordId();
	}

	protected String getWatchlistLabel() {
		return Env.getPage().getLabel();
	}

	/**
	 * True only when the brokerage service exists and is live, a position exists, and the
	 * position's brokerage label equals the service's label. A mismatch is logged and treated as
	 * no offer.
	 */
	protected boolean offerBrokerageExit() {
		BrokerageService brokerage = BrokerageService.get();
		if (brokerage == null || !BrokerageService.isLive()) {
			return false;
		}

		final EyePosition position = getPosition();
		if (position == null) {
			return false;
		} else {
			boolean same = position.getBrokerage().equals(brokerage.getPosLabel());
			if (!same) {
				Log.warning("brokerage is not same account "+position.getBrokerage()+ " vs "+brokerage.getPosLabel());
			}
			return same;
		}

	 
	}


	/**
	 * Callers reach this only after offerBrokerageExit returned true, which is why brokerage is
	 * used without a null check here. A null position adds nothing.
	 */
	private void exitBrokerage(MigPanel popup, int row) {
		BrokerageService brokerage = BrokerageService.get();
		final EyePosition position = getPosition();
	 
		if (position == null) {
			return;
		}
			EyeButton button = new EyeButton(
					position.getPositionType().emitSellButton(false)+tickerLabel) {
				public void actionPerformed(ActionEvent ae) {
					new BrokerageExit(WatchMapPopup.this, position).display();
				}
			};
			// While the brokerage is not ready, the button stays disabled and a connection is
			// started. It is disabled again, with a tooltip, whenever canBuyOrSell is false.
			if (!brokerage.isReady()) {
				button.setEnabled(false);
				brokerage.connect();
			}

			 popup.setOpaque(true);
			button.asRaised();
			button.setIcon(ImageUtil.getScaledIcon(brokerage.getIcon(),20,20));
			popup.add(button, new CC().cell(row,0).grow());
			if (!BrokerageService.get().canBuyOrSell()) {
				button.setEnabled(false);
				button.setToolTipText("Cannot sell when the market is closed");
			}
		 
	}

	/**
	 * Holding offers one of three sells: the brokerage exit when offerBrokerageExit holds, a
	 * server userSell when the ticker is not in the brokerage watchlist, or a simulator trade on a
	 * holding page. A brokerage enter button can be added after any of them.
	 */
	private void hold(MigPanel popup) {
		if (offerBrokerageExit()) {
			enterBrokerage(popup, true);
			exitBrokerage(popup, 1);
		} else if (!inBrokerageWatchlist) {
			SignalButton neverBuy = new SignalButton(Signal.userSell) {

				@Override
				protected void doFinish() {
				}

				@Override
				protected void done(String msg) {
					SwingRenderingService.get().report(msg);
					if (msg.contains("whitelist")) {
						if (page.whitelist != null && page.whitelist.isRendered()) {
							TickerListVodel whitelist = page.whitelist;
							whitelist.removeValue(TickerService.get().getTickerById(tickerId));
							whitelist.maybeFireValueChange(false);
							page.accountNeedsReload();
						}
					} else {
						if (page instanceof WatchlistPage){
							TickerListVodel black =((WatchlistPage) page).blacklist;
							
							black.addValue(TickerService.get().getTickerById(tickerId));
							   black.maybeFireValueChange(false);
							
					}
					
					}view.removeSelected();
					
					S.updateTimer.restart(6000);
				}
				 
			};
			confButton(neverBuy,
					Signal.userSell, tickerLabel);
			neverBuy.setToolTipText("Sell " + tickerLabel
					+ " either by removing it from the whitelist or blacklisting it");

			wrapColoredButton(popup, neverBuy,
					ColorService.redBackground);
		} else if (getWatchlistLabel().startsWith("Simulator")
				&& Env.getPage() instanceof HoldingPage) {

			String label = shorted ? "Cover" : "Sell";

			EyeButton sell = new EyeButton() {
				public void actionPerformed(ActionEvent ae) {
					WatchMapPopup.this.cancel();
					new LazyAction() {
						public void run() {

							OrderVodel order = OrderVodel
									.ensureNewImportOrder();
							order.ticker.setValue(tickerId,false);
							// Negating the held shares builds the closing order: a position of 100
							// shares becomes an order of -100, and a short of -50 becomes +50.
							order.shares.setValue(
									PositionService
											.get()
											.getPosition(tickerId)
											.getShares()* -1, false);
							new ImportStockDialog().display();
						}
					};

				}
			};
			confButton(sell, Signal.userSell, tickerLabel);
			sell.setText(label);
			sell.setToolTipText(label + " " + tickerLabel + " by adding a trade");
			wrapColoredButton(popup, sell, ColorService.redBackground);
		}

		if (offerBrokerageEnter()) {

			enterBrokerage(popup, false);
		}

	}

	 

	  /**
	   * Server-backed button for one Signal. actionPerformed marks the account for reload before
	   * the base class starts the work, then updates crumbs and hides the popup. The result
	   * reaches done, which chooses between reporting and doFinish.
	   */
	  public abstract class SignalButton extends EyeServerButton<String> {

		Signal signal;
		String message;

		public SignalButton(Signal signal) {
			super();
			this.signal = signal;
		}

		@Override
		public void actionPerformed(ActionEvent e) {

			S.updateTimer.check(3000);

			((HasWatchMapPage) Env.getPage()).accountNeedsReload();
			super.actionPerformed(e);
			getPage().crumbs.updateOnReload();

			WatchMapPopup.this.hide();
		}
			 

		protected abstract void doFinish();

			@Override
			protected String doInBackground() {
				// A non-positive watchlist id skips the server and returns null. done treats null
				// as success, so doFinish still runs.
				Long id = getWatchlistId();
				 
				if (id>0){
				return data.processSignal(id, signal,
					tickerId, tickerLabel, pickId);
				} else {
					return null;
				}
			}

			@Override
			protected void done(String s) {
 
				S.root.docker.alertPanel.hideAlert();

				if (s != null)
					SwingRenderingService.get().report(s);
				else
					doFinish();

			}

	}


}
