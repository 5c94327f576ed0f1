package eye.page.stock;

import eye.client.service.stock.EqClientAuthService;
import eye.service.AuthService;
import eye.transfer.EyeType;
import eye.vodel.backtest.BacktestListVodel;
import eye.vodel.page.Env;
import eye.vodel.page.PageVodel;
import eye.vodel.term.PageSummaryVodel;

/** user activity in a PortService frame. Home page is a holding page */
public class HoldingPage extends HasWatchMapPage {
    public BacktestListVodel backtests; // replaces backtest graph on
                                        // currentSec

    {
        dataPath = "Holding";
        setInitialDocks("Results Welcome");
    }

    /**
     * Switching accounts sets the credentials, logs out without leaving a page, then opens a new
     * holding page.
     */
    public static void configureAccount(String account, String pass) {
        AuthService.get().setUserName(account);
        AuthService.get().setPassword(pass);
        Env.get().logOut(false);
        assert Env.getPage() == null;
        new HoldingPage().run();
    }

    /** can't support changes without mucking with DataService since name is used
     * for searching */
    @Override
    public void accountNeedsReload() {
    }

    @Override
    public void canLeavePage(Runnable continuation) {
        // Leaving is never blocked; the continuation runs at once.
        continuation.run();
    };

    @Override
    public String getLabel() {
        // Label always comes from the auth service, ignoring any label set on the page.
        return EqClientAuthService.get().getUserLabel();
    }

    @Override
    public EyeType getRecordType() {
        return EyeType.holding;
    }

    /** the holding page is home for every page */
    @Override
	public boolean isHomeFor(PageVodel p) {
		return true;
	}

	@Override
    public boolean isInPast() {
		return false;
	}

    @Override
    public boolean isNewRecord() {
        // The holding page is never treated as a new record, so isTrading depends only on
        // browsing.
        return false;
    }

    /** T0D0 - add to never buy list */
    @Override
    public void neverBuy(String ticker) {
    }

    @Override
	public void onLoadRecord() {
		super.onLoadRecord();
	}

	@Override
	protected void conf(Env env, Mode mode) {
		super.conf(env, mode);
		// Installs a holding-specific data service after the parent's configuration.
		env.setDataService(new HoldingDataService());
	};

	@Override
    protected void createScaffold() {
		super.createScaffold();
		setLabel(EqClientAuthService.get().getUserLabel() + "'s account");
		setName("My Holding");
		tickers = add(new HoldingMapVodel());
		backtests = add(new BacktestListVodel());
	}

	@Override
    protected PageSummaryVodel createSummary() {
		// No summary, so the parent skips adding one and skips the default label.
		return null;
	}

}
