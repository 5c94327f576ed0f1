/*
 * Shows the tree map's source data as a sortable table inside a pick-map slave. init builds an
 * EyeTableWidget over view.getSource() with a fixed set of hidden columns, and update later swaps
 * in the current source as its model. Each time the display columns are rebuilt, columns are
 * reordered and sized, header renderers are set, and body cells are tinted by the row's score or
 * the watch map's row colour. Pressing a row writes that row into the shared vodel and opens the
 * view's popup over the pressed cell, so the popup acts on the table selection.
 */
package eye.swing.treemap;

import com.jidesoft.grid.SortableTable;

import eye.service.stock.TickerService;
import eye.swing.ColorService;
import eye.swing.Sizes;
import eye.swing.Styles;
import eye.swing.common.DataSlave;
import eye.swing.table.EyeCellRenderer;
import eye.swing.table.EyeTableWidget;
import eye.util.EyeMap;
import eye.util.Interupt;
import eye.util.collection.ListUtil;
import eye.util.logging.Log;
import eye.vodel.term.TermInfo;
import eye.vodel.term.TermVodel;

import java.awt.Color;
import java.awt.Component;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import org.jdesktop.swingx.color.ColorUtil;

public class JTableSlave extends PickMapSlave implements DataSlave.IsTableSlave {
	/**
	 * Created in init and null until then, so update and getTableWidget depend on init having run.
	 */
	private EyeTableWidget tableWidget;

	public JTableSlave(TickerMapView mapView) {
		super(mapView, mapView.getLabelPrefix() + "Table", "table-icon");
		dock.removeScroller();
	}

	@Override
	public EyeTableWidget getTableWidget() {
		return tableWidget;
	}

	@Override
	public void update() {
		// Points the existing widget at the view's current source rather than rebuilding it.
		tableWidget.setModel(view.getSource());
	}

	/**
	 * Columns kept in the model but never displayed; subclasses add to this list, and init passes
	 * it both to the widget constructor and to setHiddenColumns.
	 */
	protected List<String> getHiddenColumns() {
		return ListUtil.createArray(new String[] { "TickerId", "cat-index", TickerService.ROW_ID, "active", "PickId",
				"reason", "weight", "watchlist-type", "BeginDate", "EndDate", "stop_loss", "stop_gain", "Exchange" });
	}

	@Override
	protected void init() {
		super.init();
		tableWidget = new EyeTableWidget(view.getSource(), getHiddenColumns(), header, "Ticker") {

			// Detail terms and rebalance count as less important and are pushed to the right end.
			protected boolean isLessImportantColumn(String column) {
				return TermInfo.isDetail(column) || column.equals("rebalance");
			}

			// Runs after the superclass rebuilds the visible columns, so the ordering, widths and
			// renderers set here apply to every rebuild.
			@Override
			protected void updateDisplayColumns() {
				super.updateDisplayColumns();

				SortableTable table = getBodyTable();

				setDefaultCellRenderer(new HighlightRenderer(this));
				TableColumnModel tcm = table.getColumnModel();
				List<String> less = new ArrayList<String>();
				for (int col = 0; col < tcm.getColumnCount(); col++) {
					TableColumn column = tcm.getColumn(col);
					String columnId = (String) column.getIdentifier();
					
					// less important columns are moved to the end, once each
					if (isLessImportantColumn(columnId)) {
						// Moving col to the end shifts each later column left by one, so col is
						// decremented to examine the column that now sits at this index. For
						// example, with four columns and a detail column at index 1, it moves to
						// index 3 and index 1 is checked again; the less list stops a moved column
						// from being moved a second time.
						int last = tcm.getColumnCount()- 1;
						if (col<last &&!less.contains(columnId)) {
							table.getColumnModel().moveColumn(col, last);
							col --;
							less.add(columnId);
						}
					}
					column.setHeaderRenderer(new TermHeaderRenderer());
					
					// Company and score are each moved to index 0, so whichever is reached later
					// ends up first; Estimated Value is placed at index 2.
					switch (columnId) {
					case "Company":
						table.getColumnModel().moveColumn(col, 0);
						break;
					case "score":
						setScaledWidth(column, 100);
						table.getColumnModel().moveColumn(col, 0);
						break;
					case "action":
						setScaledWidth(column, 80);
						
						break;
					case "Ticker":
						setScaledWidth(column, 150);
						break;
					case "Description":
						// Description is wider when no column has been pushed to the end by the
						// time it is reached.
						if (less.size()==0) {
							setScaledWidth(column, 500);
						} else {
							setScaledWidth(column, 300);
						}
						
						break;
					case "Estimated Value":
						table.getColumnModel().moveColumn(col, 2);
						break;

					case "reason":

					default:
						break;
					}

					// Every visible column gets a minimum of 80 scaled pixels.
					column.setMinWidth(Sizes.scale(80));
				}
			}

			private void setScaledWidth(TableColumn col, int width) {
				col.setPreferredWidth(Sizes.scale(width));
			}

		};

		tableWidget.setHiddenColumns(getHiddenColumns());
		content.add(tableWidget);
		tableWidget.addMouseListenerToBody(new MouseAdapter() {
			@Override
			public void mousePressed(final MouseEvent e) {
				SortableTable table = tableWidget.getTableFor(e);
				int row = table.getSelectedRow();
				// A press with no selected row gives -1, and nothing happens.
				if (row >= 0) {

					EyeMap value = view.setValue(table.getModel(), row);
					vodel.setValue(value, false);
					assert vodel.getSelectedTickerId() != null;
					Rectangle cellRect = table.getCellRect(table.getSelectedRow(), table.getSelectedColumn(), true);
					// The popup opens at the centre of the selected cell: x plus half the width, y
					// plus half the height.
					view.popup.show(table, cellRect.x + cellRect.width / 2, cellRect.y + cellRect.height / 2);

				}
			}
		});
	}

	/**
	 * Does nothing for the table view.
	 */
	@Override
	protected void noResults() {
	}

	/**
	 * replace the variable instead of score title
	 */
	public class TermHeaderRenderer extends DefaultTableCellRenderer {
		@Override
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
				int row, int column) {

			String var = (String) value;
			String varLabel = TermVodel.getLabel(var);

			setText(varLabel);
			if ("Ticker".equals(var)) {
				setText("<HTML>" + Styles.Fonts.s5(varLabel));
			} else {
				if (view instanceof WatchMapView && TermInfo.isDetail(var)) {
					setText("<HTML> <font color=gray>" + TermVodel.getLabel(var) + "</font>");
				}

				if (var.startsWith("plot_") || var.startsWith("plot-")) {
					if (var.endsWith("-score"))

						setForeground(Color.decode(ColorService.scoredOnColor));
					else if (var.endsWith("-filter")) {

						setForeground(Color.decode(ColorService.filteredOnColor));
					} else {
						setForeground(Color.gray);
						setToolTipText(varLabel);
					}

					// This long label replaces the tooltip set just above for plot columns without
					// a suffix.
					setToolTipText("<HTML>" + view.emitLongHtmlLabel(var));
					return this;
				}

				if (var.equals("score")) {
					setText(view.getScoreLabel());
				} else if (var.equals("score_from")) {
					setText("from");
				} else if (var.equals("Change_1M")) {
					setToolTipText("Change over 1 month");
				} else if (var.equals("Estimated Value")) {
					setText("<html>" + Styles.Fonts.s1("Position") + " Value");
					setToolTipText("Estimated value of your position, if one exists");
				} else if (var.equals("MarketCap")) {
					setToolTipText(view.getMarketCapText());
				} else {
					setToolTipText(null);
				}
			}

			return this;
		}
	}

	/**
	 * set color to highlight cells and score=null
	 */
	private class HighlightRenderer extends EyeCellRenderer {
		public HighlightRenderer(EyeTableWidget widget) {
			super(widget);
		}

		@Override
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
				int row, int column) {

			assert table.isShowing();
			try {
				Component cc = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

				Double score = (Double) table.getModel().getValueAt(row, view.scoreCol);
				if (isSelected) {
					cc.setBackground(ColorService.selected);
					cc.setForeground(ColorService.almostWhite);
				} else {
					if (score.isNaN()) {
						setBackground(Color.gray);
						setToolTipText("DELISTED COMPANY");
						cc.setForeground(Color.black);
					} else {
						Color color2;

						if (score == 0) {
							color2 = ColorService.tableRows.genEvenOdd(row);
						} else {
							if (view instanceof WatchMapView) {
								int index = view.id.getIndex();
								Integer tickerId = ((java.lang.Integer) table.getModel().getValueAt(row, index));
								Color color = ((WatchMapView) view).getTableRowColor(tickerId);
								if (color == null) {
									color2 = ColorService.tableRows.genEvenOdd(row);
								} else {
									// An alpha of 20 out of 255 leaves only a faint tint behind
									// the black text.
									color2 = ColorUtil.setAlpha(color, 20);
								}
							} else {
								color2 = ColorUtil.setAlpha(view.getColor(score), 20);
							}
						}

						setToolTipText(null);
						cc.setBackground(color2);
						cc.setForeground(Color.black);
					}
				}

				return cc;
			} catch (Throwable t) {
				// Any failure while rendering shows an ERROR label; Interupt failures, direct or
				// as the cause, are not logged.
				if (t instanceof Interupt || t.getCause() instanceof Interupt) {
					// ignore
				} else {
					Log.warning("We are swapping data out of our table rather then creating a new table model", t);
				}
				return new JLabel("ERROR");
			}
		}

	}
}
