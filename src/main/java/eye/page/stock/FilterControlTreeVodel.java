/*
 * Control tree for filter pages that adds each operator as a plain OpNode under the given node,
 * and never for a StrackPage.
 */
package eye.page.stock;

import eye.vodel.common.screen.controltree.ControlNode;
import eye.vodel.page.Env;
import eye.vodel.term.Operator;

public class FilterControlTreeVodel extends ToolTreeVodel {
	@Override
	protected void addOp(Operator operator, ControlNode node) {
		assert !(Env.getPage() instanceof StrackPage);
		node.add(new OpNode(operator));
	}
}
