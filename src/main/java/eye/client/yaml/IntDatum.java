/*
 * Loads a Number into an IntVodel as its int value, so 3.7 becomes 3, and passes null on as null.
 */
package eye.client.yaml;

import eye.vodel.common.IntVodel;

public class IntDatum extends FieldDatum<Number, IntVodel> {

	@Override
	protected void load(IntVodel w, Number field) {
		if (field == null) {
			w.setValue(null, false);
		} else {
			w.setValue(field.intValue(), false);
		}
	}
}
