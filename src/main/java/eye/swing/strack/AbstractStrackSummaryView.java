/*
 * Builds a panel titled "Benchmarks" for summary views whose model is a StrackSummaryVodel,
 * holding the rendered benchmarks field and its plot panel.
 */
package eye.swing.strack;

import eye.page.stock.StrackSummaryVodel;
import eye.swing.widget.EyePanel;
import eye.util.swing.EyeTitledBorder;

import net.miginfocom.layout.CC;
import net.miginfocom.swing.MigLayout;

public class AbstractStrackSummaryView<T extends StrackSummaryVodel> extends PageSummaryView<T>{
    protected EyePanel createBenchmarks() {
        EyePanel benchmarks=new EyePanel(new MigLayout());
        benchmarks.setBorder(new EyeTitledBorder("Benchmarks"));
        // wrap() ends the row, so the plot panel sits below, capped at 90% width.
        benchmarks.add(render(vodel.benchmarks), new CC().wrap());
        benchmarks.add(render(vodel.plotPanel), new CC().maxWidth("90%"));
        return benchmarks;
    }
}
