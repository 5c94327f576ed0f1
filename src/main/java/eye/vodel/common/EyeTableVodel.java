package eye.vodel.common;

import eye.transfer.EyeTable;
import eye.transfer.EyeTableModel;
import eye.util.charactoristic.HasDataSource;
import eye.vodel.DataVodel;

/**
 * Base class of all table widgets
 * 
 */
public abstract class EyeTableVodel extends DataVodel implements HasDataSource<EyeTableModel> {

	protected EyeTableModel source;

	public int findColumn(String key) {
		return source.findColumn(key);
	}

	@Override
	public EyeTableModel getSource() {
		return source;
	}

	@Override
	public void populate(String data) {

	}

	public void setSource(EyeTableModel model) {
		// The source can be set only once.
		assert this.source == null; // we can only set the source model once in this implementation
		assert model != null; // nice to check
		this.source = model;
	}

	public void setTable(EyeTable table) {
		getSource().setTableData(table);
	}

	@Override
	public void toPrettyString(String indent, StringBuilder result) {
		super.toPrettyString(indent, result);
		if (source != null)
			source.toPrettyString(indent + " ", result);
	}

}
