/*
 * Holds one treemap cell for a row of the view's source. The row id, company detail, tooltip title
 * and label text are cached when the cell is built.
 */
package eye.swing.treemap;

import com.daltevex.treemap.LeafTreeMapNode;

import eye.swing.Styles;

public class TickerLeaf<T extends TickerTreeMapModel> extends LeafTreeMapNode {

  protected T mapModel;

  /**
   * id of row in source
   */
  public int rowId;
  public String detail;

  // simple html containing ticker and company name
  public String tooltipTitle;

  public String value;

  public TickerLeaf(T model, int index) {
    super(index, model);
    mapModel = model;
    // Without a view or live vodel, rowId stays 0 and the strings stay null.
    if (mapModel.view == null || mapModel.view.vodel == null || mapModel.view.vodel.killed) {
      return;
    }
    rowId = mapModel.view.getRowIndex(index);
    String pt1 = (String) mapModel.view.getSource().getValueById(rowId, "Company");
    detail = "(" + (String) mapModel.view.getSource().getValueById(rowId, "Company") + ")";
    tooltipTitle = Styles.Fonts.s6(pt1 + "(" + getLabelName() + ")") + "<div/>";

    value = getLabelName();

  }

  // releases the references held by this leaf
  public void clear() {
    // value and rowId are kept.
    mapModel = null;
    detail = null;
    tooltipTitle = null;
  }
}
