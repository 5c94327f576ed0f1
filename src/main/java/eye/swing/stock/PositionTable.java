/*
 * Table widget that passes its data model to EyeTableWidget with "ticker" as the fixed column and
 * null for both the hidden column list and the header panel.
 */
package eye.swing.stock;

import eye.swing.table.EyeTableWidget;
import eye.swing.widget.MigPanel;
import eye.transfer.EyeTableModel;

import java.util.List;

public class PositionTable extends EyeTableWidget {

	public PositionTable(EyeTableModel dataModel, List<String> hiddenColumns,
			MigPanel optIn, String[] subCategories) {
		super(dataModel, createHiddenColumns(), createHeader(),
				createFixedColumns());
	}

	private static String createFixedColumns() {
		return "ticker";
	}

	private static MigPanel createHeader() {
		return null;
	}

	private static List<String> createHiddenColumns() {
		return null;
	}

}
