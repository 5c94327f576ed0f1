package eye.swing.table;

import eye.service.stock.TickerService;
import eye.swing.ColorService;
import eye.swing.EyeButton;
import eye.swing.Sizes;
import eye.swing.Styles;
import eye.transfer.EyeType;
import eye.util.Interupt;
import eye.util.StringUtil;
import eye.util.logging.Log;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;

/**
 * DISPLAY ONLY - formats the cells of a table. 
 * <p>
 * Display only because no edit events, thus no edit fields are generated.
 * 
 */
public class EyeCellRenderer extends DefaultTableCellRenderer {

	public EyeButton linkButton;

	private final EyeTableWidget widget;

	// minimum width used for the HTML header of long cell contents
	private int defaultSize=Sizes.scale(400);

	/**
	 * Must be constructed with a widget as the display types come from the widget's source. 
	 * @param panel
	 */
	public EyeCellRenderer(EyeTableWidget panel) {
		widget= panel;
		assert widget!=null;
		
		// align the text to the top of the cell
		this.setVerticalTextPosition(SwingConstants.TOP);
		this.setVerticalAlignment(SwingConstants.TOP);
	}

	/**
	 * Sets the formatted text of the cell and adds a tooltip when the text does not fit.
	 * <p>
	 * @param type
	 * @param label
	 * @param value
	 * @param rowHeight
	 * @param width
	 * @param selected
	 */

	public void formatCell(EyeType type, JLabel label, Object value, int rowHeight, int width, boolean selected) {
		// The type comes from the widget's source for this column, so the same value can format
		// differently per column.
		String s= type.format(value);
		
		// a temporary measure until we fix the data so it does not have any embedded HTML
		if (s.contains("<") && s.contains(">") && !s.startsWith("<HTML>")) {
			s = getHtmlHeader(width) + s;
		}
		
		label.setText(s);
		// remove any tool tip
		label.setToolTipText(null);
		
		// A tooltip is added only when the text is over two rows tall or more than 10 pixels wider
		// than the column; otherwise the tooltip cleared above stays null.
		if (label.getPreferredSize().getHeight() > rowHeight*2 
				|| label.getPreferredSize().getWidth()>width+10) {

			// a tooltip
			if (s.startsWith("<HTML>")) {
				// Long HTML is cut to 600 characters before sizing so the tooltip stays bounded;
				// plain text over 100 characters is cut to 300 and wrapped in the sized HTML
				// header so it wraps instead of running off screen.
				s=Sizes.addSizesToHtml(StringUtil.cutOff(s,600));
			} else if (s.length()>100) {
				s=StringUtil.cutOff(s,300);
				s=getHtmlHeader(width)+s;
			}
			label.setToolTipText(s);
		}
		
	}


	@Override
	  public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column2) {
		assert table.isShowing();
		
		try {

			// some columns have fixed renderers 
			TableColumn column = table.getColumnModel().getColumn(column2);
			// A column with its own renderer is handed off, but not when that renderer is this
			// one, which would recurse forever.
			if (column.getCellRenderer()!=null && column.getCellRenderer()!=this) {
				return column.getCellRenderer().getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column2);	
			}

			String id= (String) column.getIdentifier();
			// compute negative
			EyeType type;
			if (widget==null) {
				throw new Interupt("widget is missing in action");
			}

			if (widget.source==null) {
				throw new Interupt("source is missing in action");
			}
			// Throws Interupt above rather than a plain failure so the catch below shows the
			// message without logging a warning.
			type = widget.source.getDisplayType(id);
			
			// in some cases we do not want the ID to show up in the UI
			if (id.equals("ticker-id") && value!=null) {
				// The raw ticker id is swapped for the ticker object before rendering, so the cell
				// and the tooltip never show the id.
				value= TickerService.get().getTickerById((String)value);
			}

			boolean negative= false;

			if (type.isNumeric()) {
				// Numeric columns are assumed to hold Number values; a null or other value throws
				// and the cell falls back to the error label below.
				float val=((Number) value).floatValue();
				negative=val<0;
			}
			if (type == EyeType.Boolean) {
				// A null Boolean counts as not negative; only an explicit false is drawn in red.
				negative= !(value==null || ((Boolean)value));
			}

			// invokes: setText (ValueConverted(value,row,column))
			JLabel label = (JLabel) super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column2);

			// alternate line colors
			if (!isSelected) {
				label.setBackground(ColorService.tableRows.genEvenOdd(row));
				if (negative) {
					label.setForeground(ColorService.redText);
				} else {
					label.setForeground(Color.black);
				}
				if (id.endsWith("grade")) {
					label.setFont(Styles.Fonts.block);
					// -- re compute to give us highlights
					label.setBackground(ColorService.highlighedTableRows.genEvenOdd(row+1));
				}
			}

			formatCell(type, label,value, table.getRowHeight(),column.getWidth(), isSelected);

			// selection colors are applied last so nothing above overrides them
			if (isSelected) {
				label.setBackground(ColorService.selected);
				label.setForeground(ColorService.almostWhite);
			}
			return label;
		}
		catch (Exception e) {
			// Rendering must never throw out to Swing, so any failure becomes a label holding the
			// exception message.
			if (!(e instanceof Interupt)) {
				Log.warning("Bad hack because we are swapping data out of our table rather then creating a new table model",e);
			}
			return new JLabel(e.getMessage());
		}
	}

	/**
	 * Hook for acting on a click on a table by row and col
	 * @param row 
	 * @param column2 
	 */
	public boolean onAction(int row, int column2) {
		return false;
	}
	
	
	private String getHtmlHeader(int width) {
		int roomFor= Sizes.getFrameWidth(0.7);
		// The width is clamped: at least the 400 scaled default, at most 70% of the frame. For
		// example, a 900 pixel column in a 1000 pixel frame gives min(max(400, 890), 700) = 700.
		return Sizes.getScaledHTMLHeader(Math.min(Math.max(defaultSize, width-10),roomFor));
	}




}
