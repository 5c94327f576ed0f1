/*
 * Pick-page summary view whose layout step just defers to the parent's.
 */
package eye.swing.pick;

public class PickFilterSummaryView extends FilterSummaryView {
  @Override
  protected void doLayoutSummary() {

    super.doLayoutSummary();

  }

}
