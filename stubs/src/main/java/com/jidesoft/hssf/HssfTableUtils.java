// Stands in for JIDE Grids' HssfTableUtils (commercial, not served): writes the cells of a JTable to an
// Excel (.xls) workbook with Apache POI.
package com.jidesoft.hssf;

import com.jidesoft.swing.StringConverter;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JTable;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.BuiltinFormats;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.util.WorkbookUtil;

public class HssfTableUtils {

	/** True when the POI classes that the export writes with are on the class path. */
	public static boolean isXssfInstalled() {
		try {
			Class.forName("org.apache.poi.hssf.usermodel.HSSFWorkbook");
			return true;
		} catch (ClassNotFoundException e) {
			return false;
		}
	}

	/**
	 * Writes rowCount rows and columnCount columns of the table, from (startRow, startColumn), to a
	 * one-sheet workbook. With header, the first sheet row holds each column's model name as the
	 * header converter turns it.
	 */
	public static void export(JTable table, OutputStream out, int startRow, int startColumn, int rowCount,
			int columnCount, String sheetName, boolean header, DefaultCellValueConverter converter,
			StringConverter headerConverter) throws IOException {
		try (HSSFWorkbook book = new HSSFWorkbook()) {
			Sheet sheet = book.createSheet(WorkbookUtil.createSafeSheetName(sheetName));
			Map<Integer, CellStyle> styles = new HashMap<>();
			int r = 0;
			if (header) {
				Row row = sheet.createRow(r++);
				for (int c = 0; c < columnCount; c++) {
					String name = table.getModel()
							.getColumnName(table.convertColumnIndexToModel(startColumn + c));
					row.createCell(c).setCellValue(headerConverter == null ? name : headerConverter.convert(name));
				}
			}
			for (int i = 0; i < rowCount; i++) {
				Row row = sheet.createRow(r++);
				for (int c = 0; c < columnCount; c++) {
					int tr = startRow + i, tc = startColumn + c;
					Object value = table.getValueAt(tr, tc);
					Cell cell = row.createCell(c);
					setValue(cell, converter.convert(table, value, tr, tc));
					int format = converter.getDataFormat(table, value, tr, tc);
					if (format != 0) {
						cell.setCellStyle(styles.computeIfAbsent(format, f -> {
							CellStyle style = book.createCellStyle();
							style.setDataFormat(f.shortValue());
							return style;
						}));
					}
				}
			}
			book.write(out);
		}
	}

	private static void setValue(Cell cell, Object value) {
		if (value == null) {
			return;
		}
		if (value instanceof Number) {
			cell.setCellValue(((Number) value).doubleValue());
		} else if (value instanceof Date) {
			cell.setCellValue((Date) value);
		} else if (value instanceof Calendar) {
			cell.setCellValue((Calendar) value);
		} else if (value instanceof Boolean) {
			cell.setCellValue((Boolean) value);
		} else {
			cell.setCellValue(value.toString());
		}
	}

	/** What is written for a cell, and in which of Excel's built-in number formats. */
	public static class DefaultCellValueConverter {

		public Object convert(JTable table, Object value, int row, int column) {
			return value;
		}

		/** 0 (General), or the date format for dates. */
		public int getDataFormat(JTable table, Object value, int row, int column) {
			if (value instanceof Date || value instanceof Calendar) {
				return BuiltinFormats.getBuiltinFormat("m/d/yy");
			}
			return 0;
		}
	}
}
