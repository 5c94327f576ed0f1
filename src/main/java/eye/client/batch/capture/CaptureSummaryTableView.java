/*
 * Displays a TableVodel through TableView and adds nothing of its own.
 */
package eye.client.batch.capture;

import eye.swing.common.table.TableView;
import eye.vodel.common.TableVodel;

public class CaptureSummaryTableView extends TableView<TableVodel> {

}
