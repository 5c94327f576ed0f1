/*
 * Joins a score table whose first column is TickerId with each ticker's metadata row from
 * TickerService, building wide rows that are indexed by position and by ticker. The constructor
 * merges the scores, appends the metadata columns (without their id column) plus cat-index, the
 * row id and, when hasPositions is set, three position columns, then rebuilds every row in place.
 * Row layout is score values first, then metadata, with the extra columns addressed by name
 * lookup.
 */
package eye.service.stock;

import com.google.common.collect.HashMultimap;
import com.google.common.collect.Multimap;

import eye.transfer.EyeTable;
import eye.transfer.EyeType;
import eye.transfer.ReadOnlyEyeTable;
import eye.util.logging.Log;

import java.util.Collection;
import java.util.HashMap;

@SuppressWarnings("boxing")
public class TickerTable extends ReadOnlyEyeTable {
	/**
	 * HashMultimap compares Object[] values by identity, so several rows for the same ticker are
	 * all kept, and getByTicker returns every one of them.
	 */
	private final Multimap<String, Object[]> mapByTicker = HashMultimap.create();
	public Object[] spyRow;
	public boolean hasPositions;

	public TickerTable(EyeTable scores, boolean hasPositions) {
		this.hasPositions = hasPositions;
		EyeTable orig = TickerService.get().tickers;
		assert scores.getColumnNames().get(0).equals("TickerId") : "Table is not expected format:"
				+ scores.toPrettyString();
		assert getRowCount() == 0 || scores.getRowCount() == scores.getRow(0).length;
		
		// The merge must come first so the score columns precede the metadata columns, matching
		// the copy order into newRow below.
		scores.mergeInto(this);
		//we combine TickerId with the tickers table, leaving out id

		addColumnNames(orig.getColumnNames().subList(1, orig.getColumnNames().size()));
		addColumnTypes(orig.getColumnTypes().subList(1, orig.getColumnTypes().size()));
		addColumn("cat-index", EyeType.String);
		addColumn(TickerService.ROW_ID, EyeType.Integer);
		if (hasPositions) {
			addColumn("weight", EyeType.Float);
			addColumn("position-type", EyeType.String);
			addColumn("Estimated Value", EyeType.String);
		}
		int counter = 0, catIndexCol = findColumn("cat-index"), rowIdCol = findColumn(TickerService.ROW_ID);
		int rowId = 0;

		// Filler row used when a ticker has no metadata; its first slot stands for the id column
		// and is skipped by the copy, and the assert keeps its width equal to the metadata
		// table's.
		Object[] fillRow = new Object[] { null, "unknown", null, null, "unknown", "unknown", "unknown", "unknown",
				"unknown", "unknown" };
		assert fillRow.length == orig.getColumnCount()
				: "missing row:" + fillRow.length + " vs " + orig.getColumnCount();
		
		HashMap<Object, Object[]> map = new HashMap<Object, Object[]>();
		setRowMap(map);
		for (Object[] row : rows) {
			String ticker = (String) row[0];
			Object[] origRow = orig.getRowById(ticker);
			if (origRow == null) {
				Log.warning("Missing metadata for " + ticker);
				origRow = fillRow;
			}
			// Example: 3 score columns and 10 metadata columns give 3 + 9 + cat-index + row id =
			// 14 slots, or 17 with positions; the position slots stay null.
			Object[] newRow = new Object[row.length + origRow.length + 1 + (hasPositions ? 3 : 0)];
			newRow[catIndexCol] = "default sort";
			newRow[rowIdCol] = rowId++;
			System.arraycopy(row, 0, newRow, 0, row.length);
			System.arraycopy(origRow, 1, newRow, row.length, origRow.length - 1);
			// Only the row for this exact ticker id is kept in spyRow; it stays null if that
			// ticker is absent.
			if (ticker.equals("s-SPY-20060203"))
				spyRow = newRow;
			map.put(new Integer(counter), newRow);
			mapByTicker.put(ticker, newRow);
			// Rows are replaced in place, so counter matches both the index in rows and the key in
			// the row map.
			rows.set(counter++, newRow);
			assert typeCheck(newRow);
		}

		if (getRowCount() != 0) {
			Object[] row = getRow(0);
			assert row.length == getColumnCount()
					: scores.getName() + " has " + row.length + " items when it needs " + getColumnCount() + " columns";
		}
		
	}
	public Collection<Object[]> getByTicker(String ticker) {
		return mapByTicker.get(ticker);
	}
	/** 
	 * caller must check validity of row index (cant negative so cant use 
	 * #isValidRowIndex */
	public TickerService.Ticker getTicker(int row) {
		String ticker = (String) getValueAt(row, 0);
		return TickerService.get().getTickerById(ticker);
	}
}
