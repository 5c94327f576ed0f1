/*
 * Base for brokerage integrations registered as a global service. Subclasses supply connecting,
 * ordering and account details, while this class keeps the connection flag, account name and
 * positions label. The static configure methods map a chosen display name to a concrete subclass
 * and replace any registered service of a mismatching class. Connection changes go through
 * setConnected, and the shared menu built by addMenu calls back into connect and
 * showAccountDetails.
 */
package eye.service.integration;

import eye.client.service.stock.ClientPositionService;
import eye.client.service.stock.EqClientAuthService;
import eye.page.stock.EyeRef;
import eye.service.EyeService;
import eye.service.ServiceEnv;
import eye.service.stock.EyePosition;
import eye.service.stock.TickerService;
import eye.service.stock.TickerTable;
import eye.swing.menu.EqMenuBar;
import eye.swing.menu.EyeMenu;
import eye.swing.menu.EyeMenuItem;
import eye.util.ExceptionUtil;
import eye.util.charactoristic.Callback;
import eye.vodel.page.Env;
import eye.vodel.service.RenderingService;

import java.awt.event.ActionEvent;

public abstract class BrokerageService extends EyeService {
	private boolean connected;
	public static final String BROKERAGE = "brokerage";
	public static final String TRADIER = "Tradier";
	public static final String IB = "Interactive Brokers";
	public static final String SIMULATOR = "Simulator";
	private String portName;
	/**
	 * Optional listener run after each connection flag change; it may stay null.
	 */
	public Runnable onConnectChanged;
	private String positionLabel;

	public BrokerageService() {
		// Sets inherited service flags: no lazy init, global, filed under the brokerage category.
		useLazyInit = false;
		globalService=true;
		catName=BROKERAGE;
	}

	@SuppressWarnings("unchecked")
	public static <X extends BrokerageService> X configure (Class<X> name) {
		// Reuses a registered service whose class is the requested one or a subclass of it;
		// anything else found is removed first, then requireService supplies the requested class.
		BrokerageService service = ServiceEnv.get().getService(name);
		if (service != null && name.isAssignableFrom(service.getClass()))
			return (X) service;
		if (service != null)
			Env.get().removeService(service);
		return (X) Env.get().requireService(name);
	}
	public static void configure(String name) {
		// Student accounts always get the simulator, whatever name is passed.
		if (EqClientAuthService.get().isStudent()) {
			configure(SimBrokerageService.class);
			return;
		}
		// Null or the placeholder leaves the current service untouched; unknown names are only
		// reported to the admin and configure nothing.
		if (name == null || name.equals("not selected"))
			return;
		switch (name) {
		case TRADIER:
			configure(TradierService.class); break;
		case IB:
			configure(IBService.class); break;
		case SIMULATOR:
			configure(SimBrokerageService.class); break;
		case "Ally Invest":
			configure(TradeKingService.class); break;
		default:
			ServiceEnv.adminReport("brokerage not supported:"+name);
		}
	}

	protected void setConnected(boolean b) {
		// The flag is set before the listener runs, so the listener sees the new state.
		connected = b;
		if (onConnectChanged != null)
			onConnectChanged.run();
	}

	public void checkForAutoConnect() {}

	public static boolean exists () {
		BrokerageService brokerageService = get();
		// Being registered is not enough; the service must also report itself updated.
		return brokerageService != null && brokerageService.isUpdated();
	}
	public static BrokerageService get () {
		return Env.get().getService(BrokerageService.class);
	}
	public static boolean isLive() {
		BrokerageService service = get();
		return service != null && service.isConnected();
	}

	/** add the brokerage menu to the bar */
	final public EyeMenu addMenu (EqMenuBar bar) {
		EyeMenu bmenu = new EyeMenu("Brokerage");
		bar.add(bmenu);
		addToMenu(bmenu);
		return bmenu;
	}
	/** buy or sell from the brokerage */
	abstract public void checkBuy(TickerService.Ticker ticker, double price, Callback<RequestOrder> cb);
	abstract public void checkSell(EyePosition position, Callback<RequestOrder> cb);
	abstract public void connect();
	abstract public void disconnect();
	abstract public String getBrokerageId();
	public double getBuy() {
		String s = getSystemKey("buy");
		// Stored as a string system key and defaulting to 10000 when unset; setBuy(2500) stores
		// "2500.0", read back as 2500.0.
		return s==null? 10000: Double.parseDouble(s);
	}
	public String getIcon() {return null;}
	public String getPortName() {
		return portName;	}
	protected void setAccount(String account) {
		portName = account;
		// For example, id "X" with account "A1" gives "X-A1 positions"; interning makes equal
		// labels share one string instance.
		positionLabel = getBrokerageId()+"-"+getPortName()+" positions";
		positionLabel = positionLabel.intern();
	}
	protected void setAccount(String account, String posLabel) {
		portName = account;
		positionLabel = posLabel;
		// With assertions enabled, a non-null custom label must end with " positions".
		assert positionLabel == null || positionLabel.endsWith(" positions") : positionLabel + " does not end with positions";
	}

	final public String getPosLabel() {
		return positionLabel;
	}

	public abstract String getShortName();
	public abstract String getSubtitle();
	public boolean isConnected() {return connected;}
	public boolean isSyncWatchlistSupported () {return false;}
	public void setBuy(double amount) {
		setSystemKey("buy", amount+"");
	}
	abstract public void showAccountDetails();
	abstract public void submitEnterOrder(RequestOrder order, Callback<RequestOrder> cb);
	abstract public void submitSellOrder(RequestOrder order, Callback<RequestOrder> cb);

	public void syncWatchlist(EyeRef eye, TickerTable tickerTableDef) {
		throw ExceptionUtil.throwUnsupported();
	}
	protected void addToMenu(EyeMenu bmenu) {

		new EyeMenuItem("Connect", bmenu) {
			public void actionPerformed(java.awt.event.ActionEvent e) {
				connect();
			}
		};
		new EyeMenuItem("Check Balance", bmenu) {
			public void actionPerformed(java.awt.event.ActionEvent e) {
				// Reports instead of opening account details while disconnected.
				if (!isConnected())
					ServiceEnv.report("Must be connected to your brokerage to check your balance.");
				else
					showAccountDetails();
			}
		};

		bmenu.addSeparator();
		new EyeMenuItem("Clear Positions", bmenu) {
			public void actionPerformed(ActionEvent e) {
				// Asks first, since positions only return by reconnecting and re-importing.
				if (RenderingService.get().ask("Are you sure you want to clear all your positions? \n You will have to connect to your brokerage again to re-import them"))
					ClientPositionService.get().clearPositions();
			}
		};
	}
	public boolean canBuyOrSell () {return true;}
	public void updatePrice(EyePosition pos, Runnable r) {}

	final public void ensureConnect () {
		// Repeated calls do not reconnect an already connected service.
		if (!isConnected())
			connect();
	}

	@Override
	protected void init() {
	}
}
