/*
 * Builds a table that breaks results down by month. The parent's table model goes through
 * AllMonthsStory.report, addColumns is called on the story when the report comes back with no
 * columns, and the report is wrapped in a new EyeTableModel.
 */
package eye.swing.common.graph;

import eye.service.stock.report.AllMonthsStory;
import eye.swing.EyeDock;
import eye.transfer.EyeTable;
import eye.transfer.EyeTableModel;

// generates a breakdown of each month
public class ManagerTimeSlave extends TimeTableSlave {

  public boolean useMonte;
  public EyeDock monteBarChart;

  public ManagerTimeSlave(TimeChartView view) {
    super(view, view.vodel.getLabel() + " Manager's Report", "manager-icon");
    DEBUG = false;
  }

  @Override
  protected EyeTableModel createTableModel() {
    AllMonthsStory story = new AllMonthsStory();
    EyeTable report = story.report(super.createTableModel());
    if (report.getColumnCount() == 0) {
      story.addColumns();
    }
    return new EyeTableModel(report);
  }
}
