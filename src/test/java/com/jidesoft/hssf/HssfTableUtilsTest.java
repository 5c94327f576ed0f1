package com.jidesoft.hssf;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jidesoft.grid.SortableTable;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Date;

import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.DateUtil;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.junit.jupiter.api.Test;

class HssfTableUtilsTest {

	@Test
	void aTableIsWrittenToASpreadsheetThatReadsBackWithItsHeadersValuesAndFormats() throws Exception {
		Date day = new Date(1_600_000_000_000L);
		DefaultTableModel model = new DefaultTableModel(new Object[][] { { "IBM", 12.5, day, true },
				{ "<b>KO</b>", Double.NaN, null, false } }, new Object[] { "Ticker", "Close-filter", "Date", "Held" });
		SortableTable table = new SortableTable(model);
		// columns in the order shown, as the export takes the view's columns
		table.moveColumn(3, 0);
		HssfTableUtils.DefaultCellValueConverter converter = new HssfTableUtils.DefaultCellValueConverter() {
			@Override
			public Object convert(JTable t, Object value, int row, int column) {
				return value instanceof Double && ((Double) value).isNaN() ? null : super.convert(t, value, row, column);
			}

			@Override
			public int getDataFormat(JTable t, Object value, int row, int column) {
				return value instanceof Double ? 4 : super.getDataFormat(t, value, row, column);
			}
		};
		assertTrue(HssfTableUtils.isXssfInstalled());
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		HssfTableUtils.export(table, out, 0, 0, 2, 4, "SortableTable", true, converter, s -> s.toUpperCase());

		try (HSSFWorkbook book = new HSSFWorkbook(new ByteArrayInputStream(out.toByteArray()))) {
			Sheet sheet = book.getSheet("SortableTable");
			Row header = sheet.getRow(0), first = sheet.getRow(1), second = sheet.getRow(2);
			assertEquals("HELD", header.getCell(0).getStringCellValue());
			assertEquals("CLOSE-FILTER", header.getCell(2).getStringCellValue());
			assertTrue(first.getCell(0).getBooleanCellValue());
			assertEquals("IBM", first.getCell(1).getStringCellValue());
			assertEquals(12.5, first.getCell(2).getNumericCellValue());
			assertEquals(4, first.getCell(2).getCellStyle().getDataFormat());
			assertTrue(DateUtil.isCellDateFormatted(first.getCell(3)));
			assertEquals(day, first.getCell(3).getDateCellValue());
			assertEquals(CellType.BLANK, second.getCell(2).getCellType());
			assertEquals(CellType.BLANK, second.getCell(3).getCellType());
			assertEquals(3, sheet.getPhysicalNumberOfRows());
		}
	}
}
