/*
 * Holds one security as a Ticker value and keeps its child fields in step with it: a hidden id
 * box, a visible symbol box, company, description and a note. A Ticker can arrive in three ways:
 * an id written to the hidden box, a symbol typed into the symbol box, or a symbol passed to
 * setValue(String, boolean). Each of these is resolved through TickerService and becomes this
 * vodel's value. onValueChange then writes the ticker's fields back into the children with
 * userInput false, so the symbol box takes its plain-store branch instead of looking the symbol up
 * again.
 */
package eye.page.stock;

import eye.service.stock.TickerService;
import eye.service.stock.TickerService.Ticker;
import eye.util.DataEntryException;
import eye.util.StringUtil;
import eye.vodel.FieldVodel;
import eye.vodel.FieldVodel.LabelPos;
import eye.vodel.HasValueVodel;
import eye.vodel.common.StringVodel;
import eye.vodel.common.TextAreaVodel;
import eye.vodel.common.TextBoxVodel;
import eye.vodel.event.ValueChangeEvent;
import eye.vodel.event.ValueChangeEvent.ValueChangeHandler;

public class SecVodel extends HasValueVodel<Ticker> {

    public final StringVodel tickerName;
    /**
     * Hidden box holding the ticker id, stored under the name security; a change here looks the
     * ticker up by id.
     */
    public final StringVodel tickerId;
    public final FieldVodel<String> company;
    public final FieldVodel<String> description;
    public final SecNoteVodel note;
    

    /**
     * Vodel to represent a ticker.
     */
    public SecVodel(boolean local) {
        setLocal(local);
        setName("sec");
        
        // add sub-vodels

        tickerId = add(new TextBoxVodel());
        tickerId.setLocal(local);
        tickerId.setNeverRendered(true);
        tickerId.setName("security");

        note = add(new SecNoteVodel());
        note.sec = this;
        // An empty or null id clears the value to null without asking the service; otherwise the
        // lookup result, possibly null, becomes the value with userInput false.
        tickerId.addValueChangeHandler(new ValueChangeHandler() {
            public void onVodelChange(ValueChangeEvent event ) {
                Ticker ticker = null;
                String id = tickerId.getValue();
                if (StringUtil.hasContent(id)) {
                    ticker = TickerService.get().getTickerById( id);
                }
                setValue(ticker, false);
            }
        });
        
        tickerName = add(new TextBoxVodel() {
            @Override
            public void setValue(String val, boolean userInput) {
                // Writing the symbol already held does nothing, so no lookup or change follows.
                if ( StringUtil.equals(val, getValue())) {  
                    return;
                }
                // Only typed, non-null text is resolved. A known symbol sets the whole SecVodel to
                // that Ticker, and the write-back from onValueChange then stores the symbol
                // through the else branch. An unknown symbol throws DataEntryException before
                // anything is stored.
                if ( userInput && val != null ) {
                    Ticker ticker = TickerService.get().getTickerBySymbol(val);
                    if (ticker == null) {
                        throw new DataEntryException( val + " is not a known ticker");
                    }
                    
                    // set the ticker, now we know it isn't null
                    SecVodel.this.setValue( ticker, true);
                } else {
                    super.setValue( val, userInput);
                }
            }
        });
        tickerName.setLocal(local);
        tickerName.labelPos = LabelPos.Section;
        tickerName.setLabel("Security");
        tickerName.setLocal(true);
        tickerName.setRequired(true);
        tickerName.setName("securityLabel");
        tickerName.setDefaultContent("click to add ticker");

        company = (FieldVodel<String>) createPart("company", 
                new TextBoxVodel());

        description = (FieldVodel<String>) createPart("description",
                new TextAreaVodel());

    }

    /**
     * Builds a security that is marked not saved, then replaces the name sec with the given title.
     */
    public SecVodel(String title, boolean local) {
        this( local);
        saved = false;
        setName( title);
    }
    
    public String getFullDescription() {
        if (getValue() != null) {
            return getValue().getFullDescription();
        }
        return null;
    }
    
    public String getNote() {
        return note.noteBox.getValue();
    }

     public void hideFullDescription() {
         Ticker ticker = TickerService.get().getTickerById( tickerId.getValue());
         description.setValue(ticker.getDescription(), false);
     }
    
     // poor data vodel for sec isn't supported
     @Override
     public void populate( String data) {}

     /**
      * Resolves a symbol to a Ticker and hands userInput on unchanged; an unknown symbol throws
      * DataEntryException and leaves the value as it was.
      */
     public void setValue( String data, boolean userInput) {
         Ticker ticker = TickerService.get().getTickerBySymbol(data);
         if (ticker == null) {
             throw new DataEntryException( data + " is not a known ticker");
         }
         setValue( ticker, userInput);
     }
    
    
     
    
    /**
     * A null ticker clears the note, id, symbol, company and description; otherwise each child
     * gets the matching ticker field.
     */
    @Override
    protected void onValueChange() {
        Ticker ticker = getValue();
        if (ticker == null) {
            note.noteBox.setValue(null, false);
            tickerId.setValue(null, false);
            tickerName.setValue(null, false);
            company.setValue(null, false);
            description.setValue(null, false);
        } else {
            note.noteBox.setValue(ticker.getNote(), false);
            tickerId.setValue(ticker.getId(), false);
            tickerName.setValue(ticker.getSymbol(), false);
            company.setValue(ticker.getCompany(), false);
            description.setValue(ticker.getDescription(), false);
        }
    }

}
