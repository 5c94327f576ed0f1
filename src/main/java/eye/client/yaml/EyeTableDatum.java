/*
 * Passes a received EyeTable unchanged to the target vodel's setTable when loading.
 */
package eye.client.yaml;

import eye.transfer.EyeTable;
import eye.vodel.common.EyeTableVodel;

public class EyeTableDatum<W extends EyeTableVodel> extends WidgetDatum<W, EyeTable> {


	@Override
	protected void load(W target, EyeTable data) {
		target.setTable(data);
	}

}
