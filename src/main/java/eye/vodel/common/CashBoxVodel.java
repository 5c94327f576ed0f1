/*
 * Double field shown as dollars with digit grouping and at most two decimals; a null value shows
 * the default content, which the no-argument constructor sets to "?".
 */
package eye.vodel.common;

import java.text.DecimalFormat;
import java.text.NumberFormat;

public class CashBoxVodel extends DoubleVodel {
  public CashBoxVodel() {
    // used as a standin
    setDefaultContent("?");
  }

  public CashBoxVodel(Double value) {
    setValue(value, false);
  }

  public CashBoxVodel(Double value, String label, String name) {
    this(value);
    setLabel(label);
    setName(name);
  }

  @Override
  public String formatValue() {
    // For example, 1234567.891 formats as "$1,234,567.89" and 5.0 as "$5".
    NumberFormat format = new DecimalFormat("'$'###,###,##0.##");
    if (getValue() == null)
      return getDefaultContent();
    else
      return format.format(getValue());
  }
}
