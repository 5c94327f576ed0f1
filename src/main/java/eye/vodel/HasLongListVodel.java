/*
 * Converts each Number to a Long before storing, e.g. [1, 2.7] becomes [1L, 2L]; a non-Number
 * element throws ClassCastException.
 */
package eye.vodel;

import java.util.ArrayList;

public class HasLongListVodel extends HasListVodel<Long> {

	@Override
	public void setValue(ArrayList list, boolean fromUser) {
		ArrayList<Long> list2 = new ArrayList<Long>();
		for (Number n : (ArrayList<Number>) list) {
			list2.add(n.longValue());
		}
		super.setValue(list2, fromUser);

	}

}
