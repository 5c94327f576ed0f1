/*
 * Page for designing a stock pick: one security plus a reference to a trading model, with buy and
 * sell rules inherited from StrackPage. The ticker is kept on the page and pushed into the summary
 * by update, which also sets the page label. onNewRecord picks one of three setups, depending on
 * whether the trading model reference has a record id, record data, or neither. Changing the
 * trading model reruns the pick on a fresh copy of the page. The tear sheet is filled in later by
 * a pending task, from a rendered parent filter page if there is one, otherwise from the user's
 * own tear sheet.
 */
package eye.page.stock;

import eye.client.service.stock.EqClientAuthService;
import eye.client.yaml.StockPickDataService;
import eye.client.yaml.StrategyDatum;
import eye.transfer.EyeData;
import eye.transfer.EyeType;
import eye.util.logging.Log;
import eye.vodel.event.ValueChangeEvent;
import eye.vodel.event.ValueChangeEvent.ValueChangeHandler;
import eye.vodel.page.Env;
import eye.vodel.page.PageVodel;
import eye.vodel.term.TermVodel;
import eye.vodel.term.ValueTermVodel;

public class StockPickPage extends StrackPage {
   
    public final RefVodel tradingModel;
    /**
     * When true, createScaffold makes the summary's security and its symbol box read-only;
     * newInstance copies this flag.
     */
    public boolean readOnlyTicker = true;

    public StockPickPage() {
        super( "Pick", "Stock Pick Designer");
        dataPath = "StockPick";
        tradingModel = (RefVodel) add( new RefVodel( "tradingModel", EyeType.tradingModel));

        setInitialDocks("Results Overview"); 
        assert getLabel() != null;
    }

    /**
     * Applies the choices to both the strategy and the summary, then clears hasChoice.
     */
    public void applyChoices( EyeData choices) {
        strategy.applyChoices(choices);
        ((StockPickSummaryVodel) summary).applyChoices( choices);
        
        hasChoice = false;
    }

    /**
     * Leaving is never blocked; the continuation runs at once.
     */
    @Override
    public void canLeavePage(Runnable continuation) {
        continuation.run();
    }
    
    @Override
    public EyeType getRecordType() {
        return EyeType.stockPick;
    }
    
    @Override
    public String getTitle() {
        return getLabel() + " Stock Pick";
    }

    @Override
    public String getTradingModelLabel() {
        return tradingModel.getLabel();
    }

    @Override
    public boolean isNewRecord() {
        return false;
    }

    /**
     * The copy takes the ticker id from the summary's security, plus the trading model reference
     * and the read-only flag, so a rerun keeps the same security and model.
     */
    @Override
    public PageVodel newInstance() {
        StockPickPage result = (StockPickPage) super.newInstance();
        result.setTicker( ((StrackSummaryVodel)summary).sec.tickerId.getValue());
        result.tradingModel.copyFrom(tradingModel);
        result.readOnlyTicker = readOnlyTicker;
        return result;
    }

    /**
     * The label comes from the summary's symbol box and is pushed back through update before the
     * base load runs.
     */
    @Override
    public void onLoadRecord() {
        String label = ((StrackSummaryVodel)summary).sec.tickerName.getValue();
        assert label != null;
        update(label);
        setLabel(label);
        super.onLoadRecord();
    }
    
    public void update( String val) {
        setTicker( val);
        ((StockPickSummaryVodel)summary).updateFromPage();
    }

    @Override
    protected void conf( Env env, PageVodel.Mode mode) {
        super.conf(env, mode);
        env.setDataService( new StockPickDataService());
    }

    @Override
    protected void createScaffold() {
        super.createScaffold();
        
        ((StrackSummaryVodel) summary).sec.setReadOnly( readOnlyTicker);
        ((StrackSummaryVodel) summary).sec.tickerName.setReadOnly( readOnlyTicker);
        tearSheet.suffix= "Tear Sheet";
        loadTearSheet();
    }
    
    @Override
    protected void createStrategy() {
        super.createStrategy();
        strategy.saved = true;
    }

    @Override
    protected StockPickSummaryVodel createSummary() {
        // Registered while the summary is built. Any trading model change reruns on a duplicate of
        // this page, with its record cleared and marked dirty; this page itself is left as it is.
        tradingModel.addValueChangeHandler( new ValueChangeHandler() {

            public void onVodelChange( ValueChangeEvent event) {
                // rerun on a fresh copy of this page
                StockPickPage dupe = (StockPickPage)StockPickPage.this.newInstance();
                dupe.clearRecord();
                dupe.setDirty(true);
             
                dupe.run();
            }
            
        });
        return new StockPickSummaryVodel( "My Stock Pick");
    }

    /**
     * Loads the strategy stored in the trading model's record data. It then points the first buy
     * term, and the inner term of the sell rule, at the filter found in Env under filter. Without
     * such a filter it falls back to the buy-and-hold default. The asserts require createBuy and
     * createSell to have run.
     */
    protected void importFromPickFilter() {
        assert strategy.getChildren().contains(buyInto);
        assert strategy.getChildren().contains(sellOut);
        EyeData data = (EyeData) tradingModel.getRecordData().get("strategy");
        new StrategyDatum().load(strategy, data);
        TermVodel oldPickFilter = (TermVodel) Env.get("filter");
        if ( oldPickFilter != null) {
            ((ValueTermVodel) buyInto.getChild(0)).setValue(oldPickFilter, false);
            ((ValueTermVodel) sellOut.getChild(0).getChild(0)).setValue(oldPickFilter, false);     
        } else {
            createDefaultTradingModel();
        }
    }

    @Override
    protected void loadTearSheet() {
        // The page hash taken now lets the deferred task see that another page was opened
        // meanwhile and skip its work.
        final int hash = Env.getPageHash();
        
        NavService.get().addPending( new Runnable() {
            public void run() {
                if (hash != Env.getPageHash()) {
                    // the page changed in the meantime
                    return;
                }

                if (tearSheet.isEmpty()) {

                    // take the tear sheet from a rendered parent filter page
                    try {
                        HasAccountPage parent = NavService.get()
                                .getParentPage();
                        if (parent instanceof FilterPage) {
                            FilterPage fp = (FilterPage) parent;
                            if (fp.isRendered()) {
                                EyeRef ref = fp.tearSheet.getValue();
                                // An empty reference on the parent leaves the tear sheet empty, so
                                // the user fallback below applies.
                                if (ref == null || ref.isEmpty()) {
                                    // do nothing
                                } else {
                                    tearSheet.setValue(ref, false);
                                }
                            }
                        }
                    } catch (Throwable t) {
                        // A failure while reading the parent page is only logged; the fallback
                        // still runs.
                        Log.info(t);
                    }

                    // fall back to the user's tear sheet
                    if (tearSheet.isEmpty()) {
                        tearSheet.setValue(EqClientAuthService.get()
                                .getUserTearSheet(), false);
                    }
                }
                assert tearSheet.getValue() != null;
            }
        });
    }

    
    @Override
    protected void onNewRecord() {
        StockPickSummaryVodel sum = (StockPickSummaryVodel) summary;
        
        // Order of cases matters. A record id wins over record data, and the data service does the
        // loading. Record data imports a strategy after the base setup. With neither, a fixed
        // default symbol is used if no ticker is set, and a buy-and-hold model is built.
        if ( tradingModel.getRecordId() != null) {
            assert getTicker() != null;
            
            // load a tradingModel identified by its record id
            ((StockPickDataService) Env.getDataService())
            .loadFromTradingModel();
        } else if ( tradingModel.getRecordData() != null) {
            assert getTicker() != null;

            update( getTicker());
            
            super.onNewRecord();
            
            // load into a filter model
            importFromPickFilter();
        } else {
            if (getTicker() == null) {
                setTicker( "GE");
            }

            super.onNewRecord();
            createDefaultTradingModel(); 
            update( getTicker());
        }
        
        assert getTicker() != null;
        // Whichever branch ran, the summary is refreshed and the page is marked clean and up to
        // date.
        sum.update();
        setDirty( false);
        setOutOfDate( false);
        
        pageWatch.report("end setup from data");
    }

    /**
     * Labels the trading model as buy and hold and sets the first buy term to true.
     */
    private void createDefaultTradingModel() {
        // default to buy and hold
        tradingModel.getValue().recordName = "buyAndHold";
        tradingModel.getValue().recordLabel = "Buy and Hold";
        tradingModel.getValue().recordDescription = "<HTML>Buy the security and keep it forever...<br>"
            + " Click on <b> Buy and Hold </b> to change your trading model.</HTML>";
        ((ValueTermVodel) buyInto.getChild( 0)).setValue( true, false);
    }
}
