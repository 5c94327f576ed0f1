/*
 * Builds the Swing side of a strategy: createWidget makes a StrategyView and renders each root
 * term except the CUZ_ROOT ones, and every refresh event makes that view render again.
 */
package eye.swing.term;

import eye.swing.SwingRenderer;
import eye.vodel.event.VodelRefreshEvent;
import eye.vodel.term.Ops;
import eye.vodel.term.RootTermVodel;
import eye.vodel.term.StrategyVodel;

import javax.swing.JComponent;

public class StrategyJ extends SwingRenderer<StrategyVodel, JComponent>
        implements VodelRefreshEvent.VodelRefreshHandler {

    /**
     * Set only in createWidget, so onRefresh needs createWidget to have run first.
     */
    StrategyView view;


    @Override
    public void onRefresh(VodelRefreshEvent event) {
        view.render();
    }

    @Override
    protected void createWidget() {

        view = new StrategyView();
        view.strat = vodel;
        for (RootTermVodel rvodel : vodel.getRootTerms()) {
            if (rvodel.op == Ops.CUZ_ROOT)  continue;
            AbstractRootOpJ.renderRoot(rvodel);
        }
        vodel.setWidget(view);
    }



}
