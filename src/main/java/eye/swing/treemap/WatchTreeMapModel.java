/*
 * Builds a WatchLeaf for each row and keeps a typed reference to the WatchMapView that the leaves
 * read.
 */
package eye.swing.treemap;

import com.daltevex.treemap.AbstractTreeMapNode;

public class WatchTreeMapModel extends TickerTreeMapModel {

	final WatchMapView view;
	public WatchTreeMapModel(WatchMapView mapWidget) {
		super(mapWidget);
		this.view = mapWidget;
	}

	@Override
	protected AbstractTreeMapNode createLeafNode(int r) {
		return new WatchLeaf(this, r);
	}
	
}
