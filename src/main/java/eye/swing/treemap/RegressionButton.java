/*
 * Offers four regression styles for the vodel's value through a pick dialog. The button labels
 * itself with the view's HTML label for the current choice.
 */
package eye.swing.treemap;

import eye.page.stock.FilterPage;
import eye.swing.common.OptionButton;
import eye.vodel.common.TextBoxVodel;

/**
 * pick style popup selection menu for the regression type.
 */

public class RegressionButton extends MapAxisButton {

  public RegressionButton(TextBoxVodel vodel, PickMapSlave slave) {
    super(vodel, slave);
  }


  protected void createOptions() {
    options.add("none");
    options.add("linear");
    options.add("cubic");
    options.add("quadradic");
  }

  protected boolean isOnlyCombo() {
    return true;
  }

  protected void onAction(FilterPage page) {

    new OptionButton.PickDialog().display(this);

  }

  protected void updateLabel() {
    // The empty nobr pair comes before the view's label markup.
    setText("<HTML><nobr></nobr>" + view.emitHtmlLabel(vodel.getValue()));
  }
}
