package eye.vodel.common;

import eye.service.stock.TickerService;
import eye.util.StringUtil;
import eye.vodel.term.UserParseException;

/** A text box where you can enter stock tickers or company names, which
 * will be silently converted to ticker symbols.  Entries like "msft",
 * "MSFT", or "Microsoft Corp" will be translated to "MSFT".
 */
public class TickerBoxVodel extends TextBoxVodel {

    /** Just like parent setValue(), except ticker (or company name) provided
     * must be able to be resolved to a ticker symbol.
     */
    @Override
    public void setValue(final String value, final boolean trim) {
        // Lookup tries guessTicker first (names or loose input), then an exact ticker id; null,
        // empty or content-free input clears the value.
        final String symbol;
        if (StringUtil.hasContent(value)) {
            TickerService.Ticker ticker = TickerService.get().guessTicker(value);
            if (ticker==null) {
                ticker = TickerService.get().getTickerById(value);
            }
            if (ticker==null) {
                // Unrecognized input throws instead of storing the raw text, so the stored value
                // is always a resolved symbol or null.
                throw new UserParseException("Did not recognize company/ticker '" + value + "'");
            }
            symbol = ticker.getSymbol();
        } else {
            symbol = null;
        }
        super.setValue(symbol, trim);
    }

    @Override
    public String formatValue() {
        // If viewing, use a label
        if (value==null) {
            // With no value set, the display label is empty.
            return "";
        } else {
            // Assumes the stored symbol resolves again; a null ticker here would throw.
            final TickerService.Ticker ticker = TickerService.get().getTickerBySymbol(getValue());
            return "<HTML>" + ticker.getHtmlLabel();
        }
    }

    @Override
    public String formatValueForEdit() {
        // If editing, use a text box the user can edit
        return getValue();
    }

    /** If a value is set, returns the ticker for that value.  Otherwise, null. */
    public TickerService.Ticker getTicker() {
        // Null when unset; otherwise the ticker looked up again by the stored symbol.
        return getValue()==null ? null : TickerService.get().getTickerBySymbol(getValue());
    }
}
