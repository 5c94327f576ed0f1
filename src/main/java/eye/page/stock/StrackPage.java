/*
 * Base page for a strategy-style tool, made of a summary holding the security, a StrategyVodel
 * with buy and sell root terms, and a results chart. createStrategy builds the strategy and both
 * roots, and createScaffold adds the chart. onNewRecord seeds the rules so that the sell rule is
 * the negation of a shared buy_criteria term. Both roots display mirrors of the summary's symbol
 * box. The current ticker is kept as a plain string on the page.
 */
package eye.page.stock;

import eye.prop.OpType;
import eye.util.DateUtil;
import eye.vodel.FieldVodel;
import eye.vodel.common.graph.TimeChartVodel;
import eye.vodel.event.DirtyVodelEvent;
import eye.vodel.event.DirtyVodelEvent.DirtyVodelHandler;
import eye.vodel.page.Env;
import eye.vodel.page.PageVodel;
import eye.vodel.term.Ops;
import eye.vodel.term.RootTermVodel;
import eye.vodel.term.StrategyVodel;
import eye.vodel.term.TermVodel;
import eye.vodel.term.ValueTermVodel;

import java.util.Calendar;
import java.util.Date;

/**
 * A page for a strategy-like tool with a security, buy and sell models and a
 * results graph.
 * <p> 
 * A <pre>StrackSummaryVodel</pre> holds the model for the common summary row.
 */

public abstract class StrackPage extends DataEditorPage<StrackSummaryVodel> {

    private String ticker;
    public FilterPage owner;
    public boolean hasChoice;
    public RootTermVodel buyInto;
    public RootTermVodel sellOut;
    public TimeChartVodel viewGraph;
    /**
     * Chart range bounds: both stay null until setDefaultDates fills them.
     */
    public Date initStartDate;
    public Date initEndDate;

    public StrackPage( String recordPage, String title) {
        setName( recordPage);
        if ( title == null) {
          title = getBlankLabel();  
        } 
        setLabel( title);
        
        // fill out docks
        setInitialDocks("Overview Tools");
    }
    
    
    /**
     * Appends a constant integer term as a child of the given term.
     */
    public static void addInt( TermVodel term, int value) {
        ValueTermVodel integer = new ValueTermVodel();
        integer.setValue( value, false);
        term.add( integer);
    }

    public String getTicker() {
        return ticker;
    }

    public abstract String getTradingModelLabel();
    
    public boolean isHomeFor( PageVodel other) {
        return other instanceof FormulaPage;
    }
    
    /**
     * A loaded buy criterion that arrives as a local term is renamed buy_criteria and made
     * non-local. Any sell leaf still pointing at the buy root is repointed to that child, which
     * restores the shape that onNewRecord builds.
     */
    @Override
    public void onLoadRecord() {
        super.onLoadRecord();
        setDefaultDates();        

        assert buyInto.getChildCount() == 1;
        TermVodel child = (TermVodel) buyInto.getChild(0);
        if (child.isLocal()) {
            child.setName("buy_criteria");
            child.setLocal(false);

            for (ValueTermVodel test : sellOut.getLeaves()) {
                if (test.getValue().equals(buyInto)) {
                    // so update it
                    test.setValue(child, false);
                }
            }
        }
    }

    public void setGraphsEnabled( boolean value) {
        viewGraph.setEnabled( value);
    }
    
    /**
     * Once the page has an id, the owning filter page's trading model is pointed at this page.
     */
    public void setRecordId( Long id) {
        super.setRecordId( id);
        if (id != null) {
            if (owner != null) {
                owner.getTradingModel().setValue( new EyeRef( this), false);
            }
        } 
    }

    public void setTicker( String ticker) {
        this.ticker = ticker;
    }
    

    
    protected void createBuy() {
        
        // The summary must already exist, because the mirror is taken from its symbol box.
        FieldVodel tickerRef = createSecurityMirror();
        tickerRef.setLabel("Buy");
        buyInto = new RootTermVodel("buyAfter", "Buy Model Editor",
                tickerRef, Ops.BUY_ROOT);
        buyInto.setToolTip("When to buy your security");
        strategy.add(buyInto);
    }
    
    protected void createGraphs() {
        viewGraph = TimeChartVodel.createGraph("view",
                "Results", new Date(), new Date());
        viewGraph.setType( "StockChart");
        // Must run after the chart exists, because it writes viewGraph.range.
        setDefaultDates();

        // disable graphs while the page is dirty
        addDirtyVodelHandler( new DirtyVodelHandler() {
            
            public void onDirty( DirtyVodelEvent event) {
                setGraphsEnabled( false);
            }
            
            public void onClean( DirtyVodelEvent event) {
                setGraphsEnabled( true);
            }
                
        });
        add(viewGraph);
    }
       
    protected void createScaffold() {
        // Requires createStrategy to have run first.
        assert getChildren().contains(strategy);

        createGraphs();

        setName("Model");
        // sec is up in summary
        secNote.sec = this.summary.sec;
    }

    protected void createSell() {
        FieldVodel tickerRef = createSecurityMirror();
        tickerRef.setLabel("Sell");
        sellOut = new RootTermVodel("sellAfter", "Sell Model Editor", tickerRef,
                Ops.SELL_ROOT);
        sellOut.setToolTip("When to sell your security");
        strategy.add(sellOut);
    }
    
    @Override
    protected void createStrategy() {
        // Ops must be available before the roots are built with Ops operators.
        Env.get().requireService( Ops.class);
        assert strategy == null;
        strategy = new StrategyVodel();
        add(strategy);
        ((StrackSummaryVodel)summary).choices.watch( strategy);
        
        createBuy();
        createSell();

    }

    @Override
    protected void onNewRecord() {
        // The shared buy_criteria term must not exist yet. With an empty boolean term X as the buy
        // criterion, the sell root gets NOT(reference to X), so selling is true exactly when
        // buying is false.
        assert Env.get( "buy_criteria") == null;

        TermVodel created = new ValueTermVodel( OpType.boolOp);
        created.setName("buy_criteria");
        created.setLocal( false);
        buyInto.add(created);
        
        TermVodel notBuy = new TermVodel();
        ValueTermVodel valueTerm = new ValueTermVodel();
        valueTerm.setValue( buyInto.getChild(0), false);
        notBuy.add(valueTerm);
        notBuy.becomeOp( Ops.NOT);
        
        sellOut.add(notBuy);
        assert strategy.getChildren().contains(buyInto);
        assert strategy.getChildren().contains(sellOut);
         
    }
    


    /**
     * Without preset dates, the range ends today and starts three years back; for example, an end
     * on the 10th of a month gives a start on the 10th of that month three years earlier. Preset
     * dates only have their time part stripped.
     */
    protected void setDefaultDates() {
        Calendar now = DateUtil.getPureCal();

        if (initEndDate == null) {
            assert initStartDate == null;
            initEndDate = now.getTime();
            now.add(Calendar.YEAR, -3);
            initStartDate = now.getTime();
        } else {
            assert initEndDate != null;
            assert initStartDate != null;
            DateUtil.makePure(initEndDate);
            DateUtil.makePure(initStartDate);
        }
        viewGraph.range.setValue(initStartDate, initEndDate);
        viewGraph.range.updateDataRange( true);
    }
    
    /**
     * The mirror has no label of its own; each root sets one.
     */
    private FieldVodel<String> createSecurityMirror() {
        FieldVodel<String> mirror = (FieldVodel<String>) summary.sec.tickerName.mirror();
        mirror.labelPos = FieldVodel.LabelPos.None;
        return mirror;
    }

}
