/*
 * Pie breakdown for backtest positions that always reports the tear sheet as configured and adds
 * nothing to segment popups or tear-sheet stealing.
 */
package eye.swing.treemap;

import eye.page.stock.FilterPage;
import eye.swing.widget.MigPanel;

public class BackPieChartSlave extends PieChartSlave {
  public BackPieChartSlave(TickerMapView view, String title) {
    super(view, title);
  }

  protected boolean configureTearSheet(FilterPage page) {
	  return true;
  }

  @Override
  protected void configurePopup(MigPanel popup, PieChartSlave.Pie.PieSegment segment) {
  }

  protected void stealTearSheet() { }

}
