package eye.swing.table;

import com.jidesoft.grid.AbstractTableFilter;
import com.jidesoft.grid.IFilterableTableModel;
import com.jidesoft.grid.SortableTable;
import com.jidesoft.grid.SortableTableModel;
import com.jidesoft.grid.TableColumnChooserPopupMenuCustomizer;
import com.jidesoft.grid.TableHeaderPopupMenuInstaller;
import com.jidesoft.hssf.HssfTableUtils;
import com.jidesoft.swing.StringConverter;

import eye.service.stock.TickerService;
import eye.swing.ColorService;
import eye.swing.EyeButton;
import eye.swing.Sizes;
import eye.swing.Styles;
import eye.swing.treemap.TickerMapView;
import eye.swing.widget.EyeBorderPanel;
import eye.swing.widget.EyePanel;
import eye.swing.widget.MigPanel;
import eye.swing.widget.SearchWidget;
import eye.transfer.EyeTableModel;
import eye.transfer.EyeType;
import eye.util.ExceptionUtil;
import eye.util.FileUtil;
import eye.util.HtmlUtil;
import eye.util.LinkedEyeMap;
import eye.util.StringUtil;
import eye.util.UserException;
import eye.util.collection.ListUtil;
import eye.util.logging.Log;
import eye.util.swing.ClipboardUtil;
import eye.util.swing.ImageUtil;
import eye.vodel.page.Env;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FontMetrics;
import java.awt.HeadlessException;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.EventObject;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

import net.miginfocom.layout.CC;

import org.apache.commons.lang3.StringUtils;
import org.jsoup.Jsoup;

/**
 * A searchable, sortable table backed by an EyeTableModel.
 * <p>
 * A small list of columns can be fixed to the left
 * <p>
 * The table can be exported to Excel.
 * <p>
 * Some rules about table headers thrown in here as well. 
 *  
 *
 */
public class EyeTableWidget extends EyeBorderPanel {



	private final SortableTable bodyTable;
	private SortableTable fixedTable;
	private EyeButton export;
	private final SearchWidget quickSearch;
	public boolean freeze;
	/**
	 * specifies the columns we like to freeze.
	 */
	public String[] fixedColumns;


	private final JViewport viewport;
	EyeTableModel source;
	private EyeCellRenderer renderer;

	private List<String> hiddenColumns;
	private TableModel wrapper;
	/**
	 * Toolbar holding the search box and the export button.
	 */
	public MigPanel header;

	/**
	 * If no header is supplied a default toolbar is created. 
	 * <p>
	 * The fixed columns are shown to the left of the body table. 
	 * 
	 */
	public EyeTableWidget(EyeTableModel data, List<String> hiddenColumns, MigPanel header, String ... fixedColumns) {


		// An empty panel fills the north slot; a default toolbar created below replaces it.
		add(new EyePanel(new BorderLayout()), BorderLayout.NORTH);
		// Filters are rebuilt before each search so they match the current columns and search
		// indices.
		quickSearch= new SearchWidget(data, null) {
			@Override
			public void applyFilter(String term) {
				updateFilters();
				super.applyFilter(term);
			}
		};

		
		// allow some default columns to be hidden
		this.hiddenColumns=hiddenColumns;
		this.fixedColumns=fixedColumns;

		if (fixedColumns!=null) {
			for (String s : fixedColumns) {
				// Fixed columns must exist in the model; setModel moves them out of the body table
				// by name.
				assert data.findColumn(s)>=0;
			}
		}
		// Header
		if (header==null) {
			header=TickerMapView.createDefaultToolbar(null);
			add(header,BorderLayout.NORTH);
		}
		this.header=header;
		createHeader(header);

		bodyTable= createTable();
		// The fixed table must exist before the row height, viewport and setModel use it.
		createFixedTable();

		// derive the row height from the font size, with a slight padding
		JLabel label = new JLabel("TEXT");
		label.setFont(Styles.Fonts.block);
		int lineHeight = label.getPreferredSize().height;
		// A line under 12 pixels suggests the font was not measured properly, so the default row
		// height is kept rather than padding a bad value by 20%.
		if (lineHeight<12) {
			Log.warning(lineHeight + " cannot be right, so avoiding this padding");
		} else {
			int height= (int) (lineHeight*1.2);

			bodyTable.setRowHeight(height);
			fixedTable.setRowHeight(height);
		}
		JScrollPane jScrollPane = new JScrollPane(bodyTable);
		viewport = new JViewport();
		// this is our hook for our fixed table
		viewport.setView(fixedTable);
		// setModel needs the viewport, since it sizes the viewport to the fixed table.
		setModel(data);
		jScrollPane.setRowHeaderView(viewport);

		// The fixed table's header sits in the upper left corner so it lines up with the body
		// header.
		jScrollPane.setCorner(ScrollPaneConstants.UPPER_LEFT_CORNER, fixedTable.getTableHeader());
		add(jScrollPane);

	}

	/**
	 * Adds a component to the header and returns it
	 * to make code neater. 
	 */
	public <B extends JComponent> B addButton(B button, CC cc) {
		header.add(button, cc);
		return button;
	}


	/**
	 * Listens to row selection on the body table. 
	 * @param listener 
	 */
	public void addListSelectionListener(ListSelectionListener listener) {
		bodyTable.getSelectionModel().addListSelectionListener(listener);
	}

	public void addMouseListenerToBody(MouseAdapter listener) {
		bodyTable.addMouseListener(listener);
		fixedTable.addMouseListener(listener);
	}
	
	/**
	 * Exports the fixed and body columns of the table to an Excel file.
	 * @param output
	 */
	public void excelExport(String output) {
		try {
			// make sure we have excel extension
			if (!output.endsWith("xls")) {
				output+=".xls";
			}

			FileOutputStream outputStream = new FileOutputStream(new File(output));
			// make a new table combining the fixed and body columns
			SortableTable table = new SortableTable(bodyTable.getModel());
			
			TableColumnModel cm = table.getColumnModel();
			// clear this guy
			clearColumns(cm);
			// Fixed columns come first so the sheet keeps the on-screen left-to-right order.
			for (int i=0; i<fixedTable.getColumnCount(); i++) {
				cm.addColumn(fixedTable.getColumnModel().getColumn(i));
			}
			for (int i=0; i< bodyTable.getColumnCount(); i++) {
				cm.addColumn(col(i));
			}
			
			HssfTableUtils.export(
					table,
					outputStream,
					// starting row
					0,
					// starting col
					0,
					// row count
					table.getRowCount(),
					// col count
					table.getColumnCount(), "SortableTable", true, new Exporter(), new StringConverter() {

						@Override
						public String convert(String s) {
							// find the label in the model first
							// and then add a very basic sub label at the end
							int i=source.findColumn(s);
							String f = source.getColumnLabel(i);
							if (f.contains("<")) {
								f= Jsoup.parse(f).text();
							}
							if (s.endsWith("-filter")) {
								f+=" filtered";
							} else if (s.endsWith("-score")) {
								f+=" scored";
							}
							return f;
						}});
			outputStream.close();
			ClipboardUtil.copyToClipboard(output);
			if (FileUtil.launchExcel(output)) {
				Env.getRenderingService().report("<HTML>Opened Excel with <b> " + output + "</b> <br> Just in case there was a problem the path was copied to your clipboard as well." );
			} else {
				String msg="<HTML>Finished exporting to <b>" + output+ "</b> <br>which has been copied into your clipboard. ";
				if (FileUtil.isWindows()) {
					msg+="<br> Supply a path with no spaces to directly open in excel.";
				}
				Env.getRenderingService().report(msg);
			}

		} catch (IOException e) {
			Throwable ex=e;
			if (ex instanceof FileNotFoundException) {
				
				// A locked file is reported as possibly open elsewhere; other missing-file errors
				// show the system message.
				if (ex.getMessage()!=null && ex.getMessage().contains("used by another")) {
					throw new UserException("Sorry, we can't save " + output + ". Could it be open in another window?", ex, true);
				}
				throw new UserException("<HTML>Sorry, we can't save  " + ex.getMessage(), ex, true);
			} else {
				Log.warning(e);
				throw ExceptionUtil.wrap(e);
			}
		}
	}

	
	
	public SortableTable getBodyTable() {
		return bodyTable;
	}




	/**
	 * You might like to act on this table
	 */
	public IFilterableTableModel getDisplayTableModel() {
		return quickSearch.getDisplayTableModel();
	}

	public List<String> getHiddenColumns() {
		return hiddenColumns;
	}
	
	public LinkedEyeMap getRowAsMap(int row) {
		LinkedEyeMap map= new LinkedEyeMap();
		TableModel tm = wrapper;
		int c= 0;
		while (c<tm.getColumnCount()) {
			map.put(tm.getColumnName(c), tm.getValueAt(row, c));
			c++;
		}
		return map;
	}

	/**
	 * Use this method to get your table out of a selection event.
	 * @param evt
	 * @return
	 */
	public SortableTable getTableFor(EventObject evt) {
		return getEnclosingTable(evt.getSource());
	}

	public List<SortableTable> getTables() {
		return ListUtil.create(fixedTable,bodyTable);
	}


	/**
	 * Tab separated list of the body column headers.
	 * @return
	 */
	public String prettyColumnString() {
		Enumeration<TableColumn> tce=bodyTable.getColumnModel().getColumns();
		StringBuilder s= new StringBuilder();
		while (tce.hasMoreElements()) {
			TableColumn element = tce.nextElement();
			s.append(element.getHeaderValue()+"\t");
		}
		return s.toString();
	}



	/**
	 * Allow you to set how the column is displayed 
	 * @param columnId
	 * @param cellRenderer
	 */
	public void setCellRenderer(String columnId, EyeCellRenderer cellRenderer) {
		TableColumn tc = getTableColumn(columnId);
		tc.setCellRenderer(cellRenderer);
	}

	/**
	 * Iterates through all tables and sets the width on the first one that contains the column.
	 * @param columnId
	 * @param width
	 */
	public void setColumnWidth(String columnId, int width) {
		for (SortableTable t : getTables()) {
			try {
				TableColumn column = t.getColumn(columnId);
				if (column==null)continue;
				column.setPreferredWidth(width);
				// Widening a fixed column changes the row header's width, so the viewport is
				// resized to match.
				if (t==fixedTable) {
					viewport.setPreferredSize(fixedTable.getPreferredSize());
				}
				return;
			} catch (IllegalArgumentException e) {
					 // not in this table
			}
		}
		// Reached only when no table has the column; each table throws IllegalArgumentException
		// when it lacks it.
		throw new IllegalStateException(columnId + " column not found");
	}
	
	
	public void setDefaultCellRenderer(EyeCellRenderer cellRenderer) {
		for (SortableTable t : getTables()) {
			t.setDefaultCellRenderer(cellRenderer);
		}
	}


	/**
	 * Supply a list of columns you do not want to have displayed.
	 * @param domain
	 */
	public void setHiddenColumns(List<String> domain) {
		hiddenColumns=domain;
	}

	public void setModel(EyeTableModel dataset) {
		this.source=dataset;
		quickSearch.setTableModel(dataset);
		IFilterableTableModel model = quickSearch.getDisplayTableModel();
		// Both tables share one sorting wrapper over the filtered model, so their rows stay
		// aligned when sorted or searched.
		this.wrapper = new SortableTableModel(model);
		bodyTable.setModel(wrapper);
		// the same model 	
		fixedTable.setModel(wrapper);
		
		
		
		// index normal columns out to fixed view
		TableColumnModel cm = fixedTable.getColumnModel();
		// Fixed columns are cleared and moved out of the body table again, so calling setModel
		// again does not duplicate them.
		clearColumns(cm);
		if (fixedColumns!=null) {
			for (String s: fixedColumns) {
				// could be a column mismatch on a view
				TableColumn column = bodyTable.getColumn(s);
				assert column!=null;
				bodyTable.removeColumn(column);

				cm.addColumn(column);
			}
		}
		
		updateDisplayColumns();
		updateFilters();
		
		
		// A shared selection model keeps one selected row across both tables.
		fixedTable.setSelectionModel(bodyTable.getSelectionModel());
		viewport.setPreferredSize(fixedTable.getPreferredSize()); 
		
		TableHeaderPopupMenuInstaller ti = new TableHeaderPopupMenuInstaller(bodyTable);

		ti.addTableHeaderPopupMenuCustomizer(new TableColumnChooserPopupMenuCustomizer());

	}



	public void setSelectedRow(int row) {
		for (SortableTable t : getTables()) {
			t.setRowSelectionInterval(row, row);
		}
	}
	
	@Override
	public String toString() {
		return getName();
	}
	
	protected void clearColumns(TableColumnModel cm) {
		while (cm.getColumnCount() > 0) {
			cm.removeColumn(cm.getColumn(0));
		}
	}

	protected TableColumn col(int col) {
		return bodyTable.getColumnModel().getColumn(col);
	}



	/**
	 * Turns off fitting the columns when both tables together are wider than most of the frame.
	 */
	protected void computeAutoResizeMode() {
		if (Sizes.getFrameWidth(0.9) < fixedTable.getPreferredSize().width + bodyTable.getPreferredSize().width) {
			// 256 is passed as the auto resize mode when the tables are wider than 90% of the
			// frame, so columns keep their widths and scroll; otherwise they are stretched to fit.
			bodyTable.setAutoResizeMode(256);
			fixedTable.setAutoResizeMode(256);
		} else {
			bodyTable.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
			fixedTable.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
		}
	}


	protected void createFixedTable() {
		fixedTable= createTable();
		fixedTable.setName("Fixed");
		bodyTable.setName("Body");

		bodyTable.setFont(Styles.Fonts.block);
		fixedTable.setFont(Styles.Fonts.block);
	}

	protected void createHeader(MigPanel header2) {

		// setup the export button
		export = new EyeButton(ImageUtil.getScaledIcon("export-excel-icon.png",20,20), "Excel Export") {
			@Override
			public void actionPerformed(final ActionEvent a) {
				// The export format property is set again before each export, in case it was
				// changed since the table was created.
				bodyTable.putClientProperty("ExcelOutputFormat:", "2003");
				if (!HssfTableUtils.isXssfInstalled()) {
					JOptionPane.showMessageDialog(export, "Export to Excel feature is disabled because one or several POI-XSSF dependency jars are missing in the classpath. Please include all the jars from poi release in the classpath and try to run again.");
					return;
				}

				final JFileChooser fc = new JFileChooser(){
					@Override
					protected JDialog createDialog(Component parent) throws HeadlessException {
						JDialog dialog = super.createDialog(parent);
						dialog.setTitle("Export to Excel file");
						return dialog;
					}
				};
				
				if (fc.showDialog(export, "Export") == JFileChooser.APPROVE_OPTION) {
					String path = fc.getSelectedFile().getAbsolutePath();
					excelExport(path);

				}

			}
		};
		export.setText("Export");
		
		header2.add(quickSearch,new CC().dockWest().pushY().gap("5px", "5px", "5px", "5px"));
		header2.add(export,new CC().dockEast().gap("5px", "5px", "5px", "5px"));

	}

	protected SortableTable createTable() {

		SortableTable table=new SortableTable() {
			// no tooltips on the column headers
			public String getTableHeaderToolTipText(int column) {
				return null;
			}
			
			@Override
			public String toString() {
				return this.getName();
			}
		};
		table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		table.putClientProperty("ExcelOutputFormat:", "2003");
		// Each call replaces the renderer field, so it ends up holding the last table's renderer,
		// the fixed one.
		renderer = new EyeCellRenderer(this);
		table.setDefaultCellRenderer(renderer);
		return table;
	}



	/**
	 * Sets up the displayed columns: title case headers, widths and 
	 * hidden columns.
	 */
	protected void updateDisplayColumns() {
		

		int minWidth=Sizes.scale(50);
		for (SortableTable table : getTables()) {
			// Fixed columns may grow to 500 pixels, body columns only to 300.
			int maxWidth=table==bodyTable ? 300 : 500;
			TableColumnModel cm=table.getColumnModel();
			FontMetrics fontMetrics = table.getFontMetrics(table.getFont());
			// Average character widths: M for short columns, W for longer ones. A width hint under
			// 16 is multiplied by M.
			int M = fontMetrics.stringWidth("MAD") / 3;
			int W = fontMetrics.stringWidth("Abc") / 3;

			for (int i=0; i<cm.getColumnCount(); i++) {
				TableColumn col = cm.getColumn(i);
				String id= (String) col.getIdentifier();


				// an identifier of the form "header:subHeader" is shown on two lines
				if (id.contains(":")) {
					int i2=id.lastIndexOf(":");
					String header = id.substring(0,i2);
					String subHeader= id.substring(i2+1).trim();
					col.setHeaderValue("<NOBR>" +Styles.Fonts.s2("<p>"+header+"</p>","#5E0083")+"</NOBR>" + "<NOBR>"+subHeader+"</NOBR>");
				} else if (id.contains("<")) {
					col.setHeaderValue(id.replace("<HTML>", ""));
				}
				// remove hidden columns
				if (hiddenColumns!=null && getHiddenColumns().contains(id)) {
					table.removeColumn(col);
					// Removing a column shifts the later ones left, so the index is stepped back
					// to avoid skipping one.
					i--;
					continue;
				}
				int sCol = source.getColumnWidth(id);
				// width of font times the hint
				int width = (sCol < 16 ? sCol * M : sCol * W);

				// legacy pad of 10 pixels
				width += 10;
				// The width is clamped between the scaled 50 pixel minimum and the table's
				// maximum; for example, a hint of 40 at W = 7 gives 290, which stays under 300 for
				// the body.
				col.setPreferredWidth(Math.max(Math.min(width,maxWidth),minWidth));
				int findColumn = source.findColumn(id);
				EyeType type = source.getColumnType(findColumn);
				
				switch (type) {
				case Date:
					col.setMinWidth(Sizes.scale(130));
					break;
				default:
					col.setMinWidth(Sizes.scale(80));
				}
				
				// label from the model
				String label= source.getTable().getLabel(findColumn);
				if (label!=null) {
					col.setHeaderValue(label);
				}
				
				String htmlColor = ColorService.get().getHTMLColor(source.getTable(), findColumn);
				if (htmlColor!=null) {
					col.setHeaderValue("<font color=" + htmlColor + ">" + col.getHeaderValue() + "</font>");
				}
				
				// title case the headers except plot_ ones, marking tagged text as HTML
				if (col.getHeaderValue() instanceof String) {
					String s = ((String)col.getHeaderValue());
					// Tagged text without an HTML marker gets "<HTML>" so Swing renders the tags
					// instead of printing them.
					if (s.contains("<") && !s.toLowerCase().contains("html")) {
						col.setHeaderValue("<HTML>"+StringUtil.convertToTitleCase(s));
					} else if (!s.startsWith("plot_")) {
						col.setHeaderValue(StringUtil.convertToTitleCase(s));
					}
				}
			}
		}
		computeAutoResizeMode();
		// Column widths changed above, so the row header is resized to the fixed table's new
		// width.
		viewport.setPreferredSize(fixedTable.getPreferredSize()); 
	}

	/**
	 * Reduce directly worrying about tables
	 * @param string
	 * @return
	 */
	TableColumn getTableColumn(String string) {
		for (SortableTable t : getTables()) {
			try {
			return t.getColumn(string);
			} catch (Throwable t2) {
				
			}
		}
		throw new IllegalArgumentException("Could not find column " + string);
	}
	
	/**
	 * Returns the table that most likely owns the component or selection model
	 */
	private SortableTable getEnclosingTable(Object source) {
		if (source instanceof JComponent) {
			while (source!=null) {
				if (source instanceof SortableTable) {
					return (SortableTable) source;
				} else {
					// Walks up the parents until a table is found; null if there is none.
					source=((JComponent)source).getParent();
				}
			}
		} else if (source instanceof ListSelectionModel) {
			for (SortableTable t : getTables()) {
				if (t.getSelectionModel()==source) {
					return t;
				}
			}
		}
		return null;
	}




	/**
	 * Remove all previous filters if any. 
	 */
	private void updateFilters() {
		IFilterableTableModel filterableTableModel = quickSearch.getDisplayTableModel();
		filterableTableModel.removeAllFilters();
		int[] searchingColumnIndices = quickSearch.getActualSearchingColumnIndices();
		assert searchingColumnIndices!=null;
		// Sorted so binarySearch below can be used.
		Arrays.sort(searchingColumnIndices);
		
		
		for (SortableTable table : getTables() ) {
			TableColumnModel cm=table.getColumnModel();

			for (int c=0; c<cm.getColumnCount(); c++) {
				TableColumn column = cm.getColumn(c);
				String columnKey=(String) column.getIdentifier();
				int index = column.getModelIndex();
				// Only searched columns of the listed types get a filter matched on formatted
				// text; other types use the search widget's own matching.
				if (Arrays.binarySearch(searchingColumnIndices,index)>=0) {
					TypedFilter filter=null;
					EyeType type = source.getDisplayType(columnKey);
					switch (type) {
					case Date:
					case Coded:
					case Boolean:
					case Percent:
					case Float:
					case Long:
						filter = new TypedFilter(type, columnKey);
						break;
					default:
						break;
					}
					if (filter!=null) {
						filterableTableModel.addFilter(index, filter);	
					}

				}
			}
		}
	}


	/**
	 * provides functions for formatting cell contents.
	 *
	 */
	public class Exporter extends HssfTableUtils.DefaultCellValueConverter {
		@Override
		public Object convert(JTable table, Object value, int row,
				int column) {
			Object back= super.convert(table, value, row,column);
			
			// NaN would be a bad number in a sheet, so it is exported as an empty cell.
			if ((back instanceof Double) && ((Double)back).isNaN())return null;
			
			if (back instanceof String) {
				String s=(String) back;
				// never allow HTML to trickle into spread sheet
				if (StringUtils.startsWithIgnoreCase( s, "<html>")||
						s.contains("<")& s.contains(">")) {
					back=HtmlUtil.convertToText(s);
				} else if (StringUtils.startsWith(s,"s-")) {
					// ticker ids are exported as their handle
					back = TickerService.get().getTickerById(s).toHandle();
				}
			}
			return back;
		}
		
		@Override
		public int getDataFormat(JTable table, Object value, int row,
				int column) {
			if (value instanceof Double) {
				// Doubles use Excel built-in data format 4.
				return 4;
			}

			return super.getDataFormat(table, value, row,column);
		}
	}

	public final class TypedFilter extends AbstractTableFilter {
		EyeType type;
		private final String id;

		public TypedFilter(EyeType type, String id) {
			this.type=type;
			this.id=id;
		}

		@Override
		public boolean isValueFiltered(Object value) {
			String filterText=quickSearch.getText();
			// the formatted value is matched, not the raw value
			boolean out=StringUtils.indexOfIgnoreCase(type.format(value), filterText)>-1;
			// True means the row is hidden: values whose formatted text does not contain the
			// search text, ignoring case.
			return !out;
		}

		@Override
		public String toString() {
			return "search:"+id;
		}
	}




}
