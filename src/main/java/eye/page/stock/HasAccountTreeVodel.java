/*
 * Load tree for account records that can copy its top-level nodes of one type into another control
 * tree, and that styles each node it creates by its id.
 */
package eye.page.stock;

import com.google.common.base.Predicate;

import eye.transfer.EyeType;
import eye.vodel.common.screen.controltree.ControlNode;
import eye.vodel.common.screen.controltree.ControlTreeVodel;

/** base tree for user account with built in Load support */
public class HasAccountTreeVodel extends LoadTreeVodel {

	/**
	 * Copies each root child of the given type that passes the filter, where a null filter accepts
	 * every child; the filter is also handed to each node's copy.
	 */
	public void copy(ControlTreeVodel into, EyeType type, Predicate<ControlNode> filter) {

		for (int i = 0; i < root.getChildCount(); i++) {
			ControlNode child = root.getChildAt(i);
			if (child.getType() == type && (filter == null || filter.apply(child))) {

				ControlNode copy = child.copy(filter);
				into.root.add(copy);
				assert copy.getOwner() == into;
			}
		}
	}

	@Override
	public LoadNode createNode(Long id, String name, String iconName,
	                           String tip, ControlNode value, EyeType type) {
		assert value != null: name + " of type "+tip+ " should have a root alread defined. Current roots are "+roots.keySet();
		LoadNode node = super.createNode(id, name, iconName, tip, value, type);
		// A null id marks a new item, and -1 marks a root and returns before setType. Any other id
		// takes the Style named after the type, so Style.valueOf throws for a type name with no
		// matching constant.
		if (id != null) {
			if (id == -1) { // marked as special
				node.style = Style.Root;
				return node;
			} else {
				node.style=Style.valueOf(type.name());
			}
		} else
			node.style = Style.newItem;
		node.setType(type);

		return node;
	}
}
