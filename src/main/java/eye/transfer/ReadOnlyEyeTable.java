/*
 * An EyeTable whose addRow and setColumnColors throw unsupported instead of changing the table.
 */
package eye.transfer;

import eye.util.ExceptionUtil;

import java.util.ArrayList;

public class ReadOnlyEyeTable extends EyeTable {


	@Override
	public void addRow(Object... items) {
		ExceptionUtil.throwUnsupported();
	}

	@Override
	public void setColumnColors(ArrayList<String> colors) {
		ExceptionUtil.throwUnsupported();
		
	}

}
