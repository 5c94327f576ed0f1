package com.jidesoft.grid;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.util.ArrayList;
import java.util.List;

import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableModel;

import org.junit.jupiter.api.Test;

/** The models as EyeTableWidget joins them: a quick filter field's display model under a sorting one. */
class SortAndFilterTest {

	private final DefaultTableModel data = new DefaultTableModel(new Object[][] {
			{ "IBM", 0.125, "Tech" }, { "KO", null, "Drinks" }, { "AAPL", 0.5, "Tech" }, { "PEP", 0.25, "Drinks" } },
			new Object[] { "Ticker", "Growth", "Sector" });
	private final QuickTableFilterField search = new QuickTableFilterField(data, null);
	private final SortableTableModel sorted = new SortableTableModel(search.getDisplayTableModel());

	private List<Object> column(TableModel m, int c) {
		List<Object> values = new ArrayList<>();
		for (int r = 0; r < m.getRowCount(); r++) {
			values.add(m.getValueAt(r, c));
		}
		return values;
	}

	@Test
	void aHeaderClickSortsInsideTheModelSoTheTablesRowsAreTheModelsRows() {
		SortableTable table = new SortableTable(sorted);
		assertSame(sorted, table.getModel());
		assertEquals("Growth", table.getColumnModel().getColumn(1).getIdentifier());
		sorted.toggleSort(1);
		// numbers by value, the empty cell last
		assertEquals(List.of("IBM", "PEP", "AAPL", "KO"), column(sorted, 0));
		assertEquals("AAPL", table.getValueAt(2, 0));
		sorted.toggleSort(1);
		assertEquals(List.of("KO", "AAPL", "PEP", "IBM"), column(sorted, 0));
		sorted.toggleSort(1);
		assertEquals(List.of("IBM", "KO", "AAPL", "PEP"), column(sorted, 0));
		// a plain model is wrapped, so any SortableTable sorts
		assertEquals(SortableTableModel.class, new SortableTable(data).getModel().getClass());
	}

	@Test
	void theSearchShowsRowsWhereAnySearchedColumnMatchesAndAColumnsOwnFilterReplacesTheTextMatch() {
		sorted.toggleSort(0);
		search.getTextField().setText("tech");
		assertEquals(List.of("AAPL", "IBM"), column(sorted, 0));
		// a column with its own filter is matched by it alone, as EyeTableWidget's typed filters are
		search.getDisplayTableModel().addFilter(1, new AbstractTableFilter() {
			@Override
			public boolean isValueFiltered(Object value) {
				return value == null || !String.format("%.0f%%", (Double) value * 100).contains(search.getText());
			}
		});
		search.getTextField().setText("25");
		assertEquals(List.of("PEP"), column(sorted, 0));
		search.getDisplayTableModel().removeAllFilters();
		search.getTextField().setText("");
		assertEquals(4, sorted.getRowCount());
		// a value changed underneath is sorted again
		data.setValueAt("ZZ", 0, 0);
		assertEquals(List.of("AAPL", "KO", "PEP", "ZZ"), column(sorted, 0));
	}
}
