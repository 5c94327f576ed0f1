/*
 * Summary row for the stock pick page. It ties the label to the security's symbol, makes the
 * security and description read-only, and copies user edits of the security into the page ticker.
 * applyChoices rewrites the trading model reference's label and description to show the applied
 * choices as an HTML table.
 */
package eye.page.stock;

import eye.transfer.EyeData;
import eye.util.StringUtil;
import eye.vodel.FieldVodel;
import eye.vodel.event.ValueChangeEvent;
import eye.vodel.event.ValueChangeEvent.ValueChangeHandler;
import eye.vodel.page.Env;

import java.util.Map;

public class StockPickSummaryVodel extends StrackSummaryVodel {

    /**
     * Marks where the table of applied choices ends and the trading model's own description begins
     * inside recordDescription.
     */
    private static final String CHOICE_SEP = "<hr class='choiceInfo'>";
    public RefVodel tradingRef;

    /**
     * Vodel for a stock pick summary row. Keeps the page's ticker in sync
     * with the security.
     */
    public StockPickSummaryVodel(String title) {
        super(title);

        alternative
                .setInstructions("<HTML>Use <b>$</b> to invest in cash.</HTML>");
        alternative.setValue("SPY", false);
        alternative.labelPos = FieldVodel.LabelPos.West;

        // Reads the page from Env, so this constructor must run while a StockPickPage is the
        // current page.
        tradingRef = ((StockPickPage) Env.getPage()).tradingModel;
        tradingRef.suffix = " Trading Model";

        ValueChangeHandler onSecChange = new ValueChangeHandler() {

            public void onVodelChange(ValueChangeEvent event) {
                // only react to user input
                if (event.userInput) {
                    update();

                    // stockPicks need to modify the page also
                    StockPickPage page = (StockPickPage) Env.getPage();
                    String ticker = sec.tickerId.getValue();
                    if ( StringUtil.hasContent(ticker)) {
                        page.setTicker( ticker);
                    }
                }
            }

        };
        
        sec.addValueChangeHandler( onSecChange);
        sec.setType("StockPickSec");
        labelBox.setReadOnly(true);
        labelBox.saved = Boolean.TRUE;
        sec.setReadOnly(true);
        sec.tickerName.setReadOnly( true);
        sec.tickerName.labelPos = FieldVodel.LabelPos.None;
        description.setReadOnly(true);
        description.setName(null);
        description.saved = Boolean.TRUE;

    }
    
    public void applyChoices( EyeData choices) {
        EyeRef ref = tradingRef.getValue();
        String label = ref.recordLabel;
        // The prefix is added only once, so a second application still gives Applied X, not
        // Applied Applied X.
        if ( !label.startsWith("Applied")) {
            label = "Applied " + label;
        }
        ref.recordLabel = label;

        String html = ref.recordDescription;
        String prefix = null;
        // Everything from the separator onward is kept. On the first call the original description
        // is moved behind a new separator; on later calls the old table in front of it is dropped.
        // For example, <HTML>desc becomes <HTML>table, then the separator, then <HTML>desc.
        int pos = html.indexOf(CHOICE_SEP);
        if ( pos > -1) {
            // there was an "applied" section, discard it
            prefix = html.substring( pos);
        } else {
            // first application: keep the original after the separator
            prefix = CHOICE_SEP + html;
        } 
        
        html = emitHtmlTableForChoices( choices);
        ref.recordDescription = "<HTML>" + html + prefix;
        
        tradingRef.refresh("label");
    }

    public String emitHtmlTableForChoices( EyeData choices) {
       String html = "<table border=1  align=center>";
       // Adds one two-cell row, key then value, for each choice entry.
       for (Map.Entry entry : choices.getEntries()) {
          html += "<tr><td>" + entry.getKey() + "</td><td>" + entry.getValue() 
          + "</td></tr>";
       }
       html += "</table>";
       return html;
    }

    /* Sets the label from the security's ticker. */
    @Override
    public void update() {
        super.update();

        String ticker = sec.tickerName.getValue();
        assert ticker != null;
        labelBox.setValue(ticker, false);

        Env.getPage().setLabel(ticker);
    }
    
    // pushes the page's ticker into this summary
    public void updateFromPage() {
        String ticker = ((StockPickPage) Env.getPage()).getTicker();
        // Resolves the page's ticker through the security; an unknown symbol throws
        // DataEntryException.
        sec.setValue( ticker, true);
        update();
    }
    
}
