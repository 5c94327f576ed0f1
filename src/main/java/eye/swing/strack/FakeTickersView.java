/*
 * Lists references in a single column, labeling each with its record label and its fake ticker in
 * parentheses. Its tooltip names the ticker's BacktestReturn and NumHeld forms, which refer to
 * that record's backtest results.
 */
package eye.swing.strack;

import eye.page.stock.EyeRef;
import eye.page.stock.RefListVodel;
import eye.swing.common.RefListView;

public class FakeTickersView extends RefListView {
    @Override
    public void display() {
        ((RefListVodel) vodel).numColumns=1;
        super.display();
    }

    @Override
    protected String emitBeginText() {
        return "";
    }

    @Override
    protected String emitLabel(EyeRef ref) {
        String ftf = vodel.getFakeTickerFor(ref);
        return ref.recordLabel+"("+ftf+")";
    }

    @Override
    protected String emitTooltip(EyeRef ref) {
        String fakeTickerFor = vodel.getFakeTickerFor(ref);
        return "<HTML> <div width='300px'><h3>Use " + fakeTickerFor
                + ":BacktestReturn, " + fakeTickerFor + ":NumHeld to refer to the results of backtesting " + ref.recordLabel;

    }
}
