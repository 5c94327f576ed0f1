package eye.vodel.common;

import com.jidesoft.grid.StyleModel;

import eye.transfer.EyeTableModel;
import eye.util.LinkedEyeMap;
import eye.vodel.common.screen.ButtonVodel;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * TableVodel can be used as a widget on the display, or as a generalized source for holding Map Values for a collection
 * of rows.
 * 
 */
public class TableVodel extends HasValueTableVodel<LinkedEyeMap<Object>> {

	public StyleModel style;

	public List<ButtonVodel> rowButtons;

	public Runnable rowSelectedAction;

	/**
	 * -1 means no row is selected, matching getDefaultSelectedRow.
	 */
	public int selectedRow = -1;

	public boolean useVerticalHeader = true;

	public boolean useCaching = true;

	public TextBoxVodel xAxisForBarChart;
	public TextBoxVodel yAxisForBarChart;

	public boolean usePopup = true;

	public TableVodel(String name) {
		setName(name);
		setSource(new EyeTableModel());
		this.rowButtons = new ArrayList();
		setReadOnly(true);
	}

	public TableVodel(String name, EyeTableModel source) {
		this(name);
		this.source = source;
	}

	@Override
	public boolean beginNormalize() {
		super.beginNormalize();
		// The row buttons are added as children only at normalization, not when they are put in
		// the list.
		for (ButtonVodel bv : rowButtons)
			add(bv);
		return true;
	}

	/** By default, we don't select any particular row */
	public int getDefaultSelectedRow() {
		return -1;
	}

	public int getRowCount() {
		if (getSource() == null)
			return 0;
		return (getSource().getRowCount());
	}

	public Object getValue(String key) {
		// The row value is read as a map keyed by column; with no value, null is returned.
		LinkedHashMap map = (LinkedHashMap) getValue();
		return map == null ? null : map.get(key);
	}

	public String getValueAsHtml() {
		return (String) getValue("label");
	}

}
