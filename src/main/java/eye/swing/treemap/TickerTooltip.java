package eye.swing.treemap;

import com.daltevex.treemap.AbstractTreeMapNode;
import com.daltevex.treemap.TreeMapToolTip;
import com.daltevex.treemap.TreeMapView;

import eye.service.stock.TickerService;

/**
 * The tooltip of a tree map node: a ticker's title and details, or a category's title and
 * average return.
 */
@SuppressWarnings("serial")
public class TickerTooltip extends TreeMapToolTip {

	/**
	 * The html being written for the node.
	 */
	public StringBuilder accum;

	/**
	 * The html for the node of the view.
	 */
	public String emit(TickerMapView view, AbstractTreeMapNode node) {
		// A fresh builder for each call: emitCatTitle and createInfoTable append to this field, so
		// it must be set before either runs.
		accum = new StringBuilder("<HTML>");
		if (node.isLeaf()) {
			accum.append(view.emitTooltipTitle(node));
			view.createInfoTable(node, false, accum);
		} else {
			emitCatTitle(node);
			view.createInfoTable(node, true, accum);
		}
		return accum.toString();
	}

	/**
	 * The small tip of a tile, without the row id (internal) that colours a watchlist's tiles.
	 */
	@Override
	protected String createTipText(TreeMapView view, AbstractTreeMapNode node) {
		// Cuts the row id line up to the next tag. ROW_ID becomes part of a regular expression
		// here, so it must hold no regex metacharacters.
		return super.createTipText(view, node).replaceAll("<br>" + TickerService.ROW_ID + ": [^<]*", "");
	}

	protected void emitCatTitle(AbstractTreeMapNode node) {
		accum.append("<h2>" + node.getLabelName() + "</h2>");
	}
}
