/*
 * A table view over a plain TableVodel that adds no behaviour.
 */
package eye.swing.pick.capture;

import eye.swing.common.table.TableView;
import eye.vodel.common.TableVodel;

public class CaptureSummaryTableView extends TableView<TableVodel>{
}
