/*
 * Treemap model over the view's display that creates one TickerLeaf per index, or null once the
 * view's vodel is gone.
 */
package eye.swing.treemap;

import com.daltevex.treemap.AbstractTreeMapNode;
import com.daltevex.treemap.DefaultTreeMapModel;
import com.daltevex.treemap.LeafTreeMapNode;

import java.util.HashMap;

public class TickerTreeMapModel extends DefaultTreeMapModel<TickerLeaf> {

  HashMap<String, LeafTreeMapNode> nodes = new HashMap();
  TickerMapView view;


  public TickerTreeMapModel(TickerMapView view) {
    super(view.display);
    this.view = view;
  }

  @Override
  protected AbstractTreeMapNode createLeafNode(int index) {
    // The null check stops leaves being built against a view whose vodel is gone.
    if (view.vodel == null) {
      return null;
    }

    return new TickerLeaf(this, index);
  }
}
