/*
 * Checks that a table's copy keeps its own column list, and that TsvExportFilteredVisitor writes
 * only the chosen column indexes, in the order given, as a tab-separated header line followed by
 * value lines.
 */
package eye.transfer;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * A table's copy and its export of chosen columns.
 */
class EyeTableTest {

	/**
	 * Builds a fresh one-row table on each call, so a change made in one test never reaches
	 * another.
	 */
	private static EyeTable people() {
		EyeTable table = new EyeTable();
		table.addColumns("Name:String, City:String, Age:Integer");
		table.addRow("Ann", "Oslo", 31);
		return table;
	}

	@Test
	void columnsAddedToOrRemovedFromACopyStayOutOfTheOriginal() {
		EyeTable table = people();
		EyeTable copy = table.copy();
		copy.addColumn("Score", EyeType.Float);
		copy.removeColumn("City");

		assertEquals(List.of("Name", "City", "Age"), table.getColumnNames());
		assertEquals(List.of(EyeType.String, EyeType.String, EyeType.Integer), table.getColumnTypes());
		assertEquals("Oslo", table.getValueAt(0, "City"));
	}

	@Test
	void anExportOfChosenColumnsPutsOneTabBetweenTheirValues() {
		assertEquals("City\tAge\nOslo\t31\n", new TsvExportFilteredVisitor(1, 2).runToString(people()));
		// Indexes 2 then 0 give Age before Name, so the order of the arguments sets the column
		// order.
		assertEquals("Age\tName\n31\tAnn\n", new TsvExportFilteredVisitor(2, 0).runToString(people()));
	}
}
