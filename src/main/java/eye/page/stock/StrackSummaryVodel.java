/*
 * Summary row shared by strategy pages. It holds a plot panel reference, an alternative investment
 * field, a benchmark ticker list, the security and a read-only list of strategy choices. The
 * alternative field checks typed symbols against TickerService. Any change of the security reruns
 * update, which rewrites the alternative's label.
 */
package eye.page.stock;

import eye.service.stock.TickerService;
import eye.transfer.EyeTableModel;
import eye.transfer.EyeType;
import eye.vodel.FieldVodel;
import eye.vodel.common.TextBoxVodel;
import eye.vodel.event.ValueChangeEvent;
import eye.vodel.event.ValueChangeEvent.ValueChangeHandler;
import eye.vodel.term.PageSummaryVodel;
import eye.vodel.term.UserParseException;

/**
 * Common header for top of stack pages: fields contained on the focus page.
 * 
 */
public class StrackSummaryVodel extends PageSummaryVodel {

    public FieldVodel<String> alternative;
    public SecVodel sec;
    public ChoiceSummaryVodel choices;
    public TickerListVodel benchmarks;
    public RefVodel plotPanel;
    
    /**
     * Create a stack summary. Includes the plot panel.
     */
    public StrackSummaryVodel(String title) {
        super(title);

        // add sub-vodels

        labelBox.setDefaultContent("Add Name");

        // Reference limited to macro records in the Plot Panel category.
        plotPanel = (RefVodel) add( new RefVodel( "ref-plot-panel",
                "Plot Panel "));
        plotPanel.setInstructions("<HTML> Plot Panels represent useful sets of plotted terms.<br/>"
                + " Create your own plot panels by adding a formula under the<br/>"
                + " <b>Plot Panel </b> category.");
        plotPanel.filter = "Plot Panel";
        plotPanel.recordType = EyeType.macro;

        alternative = add( new TextBoxVodel() {
          {
            setType( "TextBox");
          }
            
            // Display goes through the table column label formatter, while editing shows the raw
            // value.
            public String formatValue() {
                return EyeTableModel.formatColumnLabel(getValue());
            }
            
            public String formatValueForEdit() {
                    return super.getValue();
            }

            // Typed input other than _cash or $ is upper-cased and must match a known symbol, else
            // UserParseException is thrown; for example, typing abc stores ABC if it is known.
            // Writes from code skip every check.
            public void setValue(String val, boolean userInput) {
                if ( userInput) {
                    if (!"_cash".equals(val)
                            && !"$".equals(val)) {
                        if (val != null) {
                            val = val.toUpperCase();
                        }
                        if (TickerService.get()
                                .getTickerBySymbol(val) == null) {
                            throw new UserParseException(val
                                    + " must be a recognized security");
                        }
                    }
                }
                
                super.setValue(val, userInput);
            }
            
        });
        alternative.setName( "benchmark");
        alternative
                .setInstructions("<HTML>Use <b>$</b> to model keeping your money completely out of the market.</HTML>");
        alternative
                .setInstructions("<HTML>Use <b>$</b> to invest in cash.</HTML>");
        // Written with userInput false, so the default bypasses validation.
        alternative.setValue("SPY", false);
        alternative.labelPos = FieldVodel.LabelPos.Section;

        benchmarks = (TickerListVodel) add(new TickerListVodel(
        "meta-benchmarks"));
        ValueChangeHandler onAltChange = new ValueChangeHandler() {

            public void onVodelChange( ValueChangeEvent event) {
                update();
            }
            
        };
        // Built from the alternative's value at construction time.
        benchmarks.emptyText = "Show "
                + EyeTableModel.formatColumnLabel(alternative.getValue());
        
        benchmarks.inputLabel = "<HTML>Will use alternative investment by default. <br/>"
            + "Otherwise, select tickers to compare against";

        // The change handler is attached before the security is added to this vodel.
        sec = new SecVodel("strack summary sec", false);

        // register for doing update on sec change (mainly for benchmark label)
        sec.addValueChangeHandler(onAltChange);

        add(sec);

        // StrackPage.createStrategy makes this list watch the strategy.
        choices = (ChoiceSummaryVodel) add(new ChoiceSummaryVodel());
        choices.setReadOnly( true);
        choices.setName("strategyChoices");
    }

    /**
     * Fires on change of this vodel's security.
     */
    protected void update() {
        // With symbol ABC the label reads: When ABC is sold, invest in.
        alternative.setLabel("When " + sec.tickerName.getValue()
                + " is sold, invest in ");
    }

}
