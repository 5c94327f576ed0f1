/*
 * Checks the result table widget, which shows the Ticker column in a fixed table beside a body
 * table holding the other columns: sorting from the body's header reorders both, the search box
 * filters the rows, and the export writes the rows as shown. Each test sets up a fresh Env and
 * ready renderer, then on the event thread keeps the current S.frame, puts a new DockerFrame in
 * its place and builds the widget; afterwards that frame is disposed and the kept one restored.
 * Clicks are dispatched as mouse events on the header, and all sorting and searching happen on the
 * event thread.
 */
package eye.swing.table;

import static org.junit.jupiter.api.Assertions.assertEquals;

import eye.service.ConnectionService;
import eye.service.ServiceEnv;
import eye.swing.ColorService;
import eye.swing.DockerFrame;
import eye.swing.S;
import eye.swing.SwingRenderingService;
import eye.swing.widget.SearchWidget;
import eye.transfer.EyeTableModel;
import eye.vodel.page.Env;

import java.awt.Component;
import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.JTableHeader;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The table widget of the program's result tables: Ticker fixed on the left, as JTableSlave has it. */
class EyeTableWidgetTest {
	/**
	 * Four rows: KO's Growth% is NaN, a missing value, and the Tech sectors carry bold tags that
	 * the export is expected to drop.
	 */
	private static final String TABLE = "stocks:\n  name: stocks\n  dataType: Table\n"
			+ "  columnNames: [Ticker, Growth%, Sector, Close-filter]\n  columnTypes: [String, Float, String, Float]\n"
			+ "##########stocks##########\nTicker\tGrowth%\tSector\tClose-filter\n"
			+ "IBM\t0.125\t<b>Tech</b>\t150\nKO\tNaN\tDrinks\t60\nAAPL\t0.5\t<b>Tech</b>\t190\nPEP\t0.25\tDrinks\t170.5\n";

	private Env env;
	private DockerFrame window;
	private EyeTableWidget widget;
	/**
	 * fixed is the widget's first table, holding only Ticker; body holds the remaining columns, so
	 * Growth% is its column 0.
	 */
	private JTable fixed, body;

	@BeforeEach
	void showTheTable() throws Exception {
		env = new Env();
		ServiceEnv.getter = () -> env;
		SwingRenderingService rendering = new SwingRenderingService();
		env.setRenderingService(rendering);
		rendering.ready();
		ColorService.get();
		SwingUtilities.invokeAndWait(() -> {
			// The current frame is kept so close can put it back.
			window = S.frame;
			S.frame = new DockerFrame();
			widget = new EyeTableWidget(new EyeTableModel(ConnectionService.loadTable(TABLE)), null, null, "Ticker");
		});
		fixed = widget.getTables().get(0);
		body = widget.getBodyTable();
	}

	@AfterEach
	void close() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			S.frame.dispose();
			S.frame = window;
		});
		env.close();
		ServiceEnv.getter = null;
	}

	/**
	 * Reads the fixed table's tickers in view order, which shows whether it follows the body's
	 * sort.
	 */
	private List<Object> tickers() {
		List<Object> shown = new ArrayList<>();
		for (int r = 0; r < fixed.getRowCount(); r++) {
			shown.add(fixed.getValueAt(r, 0));
		}
		return shown;
	}

	private void clickHeader(String column) {
		JTableHeader header = body.getTableHeader();
		// The column is found by its identifier in the body's column model, and the click lands
		// two pixels inside its header cell.
		Rectangle r = header.getHeaderRect(body.getColumnModel().getColumnIndex(column));
		header.dispatchEvent(new MouseEvent(header, MouseEvent.MOUSE_CLICKED, 0, InputEvent.BUTTON1_DOWN_MASK,
				r.x + 2, r.y + 2, 1, false, MouseEvent.BUTTON1));
	}

	@Test
	void aHeaderClickSortsBothTablesAndTheSearchMatchesTextAndFormattedNumbers() throws Exception {
		SwingUtilities.invokeAndWait(this::sortAndSearch);
	}

	private void sortAndSearch() {
		clickHeader("Growth%");
		// the fixed tickers follow the body's rows; numbers by value, the missing one last
		assertEquals(List.of("IBM", "PEP", "AAPL", "KO"), tickers());
		assertEquals(0.25, body.getValueAt(1, 0));
		clickHeader("Growth%");
		// A second click reverses the order, which puts the missing KO first.
		assertEquals(List.of("KO", "AAPL", "PEP", "IBM"), tickers());

		search("tech");
		// "tech" matches the Tech rows regardless of case, and they keep the descending order:
		// AAPL (0.5) before IBM (0.125).
		assertEquals(List.of("AAPL", "IBM"), tickers());
		// a percent column is matched as it is shown: 0.25 as 25%
		search("25%");
		assertEquals(List.of("PEP"), tickers());
		// An empty search shows all four rows again.
		search("");
		assertEquals(4, body.getRowCount());
	}

	/** types into the search box of the widget's tool bar */
	private void search(String text) {
		// Sets the text of every SearchWidget in the widget's header bar.
		for (Component c : widget.header.getComponents()) {
			if (c instanceof SearchWidget) {
				((SearchWidget) c).getTextField().setText(text);
			}
		}
	}

	@Test
	void theExportWritesTheRowsShownWithReadableHeadersAndValues() throws Exception {
		// The path has no extension; the export adds ".xls", as the file read back shows.
		File file = new File("target/export-test");
		SwingUtilities.invokeAndWait(() -> {
			// Sorted by Close-filter ascending: KO (60), IBM (150), PEP (170.5), AAPL (190), so KO
			// is the first exported row and IBM the second.
			clickHeader("Close-filter");
			widget.excelExport(file.getPath());
		});
		try (HSSFWorkbook book = new HSSFWorkbook(new FileInputStream(file.getPath() + ".xls"))) {
			Sheet sheet = book.getSheet("SortableTable");
			Row header = sheet.getRow(0), first = sheet.getRow(1), second = sheet.getRow(2);
			assertEquals("Ticker", header.getCell(0).getStringCellValue());
			// The header is written in readable form, Close-filter becoming "Close filtered".
			assertEquals("Close filtered", header.getCell(3).getStringCellValue());
			assertEquals("KO", first.getCell(0).getStringCellValue());
			// KO's NaN growth is written as a blank cell, not a number.
			assertEquals(CellType.BLANK, first.getCell(1).getCellType());
			// IBM's sector is written without its bold tags.
			assertEquals("Tech", second.getCell(2).getStringCellValue());
			assertEquals(150, second.getCell(3).getNumericCellValue());
			assertEquals(4, second.getCell(3).getCellStyle().getDataFormat());
			// One header row plus the four table rows.
			assertEquals(5, sheet.getPhysicalNumberOfRows());
		}
	}
}
