/*
 * Models a watchlist page: it builds the editable parts of a watchlist record and starts its
 * evaluation. createScaffold adds two screener reference lists (one whose screeners must all
 * match, one where any match excludes), a ticker blacklist and the ticker map. createStrategy
 * builds the root term, and onNewRecord then seeds it with a default boolean filter term, so the
 * strategy must exist before a new record is set up. Blacklist edits, whether made in the list or
 * through neverBuy, strip those tickers from the inherited whitelist. doFirstUpdate sends the
 * initial update request through the account data service.
 */
package eye.page.stock;

import eye.client.service.stock.EqClientAuthService;
import eye.client.yaml.HasAccountDataService;
import eye.prop.OpType;
import eye.service.stock.TickerService;
import eye.transfer.EyeType;
import eye.util.collection.ListUtil;
import eye.vodel.common.DateVodel;
import eye.vodel.event.ValueChangeEvent;
import eye.vodel.page.Env;
import eye.vodel.page.PageVodel;
import eye.vodel.term.Ops;
import eye.vodel.term.RootTermVodel;
import eye.vodel.term.StrategyVodel;
import eye.vodel.term.TermVodel;
import eye.vodel.term.ValueTermVodel;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Future;

public class WatchlistPage extends HasWatchMapPage<WatchSummaryVodel> {

    /**
     * Static, so one value is shared by every page instance; it is reassigned from the account's
     * debugging flag each time createSummary runs.
     */
    public static boolean FOLLOW_WITH_SIMULATOR;

    public RefListVodel inFilters;
    public RefListVodel outFilters;
    public TickerListVodel blacklist;

    public WatchlistPage() {
        super();
        setType("Watchlist");
        dataPath = "Watchlist";
        setLabel("New");
    }

    @Override
    protected void conf(Env env, Mode mode) {
        super.conf(env,mode);

        // Sets the environment's data service to a watchlist one after the inherited configuration
        // has run.
        env.setDataService(new WatchlistDataService());
    }

    @Override
    public void doFirstUpdate(Future result) {
        // A record that failed to load gets no initial update.
        if (errorOnLoad) {
            return;
        }

        // Saved records always request an 'init' update. A new record does so only once it has at
        // least one must-match screener, so a blank new watchlist sends nothing.
        if (!isNewRecord() || inFilters.size()>0) {
            HasAccountDataService.get().update(result, null, "init", null);
        }

    }

    @Override
    public void doUpdateChildPage(HasAccountPage child) {
        // Screener pages opened from a watchlist get scoringMonths set to zero.
        if (child instanceof PickFilterPage) {
            ((PickFilterPage) child).scoringMonths = 0;
        }
    }

    @Override
    public EyeType getRecordType() {
        return EyeType.watchlist;
    }

    public boolean hasContent() {

        // True when there is at least one must-match screener or at least one whitelisted ticker;
        // the exclusion screeners and the blacklist alone do not count.
        return inFilters.size() > 0 || whitelist.size()>0;
    }

    @Override
    public boolean isHomeFor(PageVodel page) {
        return (page instanceof PickFilterPage) || super.isHomeFor(page);
    }

    @Override
    public boolean isInPast() {
        // The page counts as being in the past whenever an as-of date has been set, whatever that
        // date is.
        DateVodel date = (DateVodel) Env.require("as-of-date");
        return date.getValue() != null;
    }

    @Override
    public void neverBuy(String id) {
        TickerService.Ticker ticker = TickerService.get().getTickerById(id);
        // Adding the ticker and firing the change runs the blacklist handler from createScaffold,
        // which removes the ticker from the whitelist before the account is marked for reload.
        blacklist.addValue(ticker);
        blacklist.maybeFireValueChange(false);

        accountNeedsReload();
    }

    @Override
    public void onLoadRecord() {
        super.onLoadRecord();

        // The filter and score terms can only be found once the record is loaded, and either may
        // be absent, hence the null checks.
        TermVodel filter = (TermVodel) Env.get("filter");
        if (filter != null) {
            filter.setToolTip("Filter used to determine if a security should be included in your results");
        }

        TermVodel score = (TermVodel) Env.get("score");
        if (score != null) {
            score.setToolTip("Custom return score applies to all securities in your watchlist.");
        }

    }

    @Override
    protected void createScaffold() {
        super.createScaffold();

        String helpText = "<p> Right click on a screener to go to it's definition.";

        // The ticker map is created first but added last, after the screener lists and the
        // blacklist.
        tickers = new WatchMapVodel("tickers");

        inFilters = add(new RefListVodel("inFilters", EyeType.pickFilter));
        inFilters.setLabel("Must Match ALL");
        inFilters.refLabel = "Selected Screeners";
        inFilters.emptyText = "click to add screeners...";
        inFilters.setToolTip("<HTML><h3>Add  stocks that belong "
                + "to ALL selected screeners. </h3> Click to add/remove screeners");
        inFilters.helpText = helpText;

        outFilters = add(new RefListVodel("outFilters", EyeType.pickFilter));
        outFilters.refLabel = "Blacklist Screeners";
        outFilters.setLabel("Blacklist stocks in ANY");
        outFilters.emptyText = "click to blacklist screeners...";
        outFilters.setToolTip("<HTML><h2> Your Watchlist will blacklist "
                + "securities that match <b>ANY</b> selected screener");
        outFilters.helpText = helpText;


        blacklist = new TickerListVodel("blacklist");
        blacklist.setLabel("Blacklisted stocks (we never want to buy  'em)");
        blacklist.inputLabel = "Never buy these securities";
        blacklist.emptyText = "click to blacklist stocks...";
        add(blacklist);


        // blacklisted tickers are dropped from the whitelist
        blacklist.addValueChangeHandler(new ValueChangeEvent.ValueChangeHandler() {

            @Override
            public void onVodelChange(ValueChangeEvent event) {
                // Removes every blacklisted ticker from the whitelist's own list in place, so a
                // ticker cannot stay in both; this is skipped when ListUtil.hasContent reports the
                // whitelist as empty.
                if (ListUtil.hasContent(whitelist.getValue())) {
                    for (TickerService.Ticker bl : blacklist.getValue()) {
                        whitelist.getValue().remove(bl);
                    }
                }
            }
        });


        add(tickers);

        setInitialDocks("Buy Results");
    }

    @Override
    protected void createStrategy() {
        // The Ops service is required before the root term is built from Ops.WATCHLIST_ROOT.
        Env.get().requireService(Ops.class);

        strategy = new StrategyVodel();
        add(strategy);


        String watchlistTitle = "Evaluate Watchlist";
        screenRoot = new RootTermVodel("root", watchlistTitle, null, Ops.WATCHLIST_ROOT);


        strategy.add(screenRoot);
    }

    @Override
    protected WatchSummaryVodel createSummary() {

        // Evaluated each time a summary is created, so the static flag reflects the account in use
        // at that moment.
        FOLLOW_WITH_SIMULATOR = EqClientAuthService.get().isDebuggingAccount();
        return new WatchSummaryVodel();
    }

    @Override
    protected void onNewRecord() {
        // special filter - call it out
        ValueTermVodel filterExp = new ValueTermVodel(OpType.boolOp);
        // A new record starts with a non-local boolean term named 'filter' set to true, which
        // onLoadRecord later finds by that name to set its tooltip. It is added to screenRoot
        // before the superclass setup runs.
        filterExp.setName("filter");
        filterExp.setToolTip("Filter used to determine if a security should be bought");
        filterExp.setLocal(false);
        filterExp.setValue(true, false);
        screenRoot.add(filterExp);

        super.onNewRecord();

    }
}
