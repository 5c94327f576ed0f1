/*
 * Static helpers over EyeTable. Validations throw UserException or ValidationException on bad
 * content. Other helpers extract columns into primitive arrays or Date lists, build a compounding
 * series and clean plot names into labels. Summary.require reads a single numeric value from a
 * one-row table.
 */
package eye.transfer;

import eye.util.StringUtil;
import eye.util.UserException;
import eye.util.ValidationException;

import java.util.ArrayList;
import java.util.Date;
import java.util.regex.Pattern;

public class EyeTableUtil {
	/**
	 * Stops at the first String cell with non-printable or non-ASCII text, reporting its row, that
	 * row's first-column value and the column name.
	 */
	public static void checkForNonASCII(final EyeTable table) {
		for (int row = 0; row < table.size(); row++) {
			for (int col = 0; col < table.getColumnCount(); col++) {
				final Object o = table.getValueAt(row, col);
				if (o instanceof String) {
					if (!StringUtil.isAsciiPrintable((String) o)) {
						throw new UserException("On row " + row + "(" + table.get(row, 0) + ") for " + table.getColumnNames().get(col) + " : " +
								o, false);
					}
				}
			}
		}
	}

	/**
	 * Each cell must be a Long holding epoch milliseconds; a null cell fails on unboxing.
	 */
	public static ArrayList<Date> createDateList(EyeTable table, int col) {
		final ArrayList<Date> dates = new ArrayList();
		for (int row = 0; row < table.getRowCount(); row++) {
			final long epoch = (Long) table.getValueAt(row, col);
			dates.add(new Date(epoch));
		}
		return dates;
	}

	public static double[] createDoubleColumn(EyeTable table, int col) {
		final double[] close = new double[table.getRowCount()];
		for (int ii = 0; ii < table.getRowCount(); ii++) {
			close[ii] = ((Number) table.getValueAt(ii, col)).doubleValue();
		}
		return close;
	}

	public static double[] createDoubleColumn(EyeTable table, String key) {
		return createDoubleColumn(table, table.findColumn(key));
	}

	/**
	 * Each entry is 100 times the product of all earlier factors, so the last factor is never
	 * applied: {1.1, 0.9} gives {100, 110}.
	 */
	public static double[] createNetPercentColumn(final double[] values) {
		final double[] net = new double[values.length];
		double value = 100;
		for (int ii = 0; ii < values.length; ii++) {
			net[ii] = value;
			value *= values[ii];
		}
		return net;
	}

	/**
	 * Matches "plot" plus an optional dash and lowercase word, so "plot-lineClose" loses
	 * "plot-line" and leaves "Close" before separators are added.
	 */
	private static Pattern plotMod = Pattern.compile("plot([-][a-z]+)?");

	public static String getNameAsLabel(final String name) {
		return StringUtil.addSepToJavaNormalFormName(plotMod.matcher(name).replaceAll(""), " ");
	}

	/**
	 * Passes as soon as one row holds a finite non-zero number or any non-null non-number. An
	 * empty table, or one holding only nulls, zeros, NaN or infinities, throws.
	 */
	public static void validateColumnHasValue(final EyeTable table, int column) {
		for (int ii = 0; ii < table.getRowCount(); ii++) {
			final Object obj = table.get(ii, column);
			if (obj instanceof Number) {
				final double value = ((Number) obj).doubleValue();
				if (Double.isFinite(value) && value != 0)
					return;
			}
			else if (obj != null)
				return;
		}
		throw new ValidationException(table.toPrettyStringRow(0, true) + " column " + table.getColumnNames().get(column) + " Must have a non zero value");
	}

	static public class Summary {
		/**
		 * Rejects tables with other than exactly one row, and values that are not Numbers, null
		 * included.
		 */
		public static double require(EyeTable table, String key) {
			if (table.getRowCount() != 1) {
				throw new IllegalStateException(table.toPrettyString() + " should have exactly one row");
			}
			final Object object = table.getValueAt(0, key);
			if (object instanceof Number) {
				final double value = ((Number) object).doubleValue();
				return value;
			}
			else
				throw new IllegalStateException(table.toPrettyStringRow(0, true) + " must contain a number with value" + key);
		}
	}
}
