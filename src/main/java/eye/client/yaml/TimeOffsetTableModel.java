/*
 * A table model whose cells hold integer day offsets from a start date and return them as epoch
 * milliseconds. setStartDate must be called before any cell is read.
 */
package eye.client.yaml;

import eye.EyeConstants;
import eye.transfer.EyeTableModel;

import java.util.Calendar;
import java.util.Date;

public class TimeOffsetTableModel extends EyeTableModel {
	public static int millisecondsPerDay = 86400000;
	private Date startDate;
	long startDateMilli;

	/** scratch instance to calculate dates */
	Calendar scratch = Calendar.getInstance();

	@Override
	public String formatValueAt(int rowIndex, int colIndex) {
		Object value = getValueAt(rowIndex, colIndex);
		// The first two columns are formatted as dates with the shared date format, and all other
		// columns use the base formatting.
		if (colIndex < 2)
			return EyeConstants.dateFormat.format(value);
		return super.formatValueAt(rowIndex, colIndex);
	}

	@Override
	public Long getValueAt(int row, int colIndex) {
		// Example: with a start of 0 ms, a stored 2 gives 2 × 86400000 = 172800000 ms. The int is
		// widened to long before the multiply, so large offsets don't overflow.
		Integer value = (Integer) table.getValueAt(row, colIndex);
		assert value != null : " A null value at row " + row + " and colIndex:" + colIndex + " size:" + getTable().getRowCount() + "\n\n"
				+ table.toPrettyString();
		// stored values are day offsets from the start date
		return (long) value * millisecondsPerDay + startDateMilli;
	}

	public void setStartDate(Date startDate) {
		this.startDate = startDate;
		startDateMilli = this.startDate.getTime();
	}

}
