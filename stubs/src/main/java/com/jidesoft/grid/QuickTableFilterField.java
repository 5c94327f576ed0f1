// Stands in for JIDE Grids' QuickTableFilterField (commercial, not served): a search box over a table
// model; its display model shows the rows where one of the searched columns contains the typed text.
package com.jidesoft.grid;

import com.jidesoft.converter.ObjectConverterManager;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.table.TableModel;

public class QuickTableFilterField extends JPanel {

	private final JTextField textField = new JTextField(12);
	private TableModel tableModel;
	private IFilterableTableModel displayModel;
	private int[] columnIndices;
	private boolean objectConverterManagerEnabled;
	private String searched = "";
	/** The columns this field put its own text filter on at the last search. */
	private final List<Integer> searchedColumns = new ArrayList<>();
	private final AbstractTableFilter textFilter = new AbstractTableFilter() {
		@Override
		public boolean isValueFiltered(Object value) {
			String text = value == null ? ""
					: objectConverterManagerEnabled ? ObjectConverterManager.toString(value) : value.toString();
			return !text.toLowerCase().contains(searched.toLowerCase());
		}
	};

	public QuickTableFilterField() {
		super(new BorderLayout());
		add(textField);
		textField.getDocument().addDocumentListener(new DocumentListener() {
			@Override
			public void insertUpdate(DocumentEvent e) {
				applyFilter(getText());
			}

			@Override
			public void removeUpdate(DocumentEvent e) {
				applyFilter(getText());
			}

			@Override
			public void changedUpdate(DocumentEvent e) {
			}
		});
	}

	/** Searches the given columns of the model, or all of them when the columns are null. */
	public QuickTableFilterField(TableModel model, int[] columnIndices) {
		this();
		this.columnIndices = columnIndices;
		setTableModel(model);
	}

	public void setTableModel(TableModel model) {
		this.tableModel = model;
		this.displayModel = createFilterableTableModel(model);
	}

	protected IFilterableTableModel createFilterableTableModel(TableModel model) {
		return new FilterableTableModel(model);
	}

	public IFilterableTableModel getDisplayTableModel() {
		return displayModel;
	}

	public int[] getActualSearchingColumnIndices() {
		if (columnIndices != null) {
			return columnIndices.clone();
		}
		int[] all = new int[tableModel == null ? 0 : tableModel.getColumnCount()];
		for (int i = 0; i < all.length; i++) {
			all[i] = i;
		}
		return all;
	}

	/**
	 * Searches for the text: each searched column that has no filter of its own gets this field's
	 * text filter; a column with its own filters is matched by those alone.
	 */
	public void applyFilter(String text) {
		if (displayModel == null) {
			return;
		}
		for (int column : searchedColumns) {
			displayModel.removeFilter(column, textFilter);
		}
		searchedColumns.clear();
		searched = text == null ? "" : text;
		if (!searched.isEmpty()) {
			for (int column : getActualSearchingColumnIndices()) {
				if (displayModel.getFilters(column).isEmpty()) {
					displayModel.addFilter(column, textFilter);
					searchedColumns.add(column);
				}
			}
		}
		displayModel.refresh();
	}

	public String getText() {
		return textField.getText();
	}

	public JTextField getTextField() {
		return textField;
	}

	/** Whether values are matched as JIDE's converters write them rather than by toString. */
	public void setObjectConverterManagerEnabled(boolean enabled) {
		this.objectConverterManagerEnabled = enabled;
	}

	public boolean isObjectConverterManagerEnabled() {
		return objectConverterManagerEnabled;
	}
}
