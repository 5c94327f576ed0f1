/*
 * Read-only table field over the backtest table; it shows each row's label, and for rows in error
 * status it adds the message stored for that label.
 */
package eye.vodel.backtest;

import eye.EyeConstants;
import eye.service.stock.BacktestService;
import eye.transfer.EyeData;
import eye.vodel.common.TableVodel;

public class BacktestListVodel extends TableVodel {
  public BacktestListVodel() {
    super(EyeConstants.BACKTEST_TABLE_NAME);
    setLocal(false);
    setReadOnly(true);
  }


  /**
   * Reads the table's "errors" record, then the entry stored under the label.
   */
  public String getError(String label) {
    return (String) ((EyeData) getSource().getTable().require("errors")).require(label);
  }

  @Override
  public String getValueAsHtml() {
    BacktestService.Status status = BacktestService.Status.valueOf((String) getValue("status"));
    String label = (String) getValue("label");
    // An error row becomes an HTML heading holding the label, followed by its message.
    if (status == BacktestService.Status.error)
      label = "<HTML><h3>" + label + "</h3>" + getError(label);
    return label;
  }
}
