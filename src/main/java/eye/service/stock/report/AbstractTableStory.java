package eye.service.stock.report;

import eye.transfer.EyeTable;

/**
 * A report told as a table: emitReport fills result.
 */
public abstract class AbstractTableStory {

	/**
	 * Starts empty, so result is never null, even before emitReport runs.
	 */
	public EyeTable result = new EyeTable();

	protected abstract void emitReport();
}
