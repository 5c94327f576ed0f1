// Stands in for JIDE Grids' SortableTable (commercial, not served): a JTable over a
// SortableTableModel; a click on a column header sorts that column (ascending, descending, unsorted).
package com.jidesoft.grid;

import java.awt.Component;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

public class SortableTable extends JTable {

	private TableCellRenderer defaultCellRenderer;
	private StyleModel styleModel;

	public SortableTable() {
		super();
	}

	public SortableTable(TableModel model) {
		super(model);
	}

	/** Any other model is wrapped in a SortableTableModel. */
	@Override
	public void setModel(TableModel model) {
		super.setModel(model instanceof SortableTableModel ? model : new SortableTableModel(model));
	}

	/** 256, which JTable ignores, is the mode EyeTableWidget passes so the columns keep their widths and the table scrolls sideways. */
	@Override
	public void setAutoResizeMode(int mode) {
		super.setAutoResizeMode(mode == 256 ? AUTO_RESIZE_OFF : mode);
	}

	/** The renderer for every column that has none of its own. */
	public void setDefaultCellRenderer(TableCellRenderer renderer) {
		this.defaultCellRenderer = renderer;
		repaint();
	}

	@Override
	public TableCellRenderer getCellRenderer(int row, int column) {
		TableColumn c = getColumnModel().getColumn(column);
		if (c.getCellRenderer() == null && defaultCellRenderer != null) {
			return defaultCellRenderer;
		}
		return super.getCellRenderer(row, column);
	}

	/** Cells take the background of their style, asked by row and column of the model under the wrappers. */
	public void setStyleModel(StyleModel styleModel) {
		this.styleModel = styleModel;
		repaint();
	}

	@Override
	public Component prepareRenderer(TableCellRenderer renderer, int row, int column) {
		Component c = super.prepareRenderer(renderer, row, column);
		if (styleModel != null && styleModel.isCellStyleOn() && !isCellSelected(row, column)) {
			int actual = row;
			for (TableModel m = getModel(); m instanceof DefaultTableModelWrapper; m = ((DefaultTableModelWrapper) m).getActualModel()) {
				actual = ((DefaultTableModelWrapper) m).getActualRowAt(actual);
			}
			CellStyle style = styleModel.getCellStyleAt(actual, convertColumnIndexToModel(column));
			if (style != null && style.getBackground() != null) {
				c.setBackground(style.getBackground());
			}
		}
		return c;
	}

	/** Columns made from the model are known by the model's column name, whatever header they show. */
	@Override
	public void addColumn(TableColumn column) {
		if (column.getIdentifier() == null) {
			column.setIdentifier(getModel().getColumnName(column.getModelIndex()));
		}
		super.addColumn(column);
	}

	/** The header tooltip of a model column: the ToolTipSupport model's, found under the wrappers. */
	public String getTableHeaderToolTipText(int column) {
		TableModel m = getModel();
		while (!(m instanceof ToolTipSupport) && m instanceof DefaultTableModelWrapper) {
			m = ((DefaultTableModelWrapper) m).getActualModel();
		}
		return m instanceof ToolTipSupport ? ((ToolTipSupport) m).getToolTipText(column) : null;
	}

	@Override
	protected JTableHeader createDefaultTableHeader() {
		JTableHeader header = new JTableHeader(columnModel) {
			@Override
			public String getToolTipText(MouseEvent e) {
				int column = columnAtPoint(e.getPoint());
				return column < 0 ? null : getTableHeaderToolTipText(convertColumnIndexToModel(column));
			}
		};
		header.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				int column = header.columnAtPoint(e.getPoint());
				if (SwingUtilities.isLeftMouseButton(e) && column >= 0 && getModel() instanceof SortableTableModel) {
					((SortableTableModel) getModel()).toggleSort(convertColumnIndexToModel(column));
				}
			}
		});
		return header;
	}
}
