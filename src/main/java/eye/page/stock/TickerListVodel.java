package eye.page.stock;

import eye.service.stock.TickerService;
import eye.service.stock.TickerService.Ticker;
import eye.vodel.FieldVodel;
import eye.vodel.HasListVodel;

/**
 * Holds a list of stock tickers - usually enough stocks to plot comparison
 * graph.
 *
 */
public class TickerListVodel extends HasListVodel<Ticker> {

    /**
     * Text shown when the list is empty.
     */
    public String emptyText;
    public FieldVodel.LabelPos labelPos = FieldVodel.LabelPos.None;
    public SecVodel scratchSec;
    public boolean isVertical;
    public String inputLabel;

    public TickerListVodel(String title) {
        setName(title);
        // A local, read-only security is used as scratch space while entering tickers, so it is
        // never saved.
        scratchSec = new SecVodel(true);
        scratchSec.setReadOnly(true);
        add(scratchSec);
    }

    /**
     * Stored items are ticker ids; an unknown id maps to a null entry.
     */
    public Ticker populateValue( Object oa) {
       return TickerService.get().getTickerById( (String) oa);
    }
    
}
