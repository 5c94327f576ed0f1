/*
 * Classify operator whose values are stock tickers held by TickerService. get turns a symbol into
 * a ClassifyCode or raises a user-facing error, parse turns free text (symbols or company names)
 * into a list of codes, and addSuggestions hands prefix completion entirely to TickerService. Each
 * code is built by tickerToNamedObject, so all three paths produce the same shape.
 */
package eye.vodel.term;

import eye.prop.OpType;
import eye.service.stock.TickerService;
import eye.util.NamedList;
import eye.util.UserException;

import java.util.List;

/** choose a ticker -- requires that TickerService has preloaded all of the tickers. */
public class TickerOp extends ClassifyOp {

  public TickerOp() {
    this("ticker-is", OpType.boolOp, OpType.stringOp, "symbol", "ticker is one of");
    setSignature("ticker is");
  }

  @Override
  public String getSep() {
    return "is";
  }

  @Override
  public ClassifyCode get(Object ref) {
    TickerService ts = TickerService.get();
    // The reference is cast straight to String, so a non-String reference throws
    // ClassCastException rather than the unknown-ticker message.
    TickerService.Ticker ticker = ts.getTickerBySymbol((String) ref);
    if (ticker == null) {
      throw new UserException(
          ref + " is an unknown ticker.", true);
    } else {
      return tickerToNamedObject(ticker);
    }
  }

  /** used to give this op more namespace */
  @Override
  public boolean addSuggestions(List suggestions, String keyPrefix) {
    TickerService ts = TickerService.get();
    // Suggestions from this op are capped at 20 entries, whatever limit the caller's list has.
    ts.fillPrefixKeys(keyPrefix, suggestions, 20);
    // Always reports the prefix as handled, even when no ticker matched.
    return true;
  }

  /** for tickers, we also handle full names */
  public List<ClassifyCode> parse(String s) {
    List tickers = TickerService.get().parse(s);
    List lst = new NamedList<>(new ClassifyCode[0]);
    for (TickerService.Ticker t : (List<TickerService.Ticker>) tickers) {
      lst.add(tickerToNamedObject(t));
    }
    return lst;
  }

  protected ClassifyCode tickerToNamedObject(TickerService.Ticker toTicker) {

    ClassifyCode nobj = new ClassifyCode() {
      @Override
      public String getTextToEdit() {
        // Editing shows the symbol (label), not the id stored as name.
        return getLabel();
      }
    };
    nobj.setLabel(toTicker.getSymbol());
    nobj.setDescription(toTicker.getCompany());
    nobj.setName(toTicker.getId());
    return nobj;
  }

  public TickerOp(String n, OpType opt, OpType rt, String qn, String des) {
    super(n, opt, rt, qn, des);
  }
}
