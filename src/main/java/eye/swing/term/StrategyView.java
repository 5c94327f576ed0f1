/*
 * Keeps a strategy's root terms on screen. refresh redraws roots that already have a widget and
 * draws missing VAR_ROOT roots. render draws every root that has no widget yet and redraws the
 * others.
 */
package eye.swing.term;

import eye.swing.term.widget.RootTermView;
import eye.swing.term.widget.TermView;
import eye.vodel.term.Ops;
import eye.vodel.term.RootTermVodel;
import eye.vodel.term.StrategyVodel;

public class StrategyView {
    StrategyVodel strat;



    public void refresh() {
        for (RootTermVodel rvodel : strat.getRootTerms()) {
            RootTermView what = (RootTermView) rvodel.getWidget();
            // CUZ_ROOT roots are never redrawn here, and of the roots without a widget only
            // VAR_ROOT ones get drawn.
            if (rvodel.op != Ops.CUZ_ROOT && what != null)
                what.rerender();
            else if (what == null && rvodel.op == Ops.VAR_ROOT){
                AbstractRootOpJ.renderRoot(rvodel);
            }
        }
    }

    public void render() {

        for (RootTermVodel rvodel : strat.getRootTerms()) {
            // Unlike refresh, render skips no operator type, and each root must be live.
            assert rvodel.isLive();
            TermView cw = (TermView) rvodel.getWidget();
            if (cw == null) {
                AbstractRootOpJ.renderRoot(rvodel);
            }
            else {
                OpRenderer.rerenderChild(cw);
            }
        }
    }

}
