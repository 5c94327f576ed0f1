/*
 * Writes separator-delimited output restricted to the given column indices, in their given order,
 * using that one index list for the header and every row so that they line up.
 */
package eye.transfer;

import eye.util.FileDataInfo;

import java.io.IOException;
import java.io.Writer;

public class TsvExportFilteredVisitor extends TsvExportVisitor {

	/**
	 * Output order of columns; a repeated index is written twice, and an empty array gives a
	 * header that is only a newline.
	 */
	private final int[] cols;

	public TsvExportFilteredVisitor(int... cols) {
		this.cols = cols;
	}

	@Override
	public void createHeader() throws IOException {
		Writer w = getWriter();
		for (int i = 0; i < cols.length; i++) {
			// The separator goes before each column but the first, so no line ends with a
			// separator.
			if (i != 0) {
				w.append(FileDataInfo.ENTRY_SEP);
			}
			w.append(getCol(cols[i]));
		}
		w.append("\n");

	}

	@Override
	protected void emitRow(EyeTable table, int row, Writer w, Object[] merge)
			throws IOException {
		for (int i = 0; i < cols.length; i++) {
			if (i != 0) {
				w.append(FileDataInfo.ENTRY_SEP);
			}
			// No newline is written here, unlike the header.
			emitColumnValue(table, w, merge, cols[i]);
		}

	}

}
